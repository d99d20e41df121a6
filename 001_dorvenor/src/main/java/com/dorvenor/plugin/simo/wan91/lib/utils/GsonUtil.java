/*
 * Wraps one shared Gson instance for parsing and writing beans; Gson can be reused across threads.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** JSON to and from beans; jsonToArray reads the saved account list, empty when none is saved. */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToBean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String beanToJSONString(Object bean) {
        return GSON.toJson(bean);
    }

    public static List<DorveNorAccount> jsonToArray(String json) {
        // Null or empty text gives an empty list without parsing. The text "null" also parses to
        // null and so becomes an empty list.
        List<DorveNorAccount> list = json == null || json.isEmpty() ? null
                : GSON.<List<DorveNorAccount>>fromJson(json, new TypeToken<List<DorveNorAccount>>() { }.getType());
        return list == null ? new ArrayList<DorveNorAccount>() : list;
    }
}
