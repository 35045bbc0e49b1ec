/*
 * A client request with no payload, asking the server to send its current config back. handle runs
 * on the main thread and ignores packets that have no sending player. A player failing the
 * m_20310_(2) check gets the no-permission message. Otherwise the server sends CasterHudConfig's
 * properties through CasterHudNetwork.sendConfigTo and follows with a confirmation message.
 */
package com.telrelin.casterhud.network;

import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.CasterHudNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerConfigRequestPacket() {
    /**
     * Nothing is written, so decode simply builds a new instance.
     */
    public static void encode(ServerConfigRequestPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerConfigRequestPacket decode(FriendlyByteBuf buf) {
        return new ServerConfigRequestPacket();
    }

    public static void handle(ServerConfigRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        var ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            if (!player.m_20310_(2)) {
                player.m_5661_(Component.m_237113_("DoggieCasterHud: no permission to download server config."), false);
                return;
            }
            CasterHudNetwork.sendConfigTo(player, CasterHudConfig.get().toProperties());
            player.m_5661_(Component.m_237113_("DoggieCasterHud: server config sent to your client."), false);
        });
        ctx.setPacketHandled(true);
    }
}
