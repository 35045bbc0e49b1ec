// Stand-in for the host (Minecraft), written for DoggieCasterHud: the subtitle line shown under the title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Void> {
}
