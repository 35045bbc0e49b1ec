// Stand-in for the host (Minecraft), written for DoggieCasterHud: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
