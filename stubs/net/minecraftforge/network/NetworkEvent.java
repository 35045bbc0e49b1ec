// Stand-in for the host (Forge), written for DoggieCasterHud: the context a channel message is handled in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The host is single-threaded, so queued work runs at once on the main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() {
            return this.sender;
        }

        /**
         * This does nothing here, while Forge records whether the packet was handled.
         */
        public void setPacketHandled(boolean packetHandled) {
        }

        public NetworkDirection getDirection() {
            return this.direction;
        }
    }
}
