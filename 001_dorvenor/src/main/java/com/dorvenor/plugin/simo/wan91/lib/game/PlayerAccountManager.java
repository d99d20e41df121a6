/*
 * Persists the saved login accounts and the last login phone in SharedPreferences. Saving or
 * deleting reads the whole stored JSON list and builds a new list in memory with addAccount or
 * removeAccount. It then writes the whole list back as JSON, so no entry is edited in place.
 * Accounts are told apart only by the string from getAccount.
 */
package com.dorvenor.plugin.simo.wan91.lib.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorPhone;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts are kept as one JSON array string in the "DORVENOR_ACCOUNT_LIST" preferences.
 * The last phone number is kept separately in "DORVENOR_LOGIN_PHONE".
 */
public class PlayerAccountManager {

    public static List<DorveNorAccount> getAccountList(Context context) {
        String json = getAccountJson(context);
        return GsonUtil.jsonToArray(json);
    }

    /**
     * Saving an account whose account string is already stored replaces the old entry and moves it
     * to the front.
     */
    public static void savaAccount(Context context, DorveNorAccount dorveNorAccount) {
        List<DorveNorAccount> list = getAccountList(context);
        List<DorveNorAccount> newlist = addAccount(list, dorveNorAccount);
        saveAccountJson(context, GsonUtil.beanToJSONString(newlist));
    }

    public static void deleteAccount(Context context, DorveNorAccount dorveNorAccount) {
        List<DorveNorAccount> list = getAccountList(context);
        List<DorveNorAccount> newlist = removeAccount(list, dorveNorAccount);
        saveAccountJson(context, GsonUtil.beanToJSONString(newlist));
    }

    /**
     * Returns a new list with the given account first and every other entry after it in its old
     * order, dropping old entries with the same account string. For example, saving A onto [B, A,
     * C] gives [A, B, C]. The input list is not changed.
     */
    public static List<DorveNorAccount> addAccount(List<DorveNorAccount> list, DorveNorAccount dorveNorAccount) {
        List<DorveNorAccount> newlist = new ArrayList<>();
        newlist.add(dorveNorAccount);
        for (DorveNorAccount account : list) {
            if (!account.getAccount().equals(dorveNorAccount.getAccount())) {
                newlist.add(account);
            }
        }
        return newlist;
    }

    /**
     * Returns a new list without the entries whose account string matches. A null or empty input
     * gives an empty list rather than null.
     */
    public static List<DorveNorAccount> removeAccount(List<DorveNorAccount> list, DorveNorAccount dorveNorAccount) {
        List<DorveNorAccount> newlist = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DorveNorAccount account : list) {
                if (!account.getAccount().equals(dorveNorAccount.getAccount())) {
                    newlist.add(account);
                }
            }
        }
        return newlist;
    }

    private static void saveAccountJson(Context context, String account) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DORVENOR_ACCOUNT_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("AccountList", account);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getAccountJson already sees the new value.
        editor.apply();
    }

    private static String getAccountJson(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DORVENOR_ACCOUNT_LIST", Context.MODE_PRIVATE);
        // Returns an empty string when no list has been saved yet.
        String account = sharedPreferences.getString("AccountList", "");
        return account;
    }

    /**
     * Each call overwrites the single stored phone, so only the latest one is kept.
     */
    public static void savaPhone(Context context, DorveNorPhone dorveNorPhone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DORVENOR_LOGIN_PHONE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the phone string is stored, not the whole DorveNorPhone.
        editor.putString("dorveNorPhone", dorveNorPhone.getPhone());
        editor.apply();
    }

    public static String getPhone(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DORVENOR_LOGIN_PHONE", Context.MODE_PRIVATE);
        String account = sharedPreferences.getString("dorveNorPhone", "");
        return account;
    }


}
