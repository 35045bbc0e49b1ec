// Stand-in for the host (Minecraft), written for DoggieCasterHud: the title line shown on screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Void> {
}
