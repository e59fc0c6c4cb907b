package com.velveza.cereal.spec;

import com.velveza.cereal.value.DataObject;

/**
 * Describes how to build one type from a DataObject: a name, the default value of every key the
 * factory reads, and the factory itself.
 */
public final class DataSpec<T> implements SpecName {
    private final String name;
    private final Class<T> type;
    private final DataObject defaults;
    private final DataFactory<T> factory;

    public DataSpec(String name, Class<T> type, DataObject defaults, DataFactory<T> factory) {
        this.name = name;
        this.type = type;
        this.defaults = defaults;
        this.factory = factory;
    }

    @Override
    public String getSpecName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * Keys missing from data take their default, so the factory can read every declared key.
     * The given object is not changed.
     */
    public T create(DataObject data, Context context) {
        DataObject merged = new DataObject();
        for (String key : defaults.keys()) merged.add(key, defaults.get(key));
        for (String key : data.keys()) merged.add(key, data.get(key));
        return factory.create(merged, this, context);
    }
}
