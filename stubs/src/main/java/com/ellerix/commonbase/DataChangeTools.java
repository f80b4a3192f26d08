/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: conversions between beans, maps and JSON (Gson by field names for bean2gson/gson2bean, fastjson for the rest). */
package com.ellerix.commonbase;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.Map;

public class DataChangeTools {

    private static final Gson GSON = new Gson();

    public static String bean2gson(Object bean) {
        return GSON.toJson(bean);
    }

    public static <T> T gson2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static Map<String, Object> json2Map(String json) {
        return JSON.parseObject(json);
    }

    /** 对象 (如 /parkpay 收到的 bizContent, 一个 Map) 转为指定类型的 bean */
    public static <T> T convert2bean(Object obj, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(obj), clazz);
    }
}
