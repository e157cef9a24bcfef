// Stand-in for Forge's SimpleChannel: a message is encoded to bytes after its id, then decoded and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Integer> ids = new HashMap<>();

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        byId.put(id, new Message<>(encoder, decoder, handler));
        ids.put(type, id);
    }

    /** From the client's player to its player on the running server. */
    public void sendToServer(Object message) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (player != null && server != null) {
            // Forge sends over the client's connection; here the message is handled at once, with
            // the server player of the same UUID as sender.
            deliver(message, server.m_6846_().m_11259_(player.m_20148_()));
        }
    }

    /** To the client, when its player is among the target's. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Forge sends to every targeted connected player; here only the local client's player can
        // receive it.
        if (player != null && target.reaches(player.m_20148_())) {
            deliver(message, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        int id = ids.get(message.getClass());
        buffer.writeByte(id);
        ((Message<M>) byId.get(id)).encoder.accept(message, buffer);

        Message<Object> received = (Message<Object>) byId.get((int) buffer.readByte());
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        received.handler.accept(received.decoder.apply(buffer), () -> context);
    }

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
