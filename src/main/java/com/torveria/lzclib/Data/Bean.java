/*
 * Base for data classes that fill themselves from JSON by reflection and can pass request
 * arguments. resolveData matches declared field names to JSON keys and converts each value to the
 * field's type, nesting into Bean-typed fields. resolveDataByList makes one new instance of the
 * runtime class per array element. SetParams pairs the names a subclass gives for a request kind
 * with the caller's values.
 */
package com.torveria.lzclib.Data;

import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data classes: fills its fields from a JSON object by their names, parses a JSON
 * array into one instance of the same class per element, and puts the request arguments under
 * the names GetRequestParamsName gives.
 */
public class Bean implements RequestData, RequestDataByList, Serializable {

    @Override
    public Object resolveData(Object o) throws Exception {
        // The input is either a JSONObject or anything whose toString is JSON object text; other
        // text makes the JSONObject constructor throw.
        JSONObject json = o instanceof JSONObject ? (JSONObject) o : new JSONObject(o.toString());
        // Walks from the runtime class up through its superclasses, stopping before Bean, so
        // fields of intermediate classes are filled as well.
        for (Class<?> c = getClass(); c != Bean.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                LzcBean flags = field.getAnnotation(LzcBean.class);
                int mod = field.getModifiers();
                // Statics, finals, synthetic fields (such as an inner class's outer reference),
                // fields marked isIgnore, and keys that are absent or JSON null are all left at
                // their current value.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
                        || (flags != null && flags.isIgnore()) || json.isNull(field.getName())) {
                    continue;
                }
                // This lets private fields be set.
                field.setAccessible(true);
                field.set(this, toFieldValue(field, json.get(field.getName()), flags));
            }
        }
        return this;
    }

    private static Object toFieldValue(Field field, Object value, LzcBean flags) throws Exception {
        Class<?> type = field.getType();
        String text = value.toString();
        // For example, an int field given "12 " becomes 12 after trim, and given 3.7 becomes 3
        // through intValue. Boolean text matches "1", or the annotation's trueValue when present,
        // so "yes" is false by default. Any other field type gets the raw JSON value, which must
        // match the field's type or field.set throws.
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : text.equals(flags == null ? "1" : flags.trueValue());
        } else if (Bean.class.isAssignableFrom(type)) {
            // A nested Bean type needs an accessible no-argument constructor for newInstance.
            Bean bean = (Bean) type.newInstance();
            return bean.resolveData(value);
        }
        return value;
    }

    @Override
    public Object resolveDataByList(Object o) throws Exception {
        JSONArray array = o instanceof JSONArray ? (JSONArray) o : new JSONArray(o.toString());
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element gets a fresh instance of the runtime subclass, which therefore needs an
            // accessible no-argument constructor.
            Bean bean = getClass().newInstance();
            // An entry the bean can't read (null) is left out of the list.
            Object item = bean.resolveData(array.get(i));
            if (item != null) list.add(item);
        }
        return list;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int what, String... tags) throws Exception {
        String[] names = GetRequestParamsName(what);
        // Values pair by index and stop at the shorter array: names {"page","size"} with tags
        // {"2"} puts only page=2. With null names, params comes back unchanged.
        for (int i = 0; names != null && i < names.length && i < tags.length; i++) {
            params.put(names[i], tags[i]);
        }
        return params;
    }

    public String[] GetRequestParamsName(int index) {
        // Returns no names by default, so SetParams adds nothing until a subclass gives names for
        // each what.
        return null;
    }
}
