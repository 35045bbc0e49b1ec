// Stand-in for the host (Minecraft), written for DoggieCasterHud: player game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    /**
     * Minecraft also has creative and adventure.
     */
    SPECTATOR
}
