// Stand-in for Minecraft's MobEffects: each effect the mod gives, by name.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final String f_19615_ = "wither";

    private MobEffects() {
    }
}
