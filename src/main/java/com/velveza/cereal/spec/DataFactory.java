package com.velveza.cereal.spec;

import com.velveza.cereal.value.DataObject;

public interface DataFactory<T> {

  /**
   * Builds one T from an object, given the spec being applied and the context.
   */
  T create(DataObject object, DataSpec<T> spec, Context context);

}
