// Stand-in for Minecraft's VerticalBlockSample (intermediary class_4966): a column of states starting at a given height.
package net.minecraft;

public final class class_4966 implements class_6557 {
    private final int startY;
    private final class_2680[] states;

    public class_4966(int startY, class_2680[] states) {
        this.startY = startY;
        this.states = states;
    }

    /** Heights outside the sample are air, as in the game. */
    @Override
    public class_2680 method_32892(int y) {
        int index = y - startY;
        return index < 0 || index >= states.length ? class_2246.field_10124.method_9564() : states[index];
    }
}
