package com.lordenor.buildhome.utils.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.model.v2.base.BaseResponse;

/**
 * Parses ZhuJiaWebApi replies {status, msg, data} into BaseResponse with data of the given class.
 * Throws JsonSyntaxException on malformed text.
 */
public class FromJsonUtils {

    public static <T> BaseResponse<T> fromJson(String json, Class<T> dataClass) {
        return new Gson().fromJson(json, TypeToken.getParameterized(BaseResponse.class, dataClass).getType());
    }

    public static <T> BaseResponse<T> fromJsonList(String json, Class<T> dataClass) {
        return fromJson(json, dataClass);
    }
}
