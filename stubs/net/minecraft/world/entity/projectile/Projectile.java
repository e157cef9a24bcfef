// Stand-in for Minecraft's Projectile: an entity that its owner shot.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Level level, Entity owner) {
        super(level, UUID.randomUUID());
        this.owner = owner;
    }

    public Entity m_19749_() {
        // The owner is held directly; Minecraft looks it up by UUID and may give null.
        return owner;
    }
}
