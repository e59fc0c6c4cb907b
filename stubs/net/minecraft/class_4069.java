// Stand-in for Minecraft's ParentElement (intermediary class_4069): an element holding child elements and the focus among them.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    void method_25395(class_364 focused);
}
