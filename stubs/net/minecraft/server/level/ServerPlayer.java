// Stand-in for Minecraft's ServerPlayer: a player on the server, who keeps the messages sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final List<Component> actionBar = new ArrayList<>();
    public final List<Component> chat = new ArrayList<>();

    /** Joins the level's server. */
    public ServerPlayer(ServerLevel level) {
        super(level, UUID.randomUUID());
        // Constructing joins the player list here, while in Minecraft PlayerList.placeNewPlayer
        // adds a player and the constructor does not.
        level.server.m_6846_().players.put(m_20148_(), this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public void m_5661_(Component message, boolean overActionBar) {
        (overActionBar ? actionBar : chat).add(message);
    }

    public void m_213846_(Component message) {
        chat.add(message);
    }
}
