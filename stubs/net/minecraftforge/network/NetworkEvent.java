// Stand-in for Forge's NetworkEvent: what a message handler is given.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The game thread is the only thread here, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /** The player who sent the message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Ignored here, unlike Forge, which records it.
         */
        public void setPacketHandled(boolean handled) {
        }
    }
}
