// Stand-in for the host (Forge), written for DoggieCasterHud: the logical side a packet is received on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
