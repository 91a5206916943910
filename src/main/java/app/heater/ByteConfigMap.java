package app.heater;

import j$.util.Map;
import j$.util.Map$_CC;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Insertion-ordered map from String keys to Byte values. Default methods route through the Map$_CC
 * helpers. A lookup with a non-String key returns null, false or the default instead of throwing.
 */
public final class ByteConfigMap extends LinkedHashMap implements Map {
    @Override
    public final Object compute(Object obj, BiFunction biFunction) {
        return Map$_CC.$default$compute(this, obj, biFunction);
    }

    @Override
    public final Object computeIfAbsent(Object obj, Function function) {
        return Map$_CC.$default$computeIfAbsent(this, obj, function);
    }

    @Override
    public final Object computeIfPresent(Object obj, BiFunction biFunction) {
        return Map$_CC.$default$computeIfPresent(this, obj, biFunction);
    }

    @Override
    public final boolean containsKey(Object obj) {
        // A null key still reaches LinkedHashMap, which accepts null keys.
        if (obj == null ? false : !(obj instanceof String)) {
            return false;
        }
        return super.containsKey((String) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (obj == null ? false : !(obj instanceof Byte)) {
            return false;
        }
        return super.containsValue((Byte) obj);
    }

    @Override
    public final void forEach(BiConsumer biConsumer) {
        Map$_CC.$default$forEach(this, biConsumer);
    }

    @Override
    public final Object get(Object obj) {
        if (obj == null ? false : !(obj instanceof String)) {
            return null;
        }
        // A stored value that is not a Byte throws ClassCastException here.
        return (Byte) super.get((String) obj);
    }

    @Override
    public final Object getOrDefault(Object obj, Object obj2) {
        if (obj == null ? false : !(obj instanceof String)) {
            return obj2;
        }
        // A non-Byte default throws ClassCastException even when the key is present.
        return (Byte) Map$_CC.$default$getOrDefault(this, (String) obj, (Byte) obj2);
    }

    @Override
    public final Object merge(Object obj, Object obj2, BiFunction biFunction) {
        return Map$_CC.$default$merge(this, obj, obj2, biFunction);
    }

    @Override
    public final Object putIfAbsent(Object obj, Object obj2) {
        return Map$_CC.$default$putIfAbsent(this, obj, obj2);
    }

    @Override
    public final Object remove(Object obj) {
        if (obj == null ? false : !(obj instanceof String)) {
            return null;
        }
        return (Byte) super.remove((String) obj);
    }

    @Override
    public final Object replace(Object obj, Object obj2) {
        return Map$_CC.$default$replace(this, obj, obj2);
    }

    @Override
    public final void replaceAll(BiFunction biFunction) {
        Map$_CC.$default$replaceAll(this, biFunction);
    }

    @Override
    public final boolean replace(Object obj, Object obj2, Object obj3) {
        return Map$_CC.$default$replace(this, obj, obj2, obj3);
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        boolean z = false;
        // Rejects a non-String key or a non-Byte value. A null value is still passed through.
        if (obj == null ? false : !(obj instanceof String)) {
            return false;
        }
        if (obj2 != null) {
            z = !(obj2 instanceof Byte);
        }
        if (z) {
            return false;
        }
        return Map$_CC.$default$remove(this, (String) obj, (Byte) obj2);
    }
}
