/*
 * Swaps an activity's Resources for the combined ones from ResHelper and clears its cached themes
 * so they are rebuilt from the new resources. mResources and mTheme are searched up the activity's
 * class chain, and the ContextImpl fields of the same names are set on the activity's base
 * context. Injection runs only when ResHelper produced resources and an mTheme field was found;
 * otherwise it just logs which one was missing.
 */
package com.dorvenor.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;

import java.lang.reflect.Field;

public class ResourceUtils {
    private static ResourceUtils instance;

    private ResourceUtils() {
    }

    public static ResourceUtils getInstance() {
        if (instance == null) {
            instance = new ResourceUtils();
        }
        return instance;
    }

    //将插件内的外置资源替换到宿主中
    public void injectResource(Activity activity, ClassLoader loader) {
        // A null activity returns before any reflection.
        if (activity == null) {
            return;
        }
        //沿Activity的继承链查找第一个mResources字段
        Field mResourcesField = null;
        Field mThemeField = null;
        Class clazzActivity = activity.getClass();
        // Each class that lacks the field throws, and the finally moves up to the superclass. On
        // success the finally also runs before break, which is harmless because clazzActivity is
        // reset before the next search. The field stays null when no class up to Object declares
        // it.
        while (clazzActivity != null) {
            try {
                mResourcesField = clazzActivity.getDeclaredField("mResources");
                mResourcesField.setAccessible(true);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clazzActivity = clazzActivity.getSuperclass();
            }
        }

        //沿Activity的继承链查找第一个mTheme字段
        clazzActivity = activity.getClass();
        while (clazzActivity != null) {
            try {
                mThemeField = clazzActivity.getDeclaredField("mTheme");
                mThemeField.setAccessible(true);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clazzActivity = clazzActivity.getSuperclass();
            }
        }

        // The first call here creates ResHelper, so its resources are built from this activity's
        // context.
        final Resources externalRes = ResHelper.getInstance(activity).getResources();
        if (externalRes != null && mThemeField != null) {
            try {
                // ContextImpl is loaded through the host's loader, and its fields are then written
                // on the context Smith gives for the activity's mBase field.
                Class<?> clazzContextImpl = loader.loadClass("android.app.ContextImpl");
                Field mResources = clazzContextImpl.getDeclaredField("mResources");
                Field mTheme = clazzContextImpl.getDeclaredField("mTheme");
                mResources.setAccessible(true);
                mTheme.setAccessible(true);
                Context mBase = (Context) new Smith<>(activity, "mBase").get();
                mResources.set(mBase, externalRes);
                //替换Activity的Resources
                if (mResourcesField != null) {
                    mResourcesField.set(activity, externalRes);
                }

                //清空Theme
                mThemeField.set(activity, null);
                mTheme.set(mBase, null);
                Log91.i("设置外置资源成功");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else {
            Log91.i("externalRes == null-->" + (externalRes == null));
            Log91.i("themeField == null-->" + (mThemeField == null));
        }

    }

}
