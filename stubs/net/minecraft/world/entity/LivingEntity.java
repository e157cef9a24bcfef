// Stand-in for Minecraft's LivingEntity: health, hands and effects; hurt and fall events go to Forge's bus.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    public final List<MobEffectInstance> effects = new ArrayList<>();
    public float health;
    /** The fall event of the last landing, or null. */
    public LivingFallEvent lastFall;

    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    public LivingEntity(Level level, UUID uuid, float health) {
        super(level, uuid);
        this.health = health;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        return effects.add(effect);
    }

    /** Health drops by the amount unless a listener cancels the hurt event. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(this))) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        return true;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /** A fall of more than 3 blocks hurts, unless a listener cancels the fall event. */
    @Override
    protected void land(float fallDistance) {
        lastFall = new LivingFallEvent(this, fallDistance, 1.0F);
        if (!MinecraftForge.EVENT_BUS.post(lastFall) && lastFall.getDistance() > 3.0F) {
            // Unlike Minecraft, the damage is not rounded up, so a fall of 4.5 blocks does 1.5
            // here, where Minecraft does 2.
            m_6469_(m_9236_().m_269111_().m_269264_(), (lastFall.getDistance() - 3.0F) * lastFall.getDamageMultiplier());
        }
    }
}
