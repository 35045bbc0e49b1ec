/*
 * Moves a set of config properties in either direction, limited to a whitelist of server keys.
 * encode and decode both drop keys outside SERVER_KEYS, and the set travels as a count followed by
 * key/value string pairs. On the client, handle passes the properties to ClientConfigApplyHandler.
 * On the server, after the m_20310_(2) check, it merges them into the current config and saves it.
 * It then reapplies match settings and starts the web server, reporting either success or the
 * IOException message to the sender.
 */
package com.telrelin.casterhud.network;

import com.telrelin.casterhud.CasterHud;
import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.client.ClientConfigApplyHandler;
import com.telrelin.casterhud.server.CasterHudMatchController;
import com.telrelin.casterhud.server.CasterHudWebServer;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ServerConfigSyncPacket(Properties properties) {
    // Only these config keys are transferred between client and server.
    private static final Set<String> SERVER_KEYS = Set.of(
            "enabled",
            "obsEnabled",
            "obsPort",
            "healthObjective",
            "redTeam",
            "redDisplayName",
            "blueTeam",
            "blueDisplayName",
            "observerTeam",
            "matchScoreObjective",
            "redScoreHolder",
            "blueScoreHolder",
            "roundScoreObjective",
            "roundScoreLabel",
            "mainObjective",
            "mainHolder",
            "mainLabel",
            "timeObjective",
            "timeHolder",
            "timeLabel",
            "scoreColumns",
            "matchMode",
            "roundSeconds",
            "matchWinRounds",
            "roundWinScore",
            "countdownSeconds",
            "autoNextRound",
            "betweenRoundSeconds",
            "settlementSeconds",
            "drawPoints",
            "timerEnabled",
            "friendlyFire",
            "respawnAtTeamSpawn",
            "casterSeeAllGlow",
            "customTimeSettlement",
            "customTriggers",
            "customRules",
            "scorePoolEnabled",
            "scorePoolObjective",
            "scorePoolLabel",
            "scorePoolTarget",
            "scorePoolResetEachRound",
            "scorePoolTopBar",
            "scorePoolRules",
            "roundStartCommandsEnabled",
            "roundStartCommands",
            "roundEndCommandsEnabled",
            "roundEndCommands",
            "redColor",
            "blueColor",
            "redTeleportEnabled",
            "redSpawn",
            "blueTeleportEnabled",
            "blueSpawn",
            "language"
    );

    public static void encode(ServerConfigSyncPacket packet, FriendlyByteBuf buf) {
        // The names are copied into a LinkedHashSet so filtering leaves the Properties untouched.
        // The count written is the size after filtering, so it matches the pairs that follow. For
        // example, properties holding enabled, language and foo give a count of 2.
        Set<String> keys = new LinkedHashSet<>(packet.properties.stringPropertyNames());
        keys.removeIf(key -> !SERVER_KEYS.contains(key));
        buf.m_130130_(keys.size());
        for (String key : keys) {
            buf.m_130070_(key);
            buf.m_130070_(packet.properties.getProperty(key, ""));
        }
    }

    /**
     * All size pairs are read even when a key is rejected, which keeps the buffer aligned. Unknown
     * keys are discarded rather than stored.
     */
    public static ServerConfigSyncPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Properties properties = new Properties();
        for (int i = 0; i < size; i++) {
            String key = buf.m_130277_();
            String value = buf.m_130277_();
            if (SERVER_KEYS.contains(key)) {
                properties.setProperty(key, value);
            }
        }
        return new ServerConfigSyncPacket(properties);
    }

    public static void handle(ServerConfigSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        var ctx = context.get();
        ctx.enqueueWork(() -> {
            // One packet type serves both directions, and the reception side picks the branch. The
            // client branch goes through DistExecutor so ClientConfigApplyHandler is referenced
            // only on a client dist.
            if (ctx.getDirection().getReceptionSide().isClient()) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientConfigApplyHandler.apply(packet.properties));
                return;
            }
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            if (!player.m_20310_(2)) {
                player.m_5661_(Component.m_237113_("DoggieCasterHud: no permission to sync server config."), false);
                return;
            }
            // The merge starts from the full current config, so keys absent from the packet keep
            // their values and only whitelisted packet keys overwrite. For example, a packet
            // holding only obsPort=8080 changes just obsPort in what is saved.
            Properties merged = CasterHudConfig.get().toProperties();
            for (String key : packet.properties.stringPropertyNames()) {
                if (SERVER_KEYS.contains(key)) {
                    merged.setProperty(key, packet.properties.getProperty(key, ""));
                }
            }
            // The steps run in order: save, then applyServerConfig, then web server start, the
            // last two with player.f_8924_. If save throws IOException, neither later step runs
            // and the sender gets the error text. Only IOException is caught here.
            try {
                CasterHudConfig.save(merged);
                CasterHudMatchController.applyServerConfig(player.f_8924_);
                CasterHudWebServer.start(player.f_8924_);
                player.m_5661_(Component.m_237113_("DoggieCasterHud: server config synced."), false);
            } catch (IOException exception) {
                CasterHud.LOGGER.warn("Failed to sync DoggieCasterHud server config", exception);
                player.m_5661_(Component.m_237113_("DoggieCasterHud: server config sync failed: " + exception.getMessage()), false);
            }
        });
        // This is set outside the queued work, so the packet counts as handled even when the
        // permission check later turns it away.
        ctx.setPacketHandled(true);
    }
}
