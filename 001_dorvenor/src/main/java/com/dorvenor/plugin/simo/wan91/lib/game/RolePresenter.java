/*
 * Registers the player's newly created role. createRole validates the caller's parameter map and
 * fills in defaults in place, then adds the logged-in user's IDs. It stores the result as the
 * current role in PlayerRoleManager and then reports it through JYTrackManager. A single lazily
 * created instance is reached through instance().
 */
package com.dorvenor.plugin.simo.wan91.lib.game;

import android.text.TextUtils;

import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.wan91.lib.bean.PlayerRole;
import com.dorvenor.plugin.simo.wan91.lib.bean.UserInfo;
import com.dorvenor.plugin.simo.wan91.lib.login.DorveNorUserInfo;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;

import java.util.Map;

public class RolePresenter {
    private static RolePresenter roleModel;

    public static RolePresenter instance() {
        if (roleModel == null) {
            roleModel = new RolePresenter();
        }
        return roleModel;
    }

    private RolePresenter() {

    }

    public void setGameAccount(Map<String, String> params) {
        createRole(params);
    }

    //createRole
    public void createRole(Map<String, String> params) {
        // checkParams changes params itself, so the defaults it fills in are what gets saved and
        // reported.
        if (!checkParams(params)) {
            Log91.d("role create 参数不合法");
            return;
        }
        UserInfo userInfo = DorveNorUserInfo.getUserInfo(DorveNorSDK.getInstance().getContext());
        // Without a stored user the call returns before anything is saved or reported.
        if (userInfo == null) {
            Log91.d("未登录或者登录已失效");
            return;
        }
        params.put("user_id", userInfo.getUser_id());
        params.put("small_uid", userInfo.getSmall_id());
        //记录商保存当前角色登录信息
        PlayerRole playerRole = PlayerRoleManager.map2role(params);
        PlayerRoleManager.savePlayerRole(playerRole);

        //跟踪记录创建角色信息
        JYTrackManager.roleCreate(params);
    }

    public boolean checkParams(Map<String, String> params) {
        // role_id is the only required key; every other missing or empty value gets a default. For
        // example, {role_id: "42"} gains server_id "1", server_name and role_name "unkonwn", and
        // role_level and combat_number "0".
        if (!checkParams(params, "role_id")) {
            return false;
        }
        if (!checkParams(params, "server_id")) {
            params.put("server_id", "1");
        }
        if (!checkParams(params, "server_name")) {
            params.put("server_name", "unkonwn");
        }
        // Because role_name is always filled here, map2role's fallback to the role ID is not
        // reached on this path.
        if (!checkParams(params, "role_name")) {
            params.put("role_name", "unkonwn");
        }
        if (!checkParams(params, "role_level")) {
            params.put("role_level", "0");
        }
        if (!checkParams(params, "combat_number")) {
            params.put("combat_number", "0");
        }
        checkParams(params, "extra");
        return true;
    }

    /**
     * False when the key is absent or its value is null or empty.
     */
    private boolean checkParams(Map<String, String> params, String key) {
        if (!params.containsKey(key) || TextUtils.isEmpty(params.get(key))) {
            return false;
        }
        return true;
    }
}
