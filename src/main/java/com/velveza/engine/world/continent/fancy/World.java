/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.velveza.engine.world.continent.fancy;

public class World {
}
