/*
 * Carries a role's identifying data, all of it as strings: the user and small account ids, the
 * server id and name, the role id, name and level, a combat figure and a free extra field. Nothing
 * is parsed or checked here, so a value such as the level arrives exactly as the caller set it.
 * Fields that are never set stay null.
 */
package com.dorvenor.plugin.simo.wan91.lib.bean;

/** The game role reported with role events and orders. */
public class PlayerRole {
    private String userID;
    private String smallId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level is text, not a number, so it has to be parsed before any numeric comparison.
     */
    private String roleLevel;
    private String combatNumber;
    /**
     * A free-form value; this class gives it no format.
     */
    private String extra;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSmallId() {
        return smallId;
    }

    public void setSmallId(String smallId) {
        this.smallId = smallId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCombatNumber() {
        return combatNumber;
    }

    public void setCombatNumber(String combatNumber) {
        this.combatNumber = combatNumber;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
