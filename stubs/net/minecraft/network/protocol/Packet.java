// Stand-in for the host (Minecraft), written for DoggieCasterHud: a game packet.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
