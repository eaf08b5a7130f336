// Stand-in for React Native's JavaOnlyArray: a ReadableArray held in plain Java, as JS builds it.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Unlike React Native's JavaOnlyArray, which wraps a private list, this stub is itself an
 * ArrayList.
 */
public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.addAll(Arrays.asList(values));
        return array;
    }

    @Override
    public ReadableType getType(int index) {
        Object value = get(index);
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof Map) return ReadableType.Map;
        if (value instanceof List) return ReadableType.Array;
        throw new IllegalArgumentException("Not a JS value: " + value);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) get(index)).doubleValue();
    }
}
