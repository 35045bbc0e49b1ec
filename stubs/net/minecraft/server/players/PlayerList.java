// Stand-in for the host (Minecraft), written for DoggieCasterHud: the players connected to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return this.players;
    }

    public ServerPlayer m_11255_(String name) {
        // Unlike Minecraft, where a removed entity is not alive, this always returns true.
        for (ServerPlayer player : this.players) {
            if (player.m_6302_().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
