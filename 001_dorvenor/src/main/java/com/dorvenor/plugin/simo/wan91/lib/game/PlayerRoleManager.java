/*
 * Holds the current player role in one static field and converts roles to and from string maps
 * keyed by request parameter names. When a role is created, RolePresenter stores it here through
 * map2role and savePlayerRole. checkGamePlay then reports whether a usable role exists.
 */
package com.dorvenor.plugin.simo.wan91.lib.game;

import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.lib.bean.PlayerRole;

import java.util.HashMap;
import java.util.Map;

public class PlayerRoleManager {

    private static PlayerRole playerRole;

    public static PlayerRole getPlayerRole() {
        return playerRole;
    }

    /**
     * True only when a role has been saved and both its user ID and role ID are non-empty; a null
     * or empty string counts as missing.
     */
    public static boolean checkGamePlay() {
        boolean isGamePlay = true;
        if (getPlayerRole() == null) {
            isGamePlay = false;
        } else {
            String userID = PlayerRoleManager.getPlayerRole().getUserID();
            String roleID = PlayerRoleManager.getPlayerRole().getRoleId();
            if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(roleID)) {
                isGamePlay = false;
            }
        }
        return isGamePlay;
    }


    public static void savePlayerRole(PlayerRole playerRole) {
        PlayerRoleManager.playerRole = playerRole;
    }

    public static Map<String, String> role2map(PlayerRole role) {
        Map<String, String> map = new HashMap<>();
        // A null role yields an empty map instead of null.
        if (role == null) {
            return map;
        }
        map.put("user_id", role.getUserID());
        map.put("small_id", role.getSmallId());
        map.put("role_id", role.getRoleId());
        map.put("server_id", role.getServerId());
        map.put("server_name", role.getServerName());
        map.put("role_name", role.getRoleName());
        map.put("role_level", role.getRoleLevel());
        map.put("combat_number", role.getCombatNumber());
        map.put("extra", role.getExtra());
        return map;
    }

    public static PlayerRole map2role(Map<String, String> map) {
        PlayerRole playerRole = new PlayerRole();
        playerRole.setUserID(map.get("user_id"));
        playerRole.setSmallId(map.get("small_id"));
        playerRole.setRoleId(map.get("role_id"));
        playerRole.setServerId(map.get("server_id"));
        playerRole.setServerName(map.get("server_name"));
        playerRole.setRoleName(map.get("role_name"));
        // An empty or absent role name falls back to the role ID. For example, role_id "42" with
        // no role_name gives the name "42".
        if (TextUtils.isEmpty(playerRole.getRoleName())) {
            playerRole.setRoleName(playerRole.getRoleId());
        }
        playerRole.setRoleLevel(map.get("role_level"));
        playerRole.setCombatNumber(map.get("combat_number"));
        playerRole.setExtra(map.get("extra"));
        return playerRole;
    }


    /**
     * Only these five role fields are sent for payment, without the user ID, small ID, combat
     * number or extra.
     */
    public static Map<String, String> role2PayMap(PlayerRole role) {
        Map<String, String> map = new HashMap<>();
        if (role == null) {
            return map;
        }
        map.put("role_id", role.getRoleId());
        map.put("server_id", role.getServerId());
        map.put("server_name", role.getServerName());
        map.put("role_name", role.getRoleName());
        map.put("role_level", role.getRoleLevel());
        return map;
    }


}
