// Stand-in for the host (Minecraft), written for DoggieCasterHud: a status effect type.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
