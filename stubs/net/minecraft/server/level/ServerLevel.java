// Stand-in for the host (Minecraft), written for DoggieCasterHud: a server-side dimension.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }
}
