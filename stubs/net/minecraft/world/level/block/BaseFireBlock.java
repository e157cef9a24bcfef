// Stand-in for Minecraft's BaseFireBlock: fire goes into air that stands on a solid block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock {
    public static final BlockState FIRE = new BlockState("fire", 0.0F, false);

    public static boolean m_49255_(Level level, BlockPos pos, Direction direction) {
        return level.m_46859_(pos) && level.m_8055_(pos.below()).solid();
    }

    public static BlockState m_49245_(Level level, BlockPos pos) {
        // Always plain fire, while Minecraft gives soul fire above soul blocks.
        return FIRE;
    }
}
