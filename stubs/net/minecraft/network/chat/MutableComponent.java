// Stand-in for the host (Minecraft), written for DoggieCasterHud: a literal text component.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
