// Stand-in for the host (Forge), written for DoggieCasterHud: the game's folders, under the working directory as on a real server.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(this.relative).toAbsolutePath();
    }
}
