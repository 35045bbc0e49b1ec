// Stand-in for the host (Minecraft), written for DoggieCasterHud: a key binding that counts its clicks until they are consumed.
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        // The name and category are dropped here.
        this.keyCode = keyCode;
    }

    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public int keyCode() {
        return this.keyCode;
    }

    public void click() {
        this.clickCount++;
    }
}
