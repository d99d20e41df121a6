/*
 * Sends tracking reports through TrackNetApi. One is a device activation report, guarded by a
 * stored preference flag so it is sent once. The other reports role creation and only logs its
 * result.
 */
package com.dorvenor.plugin.simo.wan91.lib.game;

import android.app.Activity;

import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.TrackNetApi;

import java.util.Map;

public class JYTrackManager {


    //激活设备数据接口，仅首次初始化时上报
    public static void initActivation(final Activity activity){
        // The flag is set only after a successful response. A failed request leaves it unset, so
        // the report is sent again on the next call.
        if(!SharedPreferencesUtils.getInstance().getIsFirstInit(activity)){
            TrackNetApi.initActivation(new JsonCallback<String>() {
                @Override
                public void onResponse(String response) {
                    Log91.d(response);
                    SharedPreferencesUtils.getInstance().setFirstInit(activity);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    //当创建一个角色时
    public static void roleCreate(Map<String ,String>params){
        // Params are sent as given; RolePresenter fills in defaults and the user IDs before it
        // calls this.
        TrackNetApi.roleCreate(params, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                Log91.d("role create failed："+e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Log91.d("role create："+response);
            }
        });
    }
}
