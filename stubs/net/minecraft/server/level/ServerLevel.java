// Stand-in for Minecraft's ServerLevel: a level of the server, which also keeps the particles it sends.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public final MinecraftServer server;
    public final List<String> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceLocation dimension, int minY, int maxY, long time) {
        super(dimension, minY, maxY, time);
        this.server = server;
        server.addLevel(this);
    }

    /**
     * Records the name only; no particles are sent.
     */
    public void m_8767_(String particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(particle);
    }
}
