package com.velveza.cereal.spec;

public interface SpecName {

  /**
   * The name this spec is identified by.
   */
  String getSpecName();

}
