// Stand-in for the host (Forge), written for DoggieCasterHud: each message is encoded to bytes, decoded and handed to its handler.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Imitates Forge's message channel within one process: each registered message is written to a
 * buffer prefixed by its index, then read back by the codec for that index and passed to its
 * handler, where Forge instead writes the packet to the network connection.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final List<Registration<?>> registrations = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        for (Registration<?> registration : this.registrations) {
            if (registration.index == index || registration.type == type) {
                throw new IllegalArgumentException("Message index " + index + " or type " + type + " already registered on " + this.name);
            }
        }
        this.registrations.add(new Registration<>(index, type, encoder, decoder, handler));
    }

    /**
     * A message to a player whose client runs in this process is handled by that client; any other
     * player's client is remote, so the decoded message is kept on the player as received.
     */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer player = target.player();
        FriendlyByteBuf buf = encode(message);
        if (player.f_8906_.client() != null) {
            handle(buf, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        } else {
            player.received().add(registration(buf.m_130242_()).decoder.apply(buf));
        }
    }

    /** Sent from this process's client, as the player it is connected as. */
    public <MSG> void sendToServer(MSG message) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        // Forge sends this over the client's connection and handles it later on the server; here
        // the handler runs at once.
        handle(encode(message), new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, connection.serverPlayer()));
    }

    private FriendlyByteBuf encode(Object message) {
        Registration<?> registration = null;
        for (Registration<?> candidate : this.registrations) {
            if (candidate.type == message.getClass()) {
                registration = candidate;
            }
        }
        if (registration == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + this.name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(registration.index);
        registration.encode(message, buf);
        return buf;
    }

    private void handle(FriendlyByteBuf buf, NetworkEvent.Context context) {
        registration(buf.m_130242_()).decodeAndHandle(buf, context);
    }

    private Registration<?> registration(int index) {
        for (Registration<?> registration : this.registrations) {
            if (registration.index == index) {
                return registration;
            }
        }
        throw new IllegalStateException("Unknown message index " + index + " on " + this.name);
    }

    private record Registration<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        private void encode(Object message, FriendlyByteBuf buf) {
            this.encoder.accept(this.type.cast(message), buf);
        }

        private void decodeAndHandle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            MSG message = this.decoder.apply(buf);
            if (buf.readableBytes() != 0) {
                throw new IllegalStateException("Message " + this.type + " left " + buf.readableBytes() + " bytes unread");
            }
            this.handler.accept(message, () -> context);
        }
    }
}
