/*
 * Owns the single Forge channel this mod uses and the helpers that send its three message types.
 * Match state and config sync travel from server to one chosen player; config sync and config
 * request travel from client to server. register must run once before any send helper is used, so
 * that every message class has its numeric id on the channel.
 */
package com.telrelin.casterhud;

import com.telrelin.casterhud.network.MatchStatePacket;
import com.telrelin.casterhud.network.ServerConfigRequestPacket;
import com.telrelin.casterhud.network.ServerConfigSyncPacket;

import java.util.Properties;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CasterHudNetwork {
    /**
     * Both sides report this string and accept only an equal one, so a client and server with
     * different values refuse each other on this channel.
     */
    private static final String PROTOCOL = "8";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(CasterHud.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private CasterHudNetwork() {
    }

    /**
     * The ids 0 to 2 are written on the wire to pick the decoder, so both sides must register the
     * same classes under the same ids.
     */
    public static void register() {
        CHANNEL.registerMessage(0, MatchStatePacket.class, MatchStatePacket::encode, MatchStatePacket::decode, MatchStatePacket::handle);
        CHANNEL.registerMessage(1, ServerConfigSyncPacket.class, ServerConfigSyncPacket::encode, ServerConfigSyncPacket::decode, ServerConfigSyncPacket::handle);
        CHANNEL.registerMessage(2, ServerConfigRequestPacket.class, ServerConfigRequestPacket::encode, ServerConfigRequestPacket::decode, ServerConfigRequestPacket::handle);
    }

    public static void sendTo(ServerPlayer player, MatchStatePacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendConfigToServer(Properties properties) {
        CHANNEL.sendToServer(new ServerConfigSyncPacket(properties));
    }

    public static void requestConfigFromServer() {
        CHANNEL.sendToServer(new ServerConfigRequestPacket());
    }

    /**
     * Reuses the sync message in the server-to-client direction, carrying the given properties to
     * one player only.
     */
    public static void sendConfigTo(ServerPlayer player, Properties properties) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ServerConfigSyncPacket(properties));
    }
}
