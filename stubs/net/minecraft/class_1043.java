// Stand-in for Minecraft's NativeImageBackedTexture (intermediary class_1043): a texture holding a NativeImage.
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    class_1011 image() {
        return image;
    }
}
