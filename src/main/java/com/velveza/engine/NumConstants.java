/*
 * Holds one shared float constant, LARGE, set to 999999.
 */
package com.velveza.engine;

/**
 * Numeric constants
 */
public class NumConstants {
    public static final float LARGE = 999999F;
}
