// Stand-in for Minecraft's OverlayTexture: the overlay that adds no tint.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /**
     * Zero here, unlike Minecraft's packed nonzero value.
     */
    public static final int f_118083_ = 0;

    private OverlayTexture() {
    }
}
