// Stand-in for the host (Minecraft), written for DoggieCasterHud: the client's view of a level; in one process it sees the server's players and scoreboard.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final MinecraftServer server;

    public ClientLevel(ResourceKey<Level> dimension, MinecraftServer server) {
        super(dimension);
        this.server = server;
    }

    public Player m_46003_(UUID uuid) {
        // Players of every dimension are found, not only this level's.
        for (ServerPlayer player : this.server.m_6846_().m_11314_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Scoreboard m_6188_() {
        return this.server.m_129896_();
    }
}
