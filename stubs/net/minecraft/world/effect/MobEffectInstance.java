// Stand-in for Minecraft's MobEffectInstance: an effect given for some ticks.
package net.minecraft.world.effect;

public record MobEffectInstance(String effect, int duration, int amplifier) {
}
