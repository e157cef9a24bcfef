// Stand-in for Minecraft's RenderType: how a batch is drawn, and the texture it reads from the classpath.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    private static final Map<ResourceLocation, RenderType> TEXTURED = new HashMap<>();
    private static final RenderType LIGHTNING = new RenderType("lightning", null);

    /** Textured and translucent; fails when the texture is not an image in the mod's assets. */
    public static RenderType m_110488_(ResourceLocation texture) {
        return TEXTURED.computeIfAbsent(texture, RenderType::load);
    }

    public static RenderType m_110502_() {
        return LIGHTNING;
    }

    /**
     * Throws on a missing texture; Minecraft instead draws its missing-texture pattern when
     * rendering.
     */
    private static RenderType load(ResourceLocation texture) {
        String path = "assets/" + texture.toString().replace(':', '/');
        try (InputStream in = RenderType.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null || ImageIO.read(in) == null) {
                throw new IllegalStateException("Missing texture " + path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new RenderType("entity_translucent", texture);
    }
}
