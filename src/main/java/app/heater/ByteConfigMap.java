/*
 * Keeps String-keyed Byte values in insertion order and makes the Object-typed lookups tolerant of
 * wrong types. get, remove and containsKey answer null or false for a non-String key, getOrDefault
 * returns its default, and containsValue answers false for a non-Byte value. The compute, merge,
 * putIfAbsent and replace overrides only pass through to LinkedHashMap, and each override is
 * final.
 */
package app.heater;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Insertion-ordered map from String keys to Byte values. A lookup with a non-String key returns
 * null, false or the default instead of throwing.
 */
public final class ByteConfigMap extends LinkedHashMap<String, Byte> {
    @Override
    public final Byte compute(String key, BiFunction<? super String, ? super Byte, ? extends Byte> biFunction) {
        return super.compute(key, biFunction);
    }

    @Override
    public final Byte computeIfAbsent(String key, Function<? super String, ? extends Byte> function) {
        return super.computeIfAbsent(key, function);
    }

    @Override
    public final Byte computeIfPresent(String key, BiFunction<? super String, ? super Byte, ? extends Byte> biFunction) {
        return super.computeIfPresent(key, biFunction);
    }

    @Override
    public final boolean containsKey(Object obj) {
        // A null key passes this test and reaches LinkedHashMap, which allows null keys, so a
        // mapping stored under null is still found.
        if (obj == null ? false : !(obj instanceof String)) {
            return false;
        }
        return super.containsKey((String) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        // A null value is passed on, so this still reports whether some key maps to null.
        if (obj == null ? false : !(obj instanceof Byte)) {
            return false;
        }
        return super.containsValue((Byte) obj);
    }

    @Override
    public final void forEach(BiConsumer biConsumer) {
        super.forEach(biConsumer);
    }

    @Override
    public final Byte get(Object obj) {
        // Same key rule as containsKey: only a non-null non-String key is turned away with null.
        if (obj == null ? false : !(obj instanceof String)) {
            return null;
        }
        return (Byte) super.get((String) obj);
    }

    @Override
    public final Byte getOrDefault(Object obj, Byte obj2) {
        // A wrong-typed key yields the caller's default rather than null, matching what a missing
        // String key gives.
        if (obj == null ? false : !(obj instanceof String)) {
            return obj2;
        }
        return super.getOrDefault((String) obj, obj2);
    }

    @Override
    public final Byte merge(String key, Byte value, BiFunction<? super Byte, ? super Byte, ? extends Byte> biFunction) {
        return super.merge(key, value, biFunction);
    }

    @Override
    public final Byte putIfAbsent(String key, Byte value) {
        return super.putIfAbsent(key, value);
    }

    @Override
    public final Byte remove(Object obj) {
        if (obj == null ? false : !(obj instanceof String)) {
            return null;
        }
        return (Byte) super.remove((String) obj);
    }

    @Override
    public final Byte replace(String key, Byte value) {
        return super.replace(key, value);
    }

    @Override
    public final void replaceAll(BiFunction biFunction) {
        super.replaceAll(biFunction);
    }

    @Override
    public final boolean replace(String key, Byte oldValue, Byte newValue) {
        return super.replace(key, oldValue, newValue);
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        boolean z = false;
        // Both arguments must fit the map's types before removal; a null value still reaches the
        // superclass, where it only matches an entry mapped to null.
        if (obj == null ? false : !(obj instanceof String)) {
            return false;
        }
        if (obj2 != null) {
            z = !(obj2 instanceof Byte);
        }
        if (z) {
            return false;
        }
        return super.remove((String) obj, (Byte) obj2);
    }
}
