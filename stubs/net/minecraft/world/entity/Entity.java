// Stand-in for Minecraft's Entity: position and motion, with gravity and landing on solid blocks.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public float f_19789_;
    /** The entity this one rides, or null. */
    public Entity vehicle;
    /** Yaw and pitch in degrees, as the game keeps them. */
    public float yRot;
    public float xRot;
    public int fireTicks;
    public boolean onGround;

    private final Level level;
    private final UUID uuid;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private Vec3 motion = new Vec3(0.0, 0.0, 0.0);
    private boolean noGravity;
    private boolean removed;

    /** Enters the level. */
    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        level.entities.add(this);
    }

    /** One tick of movement: gravity unless it is off, drag, and landing on the first solid block below. */
    public void tick() {
        // Every entity falls and lands here, while Minecraft's Entity.tick moves nothing and its
        // subclasses add gravity and full collision.
        if (!noGravity) {
            motion = motion.m_82520_(0.0, -0.08, 0.0);
        }
        double oldY = position.f_82480_;
        position = position.m_82549_(motion);
        if (motion.f_82480_ < 0.0) {
            for (int y = (int) Math.ceil(oldY) - 1; y >= Math.floor(position.f_82480_); y--) {
                if (level.m_8055_(new BlockPos((int) Math.floor(position.f_82479_), y, (int) Math.floor(position.f_82481_))).solid()) {
                    position = new Vec3(position.f_82479_, y + 1, position.f_82481_);
                    f_19789_ += (float) (oldY - position.f_82480_);
                    motion = new Vec3(motion.f_82479_ * 0.6, 0.0, motion.f_82481_ * 0.6);
                    if (!onGround) {
                        land(f_19789_);
                    }
                    onGround = true;
                    f_19789_ = 0.0F;
                    return;
                }
            }
            f_19789_ += (float) (oldY - position.f_82480_);
        }
        onGround = false;
        motion = motion.m_82490_(0.98);
    }

    /** Called when the entity lands after being in the air. */
    protected void land(float fallDistance) {
    }

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_20072_() {
        return level.m_8055_(m_20183_()).name().equals("water");
    }

    public boolean m_20077_() {
        return level.m_8055_(m_20183_()).name().equals("lava");
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public void m_6021_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void m_20334_(double x, double y, double z) {
        motion = new Vec3(x, y, z);
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_5997_(double x, double y, double z) {
        motion = motion.m_82520_(x, y, z);
    }

    public AABB m_20191_() {
        return new AABB(position.m_82520_(-0.3, 0.0, -0.3), position.m_82520_(0.3, m_20206_(), 0.3));
    }

    /**
     * The same 1.8 height for every entity, unlike Minecraft's per-type dimensions.
     */
    public float m_20206_() {
        return 1.8F;
    }

    public Level m_9236_() {
        return level;
    }

    public void m_146870_() {
        removed = true;
        level.entities.remove(this);
    }

    public boolean m_6084_() {
        return !removed;
    }

    /**
     * Fire Protection armour does not shorten this, as it does for Minecraft's living entities.
     */
    public void m_20254_(int seconds) {
        fireTicks = Math.max(fireTicks, seconds * 20);
    }

    /**
     * partialTick is ignored, while Minecraft interpolates rotation between frames.
     */
    public Vec3 m_20252_(float partialTick) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Eyes sit at 0.9 of the height here, not at Minecraft's default of 0.85, and partialTick is
     * ignored.
     */
    public Vec3 m_20299_(float partialTick) {
        return position.m_82520_(0.0, m_20206_() * 0.9, 0.0);
    }
}
