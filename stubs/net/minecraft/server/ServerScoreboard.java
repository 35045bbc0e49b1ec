// Stand-in for the host (Minecraft), written for DoggieCasterHud: the server's scoreboard.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
}
