// Stand-in for the host (Forge), written for DoggieCasterHud: the physical side a process plays.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
