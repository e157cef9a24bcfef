// Stand-in for TACZ's bullet entity: a projectile fired from a gun.
package com.tacz.guns.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    private final ResourceLocation gunId;

    public EntityKineticBullet(Level level, Entity owner, ResourceLocation gunId) {
        super(level, owner);
        this.gunId = gunId;
    }

    public ResourceLocation getGunId() {
        return gunId;
    }
}
