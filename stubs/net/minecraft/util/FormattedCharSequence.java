// Stand-in for the host (Minecraft), written for DoggieCasterHud: one line of laid-out text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
