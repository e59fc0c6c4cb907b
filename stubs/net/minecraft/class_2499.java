// Stand-in for Minecraft's NbtList (intermediary class_2499): the members the mod calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of NBT values that all have one type, fixed by the first element added. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();
    private byte type;

    public class_2499() {}

    @Override
    public byte method_10711() {
        return 9;
    }

    byte elementType() {
        return type;
    }

    public int method_10600(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2497 value ? value.method_10701() : 0;
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2487 value ? value : new class_2487();
    }

    public class_2499 method_10603(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2499 value ? value : new class_2499();
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // The game's list refuses a different type on set even when it holds one element, throwing
        // UnsupportedOperationException; this stub lets set on a one-element list change the
        // list's type.
        checkType(element, elements.size() == 1);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element, elements.isEmpty());
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = elements.remove(index);
        if (elements.isEmpty()) type = 0;
        return removed;
    }

    private void checkType(class_2520 element, boolean onlyElement) {
        if (onlyElement || type == 0) {
            type = element.method_10711();
        } else if (element.method_10711() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
        }
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
