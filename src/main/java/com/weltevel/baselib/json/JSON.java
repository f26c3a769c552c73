/*
 * Wraps one shared Gson instance for parsing and writing JSON, and registers a factory so that a
 * SparseArray reads and writes as a JSON object keyed by its int keys in decimal. Gson asks the
 * factory about each type; the factory answers only for SparseArray and builds an adapter around
 * Gson's own adapter for the element type.
 */
package com.weltevel.baselib.json;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 工具（基于 Gson，实体字段用 @SerializedName）
 */
public class JSON {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new SparseArrayTypeAdapterFactory())
            .create();

    /**
     * 解析对象，空字符串返回 null
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * 解析数组，返回可修改的 ArrayList，空字符串返回 null
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // The ArrayList type token makes Gson build an ArrayList of clazz elements rather than
        // untyped maps.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * SparseArray 按 {"key":value} 读写
     */
    private static class SparseArrayTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != SparseArray.class) {
                // Returning null tells Gson this factory does not handle the type, so Gson moves
                // on to its other factories.
                return null;
            }
            // A raw SparseArray has no type argument, so its values fall back to Object and parse
            // as Gson's generic maps, lists, strings, numbers and booleans.
            Type valueType = Object.class;
            if (typeToken.getType() instanceof ParameterizedType) {
                valueType = ((ParameterizedType) typeToken.getType()).getActualTypeArguments()[0];
            }
            TypeAdapter<Object> valueAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(valueType));
            return (TypeAdapter<T>) new SparseArrayTypeAdapter(valueAdapter);
        }
    }

    private static class SparseArrayTypeAdapter extends TypeAdapter<SparseArray<Object>> {
        private final TypeAdapter<Object> valueAdapter;

        SparseArrayTypeAdapter(TypeAdapter<Object> valueAdapter) {
            this.valueAdapter = valueAdapter;
        }

        @Override
        public void write(JsonWriter out, SparseArray<Object> array) throws IOException {
            if (array == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // SparseArray keeps its keys sorted, so {3:"a",10:"b"} is written as
            // {"3":"a","10":"b"} in ascending order.
            for (int i = 0; i < array.size(); i++) {
                out.name(String.valueOf(array.keyAt(i)));
                valueAdapter.write(out, array.valueAt(i));
            }
            out.endObject();
        }

        @Override
        public SparseArray<Object> read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            SparseArray<Object> array = new SparseArray<>();
            in.beginObject();
            while (in.hasNext()) {
                // A name that is not a decimal int throws NumberFormatException; a repeated key
                // overwrites the earlier value, so the last one wins.
                int key = Integer.parseInt(in.nextName());
                array.put(key, valueAdapter.read(in));
            }
            in.endObject();
            return array;
        }
    }
}
