// Stand-in for Minecraft's BlockState: a block by name, with its hardness (negative: unbreakable) and whether it is solid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record BlockState(String name, float hardness, boolean solid) {
    public static final BlockState AIR = new BlockState("air", 0.0F, false);

    public boolean m_60795_() {
        // Only a state equal to AIR counts; Minecraft also counts cave and void air.
        return this.equals(AIR);
    }

    public float m_60800_(Level level, BlockPos pos) {
        return hardness;
    }
}
