// Stand-in for the host (Minecraft), written for DoggieCasterHud: the client's connection to the server in this process.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public PlayerInfo m_104949_(UUID uuid) {
        for (ServerPlayer player : this.serverPlayer.f_8924_.m_6846_().m_11314_()) {
            if (player.m_20148_().equals(uuid)) {
                // A new entry each call; the game returns the same one.
                return new PlayerInfo();
            }
        }
        return null;
    }

    /** Runs the command (no leading '/') on the server as this player, at the player's permission level. */
    public void m_246623_(String command) {
        this.serverPlayer.f_8924_.m_129892_().m_230957_(this.serverPlayer.createCommandSourceStack(), command);
    }

    /** The server-side player this connection plays as. */
    public ServerPlayer serverPlayer() {
        return this.serverPlayer;
    }
}
