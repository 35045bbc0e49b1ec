// Stand-in for the host (Minecraft), written for DoggieCasterHud: text that can be read back as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
