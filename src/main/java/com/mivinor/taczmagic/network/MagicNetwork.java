/*
 * Sets up one Forge network channel with three messages: a client's cast request to the server,
 * the server's acceptance back to that player, and blast pillar positions sent to every client. A
 * client calls startCast; the server handler asks MagicServerEvents.tryStart and, on success,
 * replies through castAccepted so the client begins casting with the same hand. Each hand travels
 * as one boolean and is turned back into an InteractionHand by hand. register must run before any
 * send method, because each sender does nothing while the channel is still null.
 */
package com.mivinor.taczmagic.network;

import com.mivinor.taczmagic.MagicServerEvents;
import com.mivinor.taczmagic.TaczMagicAscentMod;
import com.mivinor.taczmagic.client.MagicClientEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class MagicNetwork {
    /**
     * Client and server accept only an exact match of this string, so a peer using a different
     * value is rejected.
     */
    private static final String PROTOCOL = "1";
    private static SimpleChannel channel;

    private MagicNetwork() {
    }

    public static void register() {
        channel = NetworkRegistry.ChannelBuilder.named(new ResourceLocation(TaczMagicAscentMod.MODID, "main"))
                .networkProtocolVersion(() -> PROTOCOL)
                .clientAcceptedVersions(PROTOCOL::equals)
                .serverAcceptedVersions(PROTOCOL::equals)
                .simpleChannel();

        // The numbers identify each message on the wire, so both sides must register the same
        // class under the same index.
        channel.registerMessage(0, StartCastPacket.class, StartCastPacket::encode, StartCastPacket::decode, StartCastPacket::handle);
        channel.registerMessage(1, BlastPillarPacket.class, BlastPillarPacket::encode, BlastPillarPacket::decode, BlastPillarPacket::handle);
        channel.registerMessage(2, CastAcceptedPacket.class, CastAcceptedPacket::encode, CastAcceptedPacket::decode, CastAcceptedPacket::handle);
    }

    public static void startCast(InteractionHand hand) {
        if (channel != null) {
            channel.sendToServer(new StartCastPacket(hand == InteractionHand.OFF_HAND));
        }
    }

    public static void blastPillar(Vec3 pos) {
        if (channel != null) {
            // Goes to all connected players, with the position split into its three coordinate
            // doubles.
            channel.send(PacketDistributor.ALL.noArg(), new BlastPillarPacket(pos.f_82479_, pos.f_82480_, pos.f_82481_));
        }
    }

    public static void castAccepted(ServerPlayer player, InteractionHand hand) {
        if (channel != null) {
            // Only the player who asked receives the acceptance.
            channel.send(PacketDistributor.PLAYER.with(() -> player), new CastAcceptedPacket(hand == InteractionHand.OFF_HAND));
        }
    }

    private record StartCastPacket(boolean offhand) {
        private static void encode(StartCastPacket packet, FriendlyByteBuf buffer) {
            buffer.writeBoolean(packet.offhand);
        }

        private static StartCastPacket decode(FriendlyByteBuf buffer) {
            return new StartCastPacket(buffer.readBoolean());
        }

        private static void handle(StartCastPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // Handlers run off the main game thread, so the cast check is queued onto it.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A null sender means the packet did not come from a player. No reply is sent when
                // tryStart refuses the cast.
                if (player != null && MagicServerEvents.tryStart(player, hand(packet.offhand))) {
                    castAccepted(player, hand(packet.offhand));
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record BlastPillarPacket(double x, double y, double z) {
        private static void encode(BlastPillarPacket packet, FriendlyByteBuf buffer) {
            buffer.writeDouble(packet.x);
            buffer.writeDouble(packet.y);
            buffer.writeDouble(packet.z);
        }

        private static BlastPillarPacket decode(FriendlyByteBuf buffer) {
            // Reads must follow the write order in encode (x, y, z), or the coordinates come out
            // swapped.
            return new BlastPillarPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        private static void handle(BlastPillarPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // DistExecutor runs the client-only call only on the client, so MagicClientEvents is
            // never reached on a dedicated server.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MagicClientEvents.addBlastPillar(new Vec3(packet.x, packet.y, packet.z))));
            context.setPacketHandled(true);
        }
    }

    private record CastAcceptedPacket(boolean offhand) {
        private static void encode(CastAcceptedPacket packet, FriendlyByteBuf buffer) {
            buffer.writeBoolean(packet.offhand);
        }

        private static CastAcceptedPacket decode(FriendlyByteBuf buffer) {
            return new CastAcceptedPacket(buffer.readBoolean());
        }

        private static void handle(CastAcceptedPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MagicClientEvents.beginCast(hand(packet.offhand))));
            context.setPacketHandled(true);
        }
    }

    private static InteractionHand hand(boolean offhand) {
        // false maps to MAIN_HAND, so any hand other than OFF_HAND on the sending side arrives as
        // the main hand.
        return offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }
}
