// Stand-in for Minecraft's packet that sets the experience bar a client shows.
package net.minecraft.network.protocol.game;

public record ClientboundSetExperiencePacket(float progress, int total, int level) {
}
