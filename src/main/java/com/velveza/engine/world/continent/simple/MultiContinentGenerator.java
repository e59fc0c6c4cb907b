/*
 * Subclass of ContinentGenerator that passes its seed and context to the parent constructor and
 * adds nothing else.
 */
package com.velveza.engine.world.continent.simple;

import com.velveza.engine.Seed;
import com.velveza.engine.world.GeneratorContext;

public class MultiContinentGenerator extends ContinentGenerator {
    public MultiContinentGenerator(Seed seed, GeneratorContext context) {
        super(seed, context);
    }
}
