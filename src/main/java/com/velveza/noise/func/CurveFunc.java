/*
 * Declares a float-to-float mapping that is also a SpecName.
 */
package com.velveza.noise.func;

import com.velveza.cereal.spec.SpecName;

public interface CurveFunc extends SpecName {

    float apply(float value);
}
