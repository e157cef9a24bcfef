// Stand-in for Minecraft's DamageSources: the kinds of harm a level deals.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource m_269549_() {
        return new DamageSource("in_fire");
    }

    public DamageSource m_269264_() {
        return new DamageSource("generic");
    }
}
