// Stand-in for Minecraft's Block (intermediary class_2248): its settings, its states and their raw ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 {
    // Raw id -> state, in registration order, as the real STATE_IDS list.
    private static final List<class_2680> STATE_IDS = new ArrayList<>();

    private final List<class_2769<?>> properties;
    private final List<class_2680> states;
    private class_2680 defaultState;
    // Set when class_2246 registers the block; tags are asked through it.
    class_6880.class_6883<class_2248> entry;

    public class_2248(class_4970.class_2251 settings) {
        this(settings, new class_2769<?>[0]);
    }

    /** A block with these properties; its default state has each at its first value. */
    protected class_2248(class_4970.class_2251 settings, class_2769<?>... properties) {
        super(settings);
        this.properties = List.of(properties);
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> entries = new LinkedHashMap<>(partial);
                    entries.put(property, value);
                    next.add(entries);
                }
            }
            combinations = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, class_2680> table = new HashMap<>();
        List<class_2680> created = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> entries : combinations) {
            class_2680 state = new class_2680(this, entries);
            table.put(state.method_11656(), state);
            created.add(state);
        }
        Map<Map<class_2769<?>, Comparable<?>>, class_2680> shared = Collections.unmodifiableMap(table);
        created.forEach(state -> state.bindSiblings(shared));
        this.states = List.copyOf(created);
        this.defaultState = states.getFirst();
    }

    /** getDefaultState */
    public final class_2680 method_9564() {
        return defaultState;
    }

    /** setDefaultState */
    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    /** getRawIdFromState: 0 for null or an unregistered state */
    public static int method_9507(class_2680 state) {
        return state == null || state.rawId < 0 ? 0 : state.rawId;
    }

    List<class_2769<?>> properties() {
        return properties;
    }

    /** Called once by class_2246 after the block is added to the block registry. */
    void registered(class_6880.class_6883<class_2248> entry) {
        this.entry = entry;
        synchronized (STATE_IDS) {
            for (class_2680 state : states) {
                state.rawId = STATE_IDS.size();
                STATE_IDS.add(state);
            }
        }
    }

    @Override
    public String toString() {
        return "Block{" + (entry == null ? "unregistered" : entry.method_40237().method_29177()) + "}";
    }
}
