// Stand-in for Minecraft's SoundEvents: each sound the mod plays, by the name the level records.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final String f_11739_ = "cast_start";
    public static final String f_11887_ = "chant_chime";
    public static final String f_11705_ = "ascent_shot";
    public static final String f_11894_ = "blast";
    public static final String f_12090_ = "blast_roar";
    public static final String f_11913_ = "shock_wave";
    public static final String f_144242_ = "cast_broken";

    private SoundEvents() {
    }
}
