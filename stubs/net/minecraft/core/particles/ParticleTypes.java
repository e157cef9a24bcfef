// Stand-in for Minecraft's ParticleTypes: each particle the mod sends, by the name the level records.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final String f_123812_ = "explosion_emitter";
    public static final String f_123762_ = "flame";
    public static final String f_123755_ = "campfire_cosy_smoke";
    public static final String f_123796_ = "large_smoke";
    public static final String f_123797_ = "cast_broken";

    private ParticleTypes() {
    }
}
