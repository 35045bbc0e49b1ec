// Stand-in for the host (Minecraft), written for DoggieCasterHud: the game options the mod reads, and the registered key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public List<KeyMapping> keyMappings() {
        return this.keyMappings;
    }
}
