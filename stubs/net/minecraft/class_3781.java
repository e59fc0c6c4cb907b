// Stand-in for Minecraft's SinglePoolElement (intermediary class_3781): a pool element that is one structure template.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class class_3781 extends class_3784 {
    private static final String TYPE = "minecraft:single_pool_element";
    private static final MapCodec<class_2960> LOCATION = class_2960.field_25139.fieldOf("location");
    private static final MapCodec<class_3785.class_3786> PROJECTION = Codec.STRING.<class_3785.class_3786>comapFlatMap(
            name -> switch (name) {
                case "rigid" -> DataResult.success(class_3785.class_3786.field_16687);
                case "terrain_matching" -> DataResult.success(class_3785.class_3786.field_16686);
                default -> DataResult.error(() -> "Unknown projection: " + name);
            }, projection -> projection == class_3785.class_3786.field_16687 ? "rigid" : "terrain_matching")
            .fieldOf("projection");

    /** A pool element: {"element_type": "minecraft:single_pool_element", "location": template id, "projection"}. */
    static final Codec<class_3784> CODEC = new MapCodec<class_3784>() {
        @Override
        public <T> DataResult<class_3784> decode(DynamicOps<T> ops, Map<String, T> input) {
            // Only single_pool_element decodes, from location and projection; the game accepts
            // other element types and also reads processors.
            return Codec.STRING.fieldOf("element_type").decode(ops, input).flatMap(type -> TYPE.equals(type)
                    ? LOCATION.decode(ops, input).flatMap(location -> PROJECTION.decode(ops, input)
                            .map(projection -> (class_3784) new class_3781(location, projection)))
                    : DataResult.error(() -> "Unsupported pool element type: " + type));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(class_3784 element, DynamicOps<T> ops, Map<String, T> output) {
            output.put("element_type", ops.createString(TYPE));
            return LOCATION.encode(((class_3781) element).location, ops, output)
                    .flatMap(map -> PROJECTION.encode(element.method_16624(), ops, map));
        }
    }.codec();

    private final class_2960 location;

    public class_3781(class_2960 location, class_3785.class_3786 projection) {
        super(projection);
        this.location = location;
    }

    private class_3499 template(class_3485 templates) {
        return templates.method_15094(location).orElseThrow(() -> new IllegalStateException("Missing template " + location));
    }

    @Override
    public List<class_3499.class_3501> method_16627(class_3485 templates, class_2338 pos, class_2470 rotation,
            class_5819 random) {
        List<class_3499.class_3501> jigsaws = new ArrayList<>(template(templates).jigsaws(pos, rotation));
        // Shuffles with a java.util.Random seeded by one nextLong; the game shuffles with the
        // given random, so orders differ.
        Collections.shuffle(jigsaws, new Random(random.method_43055()));
        return jigsaws;
    }

    @Override
    public class_3341 method_16628(class_3485 templates, class_2338 pos, class_2470 rotation) {
        return template(templates).method_16187(new class_3492().method_15123(rotation), pos);
    }

    /**
     * Writes the template's blocks that fall inside box. A jigsaw block reads as air (the stand-in
     * block registry has none), the final state the game's jigsaw blocks leave by default.
     */
    @Override
    boolean place(class_3485 templates, class_5281 world, class_2338 pos, class_2470 rotation, class_3341 box,
            class_5819 random) {
        // Applies no processors, unlike the game, which runs the element's processor list on
        // placement.
        return template(templates).method_15172(world, pos, pos,
                new class_3492().method_15123(rotation).method_15126(box), random, 2);
    }

    @Override
    public String toString() {
        return "Single[" + location + "]";
    }
}
