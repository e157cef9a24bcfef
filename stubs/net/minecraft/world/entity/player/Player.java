// Stand-in for Minecraft's Player: item cooldowns and experience.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Experience level, total experience and progress through the level. */
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;

    private final ItemCooldowns cooldowns = new ItemCooldowns();

    public Player(Level level, UUID uuid) {
        super(level, uuid, 20.0F);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }
}
