// Stand-in for Minecraft's BlockHitResult: where a shot met a block.
package net.minecraft.world.phys;

public record BlockHitResult(Vec3 location) {
    public Vec3 m_82450_() {
        return location;
    }
}
