// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): block settings and the state queries the mod makes.
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {
    // A block either fills its whole cube for collision or has no collision at all.
    private static final class_265 FULL_CUBE = new class_265(false) {
    };
    private static final class_265 EMPTY = new class_265(true) {
    };

    protected final boolean field_23159;
    final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
        this.field_23159 = settings.collidable;
    }

    /** getFluidState: a block holds no fluid unless it says so */
    protected class_3610 method_9545(class_2680 state) {
        return class_3612.field_15906.method_15785();
    }

    /** Settings */
    public static class class_2251 {
        boolean collidable = true;
        boolean opaque = true;
        boolean air;
        boolean replaceable;

        private class_2251() {
        }

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** noCollision */
        public class_2251 method_9634() {
            collidable = false;
            opaque = false;
            return this;
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        /** air */
        public class_2251 method_26250() {
            air = true;
            return this;
        }

        /** replaceable */
        public class_2251 method_51371() {
            replaceable = true;
            return this;
        }
    }

    /** AbstractBlockState */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        /** asBlockState */
        protected abstract class_2680 method_26233();

        /** getBlock */
        public class_2248 method_26204() {
            return field_24739;
        }

        /** isOf */
        public boolean method_27852(class_2248 block) {
            return field_24739 == block;
        }

        /** isIn: asks the block's registry entry, whose tags the data loader binds */
        public boolean method_26164(class_6862<class_2248> tag) {
            class_6880.class_6883<class_2248> entry = field_24739.entry;
            return entry != null && entry.method_40220(tag);
        }

        /** isAir */
        public boolean method_26215() {
            return field_24739.settings.air;
        }

        /** isReplaceable */
        public boolean method_45474() {
            return field_24739.settings.replaceable;
        }

        /** isOpaque */
        public boolean method_26225() {
            return field_24739.settings.opaque;
        }

        /** getFluidState */
        public class_3610 method_26227() {
            return field_24739.method_9545(method_26233());
        }

        /** getCollisionShape */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return field_24739.field_23159 ? FULL_CUBE : EMPTY;
        }

        /** isFullCube */
        public boolean method_26234(class_1922 world, class_2338 pos) {
            return field_24739.field_23159;
        }

        /** isSideSolidFullSquare: every colliding block is a full cube here */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
            return field_24739.field_23159;
        }
    }
}
