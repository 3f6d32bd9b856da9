package com.zentedor.modelmapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Builds a model from a JSON object: each field marked with @ModelMapper takes the value of its
 * JsonKey, converted to the field's type. A key that is absent or null leaves the field's default.
 */
public class ModelMapHelper<T> {

    /**
     * Returns null when the class cannot be made or a field cannot be set.
     */
    public T getObject(Class<T> type, JSONObject json) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields()) {
                ModelMapper map = f.getAnnotation(ModelMapper.class);
                if (map == null || json.isNull(map.JsonKey()))
                    continue;
                String key = map.JsonKey();
                Class<?> t = f.getType();
                if (map.IsArray()) {
                    JSONArray array = json.getJSONArray(key);
                    ArrayList<String> values = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++)
                        values.add(array.getString(i));
                    f.set(model, values);
                } else if (t == int.class)
                    f.setInt(model, json.optInt(key, f.getInt(model)));
                else if (t == boolean.class)
                    f.setBoolean(model, json.optBoolean(key, f.getBoolean(model)));
                else
                    f.set(model, json.optString(key));
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
