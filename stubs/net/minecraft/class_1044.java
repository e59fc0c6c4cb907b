// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): a texture with its filter setting.
package net.minecraft;

public abstract class class_1044 {
    private boolean bilinear;
    private boolean mipmap;

    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
        this.mipmap = mipmap;
    }
}
