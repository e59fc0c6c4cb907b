// Stand-in for Minecraft's SpreadType (intermediary class_6873): how a start is spread inside its grid cell (linear, triangular).
package net.minecraft;

/**
 * In the game the constants are enum constants whose run-time names stay LINEAR and TRIANGULAR,
 * so valueOf answers to those names; this class keeps the intermediary field names and does the same.
 */
public final class class_6873 {
    public static final class_6873 field_36421 = new class_6873();
    public static final class_6873 field_36422 = new class_6873();

    private class_6873() {
    }

    public static class_6873 valueOf(String name) {
        return switch (name) {
            case "LINEAR" -> field_36421;
            case "TRIANGULAR" -> field_36422;
            default -> throw new IllegalArgumentException("No spread type " + name);
        };
    }
}
