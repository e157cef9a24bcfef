// Stand-in for Minecraft's Level: its blocks, entities and game time, and what was heard and seen in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Level {
    public final List<Entity> entities = new ArrayList<>();
    public final List<String> sounds = new ArrayList<>();
    public final List<Vec3> explosions = new ArrayList<>();
    /** The blocks that were destroyed with a drop; only solid blocks drop an item. */
    public final List<BlockState> drops = new ArrayList<>();
    public long time;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int maxY;
    private final DamageSources damageSources = new DamageSources();

    public Level(ResourceLocation dimension, int minY, int maxY, long time) {
        this.dimension = new ResourceKey<>(new ResourceLocation("minecraft", "dimension"), dimension);
        this.minY = minY;
        this.maxY = maxY;
        this.time = time;
    }

    /** One tick: the game time advances and every entity moves. */
    public void tick() {
        time++;
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
    }

    public long m_46467_() {
        return time;
    }

    /**
     * Only the sound name is recorded: unlike Minecraft, nothing is played, and the player,
     * position, volume and pitch are ignored.
     */
    public void m_5594_(Player player, BlockPos pos, String sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    /**
     * Only the centre is recorded: unlike Minecraft, no block is broken and no entity is hurt, and
     * the radius, fire and interaction are ignored.
     */
    public void m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        explosions.add(new Vec3(x, y, z));
    }

    /** The entities of that class whose box touches the given box and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public int m_141937_() {
        return minY;
    }

    public int m_151558_() {
        return maxY;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        blocks.remove(pos);
        if (drop && state.solid()) {
            drops.add(state);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    public boolean m_46805_(BlockPos pos) {
        return pos.y() >= minY && pos.y() < maxY;
    }

    /** The first position above the column's highest solid block. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored and any solid block counts, where Minecraft reads the
        // chosen heightmap.
        for (int y = maxY - 1; y >= minY; y--) {
            if (m_8055_(new BlockPos(pos.x(), y, pos.z())).solid()) {
                return new BlockPos(pos.x(), y + 1, pos.z());
            }
        }
        return new BlockPos(pos.x(), minY, pos.z());
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public enum ExplosionInteraction {
        NONE
    }
}
