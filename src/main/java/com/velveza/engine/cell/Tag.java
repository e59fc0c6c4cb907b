/*
 * Declares something that reports a name as a String.
 */
package com.velveza.engine.cell;

public interface Tag {
    String getName();
}
