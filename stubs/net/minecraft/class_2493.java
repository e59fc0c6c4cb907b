// Stand-in for Minecraft's SnowyBlock (intermediary class_2493): a block with the snowy property, false by default.
package net.minecraft;

public class class_2493 extends class_2248 {
    /** SNOWY */
    public static final class_2746 field_11522 = class_2746.method_11825("snowy");

    public class_2493(class_4970.class_2251 settings) {
        super(settings, field_11522);
        method_9590(method_9564().method_11657(field_11522, false));
    }
}
