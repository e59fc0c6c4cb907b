// Stand-in for Minecraft's AquiferSampler (intermediary class_6350): its fluid level and fluid-level picker types.
package net.minecraft;

public interface class_6350 {
    /** A fluid surface: the state fills every height below the level. */
    final class class_6351 {
        private final int y;
        private final class_2680 state;

        public class_6351(int y, class_2680 state) {
            this.y = y;
            this.state = state;
        }

        /** getBlockState: the fluid below the level, air at and above it. */
        public class_2680 method_38319(int y) {
            return y < this.y ? state : class_2246.field_10124.method_9564();
        }
    }

    /** Mojang Aquifer.FluidPicker; its one method keeps the name computeFluid in intermediary. */
    @FunctionalInterface
    interface class_6565 {
        class_6351 computeFluid(int x, int y, int z);
    }
}
