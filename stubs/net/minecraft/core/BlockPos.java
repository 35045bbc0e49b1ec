// Stand-in for the host (Minecraft), written for DoggieCasterHud: an integer block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
