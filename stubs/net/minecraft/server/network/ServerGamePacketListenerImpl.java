// Stand-in for the host (Minecraft), written for DoggieCasterHud: a player's connection; packets are kept on the player and titles printed.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** The client connected through this connection when it runs in this process, else null. */
    public ClientPacketListener client() {
        return this.client;
    }

    public void setClient(ClientPacketListener client) {
        this.client = client;
    }

    public void m_9829_(Packet<?> packet) {
        this.player.received().add(packet);
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[" + this.player.m_6302_() + "] title: " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle && !subtitle.text().getString().isEmpty()) {
            System.out.println("[" + this.player.m_6302_() + "] subtitle: " + subtitle.text().getString());
        }
    }
}
