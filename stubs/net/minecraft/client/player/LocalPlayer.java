// Stand-in for the host (Minecraft), written for DoggieCasterHud: the client's own player; the messages it is shown are kept.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;
    private final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name, UUID uuid, ClientPacketListener connection) {
        super(level, name);
        setUUID(uuid);
        this.f_108617_ = connection;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Action-bar messages land in the same list as chat.
        this.messages.add(message);
    }

    public List<Component> messages() {
        return this.messages;
    }
}
