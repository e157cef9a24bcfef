/*
 * Holds the mod's tuning values in two forms. Fixed constants are read straight from code.
 * Player-editable settings live in a common Forge config spec that the static initializer builds
 * once. Other classes read the current values through the handles on each use, so the fields stay
 * final while the file contents can change.
 */
package com.mivinor.taczmagic;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class MagicConfig {

    public static final int RISE_HEIGHT = 50;
    /**
     * Client code converts this to ticks as round(seconds * 20), with a minimum of 1, so 6.0 gives
     * a 120-tick charge.
     */
    public static final double CHARGE_SECONDS = 6.0D;
    public static final int MAX_RANGE = 64;
    public static final int BURN_ZONE_SECONDS = 10;
    public static final double EXPLOSION_DAMAGE = 20.0D;
    public static final double SHOCKWAVE_DAMAGE = 10.0D;
    public static final double CHARGE_ARRAY_HIDE_PROGRESS = 1.0D / 3.0D;
    /**
     * Distance along the player's look vector, from the eye position to the centre of the shot
     * circle.
     */
    public static final double SHOT_CIRCLE_DISTANCE = 0.92D;
    /**
     * Base width and height of the square shot circle. It grows by up to 18% as it fades in, so
     * 0.62 peaks at about 0.73.
     */
    public static final double SHOT_CIRCLE_SIZE = 0.62D;

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MAGIC_GUNS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLED_GUNS;
    public static final ForgeConfigSpec.BooleanValue NORMAL_SHOOT_EXPLOSION;
    public static final ForgeConfigSpec.BooleanValue CHANT_ON_ASCENT;
    public static final ForgeConfigSpec.BooleanValue HIDE_ASCENT_SHOT_CIRCLE;
    public static final ForgeConfigSpec.BooleanValue TERRAIN_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue DROP_BLOCKS;
    public static final ForgeConfigSpec.DoubleValue EXPLOSION_RADIUS;
    public static final ForgeConfigSpec.DoubleValue ASCENT_ARRAY_FADE_SECONDS;
    public static final ForgeConfigSpec.IntValue ASCENT_COOLDOWN_SECONDS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Any non-blank string passes validation. Entries that are neither '#sniper' nor a
        // parsable id are ignored when matching.
        MAGIC_GUNS = builder
                .comment("Guns that can use magic. Use '#sniper' for every TACZ sniper, or exact ids like 'tacz:m700'.")
                .defineList(
                        "magicGuns",
                        List.of("#sniper"),
                        value -> value instanceof String string && !string.isBlank());

        // The validator requires a colon. '#sniper' has none, so tag entries are rejected here and
        // this list holds exact ids only.
        DISABLED_GUNS = builder
                .comment("Guns that cannot use magic. Exact TACZ gun ids only. This list overrides magicGuns.")
                .defineList(
                        "disabledGuns",
                        List.of(),
                        value -> value instanceof String string && string.contains(":"));

        NORMAL_SHOOT_EXPLOSION = builder
                .comment("Normal shots from magic guns create a non-terrain explosion on hit.")
                .define("normalShootExplosion", true);

        CHANT_ON_ASCENT = builder
                .comment("Show chant lines in chat during ascent.")
                .define("chantOnAscent", true);

        HIDE_ASCENT_SHOT_CIRCLE = builder
                .comment("Hide the small shot magic circle when the ascent skill auto-fires.")
                .define("hideAscentShotMagicCircle", false);

        TERRAIN_DAMAGE = builder
                .comment("The ascent explosion breaks blocks.")
                .define("terrainDamage", true);

        DROP_BLOCKS = builder
                .comment("Blocks broken by the ascent explosion drop items.")
                .define("dropBlocks", false);

        // The client blast pillar uses this as its full radius. The default 16 ends at radius
        // 16.12 and height 12 + 20 + 12 = 44.
        EXPLOSION_RADIUS = builder
                .comment("Explosion radius for damage, block breaking, preview, and the expanding pillar visual.")
                .defineInRange("explosionRadius", 16.0D, 1.0D, 96.0D);

        // Client code turns this into round(seconds * 20) ticks after the charge ends. At 0 the
        // charge array disappears as soon as charging completes.
        ASCENT_ARRAY_FADE_SECONDS = builder
                .comment("Seconds for the ascent magic circle to fade out after chanting finishes.")
                .defineInRange("ascentArrayFadeSeconds", 1.0D, 0.0D, 10.0D);

        ASCENT_COOLDOWN_SECONDS = builder
                .comment("Cooldown of the ascent skill in seconds.")
                .defineInRange("ascentCooldownSeconds", 60, 0, 600);

        // Every define call must come before build, since the spec covers only the values defined
        // on this builder.
        SPEC = builder.build();
    }

    /**
     * Registers the spec as a COMMON config under a fixed file name. It is called from the mod
     * constructor.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "tacz-magic-ascent-common.toml");
    }

    private MagicConfig() {
    }
}
