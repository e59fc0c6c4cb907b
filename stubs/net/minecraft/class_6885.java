// Stand-in for Minecraft's RegistryEntryList (intermediary class_6885) and its Named list (class_6888): the members the mod calls.
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface class_6885<T> extends Iterable<class_6880<T>> {
    Stream<class_6880<T>> method_40239();

    static <T> class_6885<T> method_58563() {
        return new class_6885<>() {
            @Override
            public Stream<class_6880<T>> method_40239() {
                return Stream.empty();
            }

            @Override
            public Iterator<class_6880<T>> iterator() {
                return List.<class_6880<T>>of().iterator();
            }
        };
    }

    /** The holders a registry bound to a tag; empty until the registry populates its tags. */
    class class_6888<T> implements class_6885<T> {
        private final class_6862<T> tag;
        private volatile List<class_6880<T>> entries = List.of();

        class_6888(class_6862<T> tag) {
            this.tag = tag;
        }

        void bind(List<class_6880<T>> entries) {
            this.entries = List.copyOf(entries);
        }

        public class_6862<T> method_40251() {
            return tag;
        }

        @Override
        public Stream<class_6880<T>> method_40239() {
            return entries.stream();
        }

        @Override
        public Iterator<class_6880<T>> iterator() {
            return entries.iterator();
        }

        @Override
        public String toString() {
            return "NamedSet(" + tag + ")" + entries;
        }
    }
}
