package com.dorvenor.plugin.simo.wan91.net;

import com.dorvenor.plugin.simo.custom.net.exception.TokenException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives one API reply on the main thread. The server answers {"code":..,"msg":..,"data":..}:
 * code 200 hands data, as the callback's type argument (String for raw text), to onResponse;
 * code 401 is an expired token (TokenException), any other code an error with the server's msg.
 */
public abstract class JsonCallback<T> {
    public static final int CODE_OK = 200;
    public static final int CODE_TOKEN_INVALID = 401;

    public abstract void onResponse(T response);

    public abstract void onError(Exception e);

    /** Turns the reply body into the value for onResponse, or throws the server's error. */
    public T parse(String body) throws Exception {
        JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
        int code = reply.get("code").getAsInt();
        String msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : "";
        if (code == CODE_TOKEN_INVALID) throw new TokenException(msg);
        if (code != CODE_OK) throw new Exception(msg);
        JsonElement data = reply.get("data");
        Type type = getClass().getGenericSuperclass() instanceof ParameterizedType
                ? ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0] : String.class;
        if (type == String.class) {
            @SuppressWarnings("unchecked")
            T text = (T) (data == null || data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            return text;
        }
        return new Gson().fromJson(data, type);
    }
}
