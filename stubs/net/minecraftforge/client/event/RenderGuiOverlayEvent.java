// Stand-in for the host (Forge), written for DoggieCasterHud: posted around each HUD overlay as it is drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final NamedGuiOverlay overlay;
    private final GuiGraphics guiGraphics;

    /**
     * Holds only the overlay and graphics; Forge's event also carries the window and partial tick.
     */
    protected RenderGuiOverlayEvent(NamedGuiOverlay overlay, GuiGraphics guiGraphics) {
        this.overlay = overlay;
        this.guiGraphics = guiGraphics;
    }

    public NamedGuiOverlay getOverlay() {
        return this.overlay;
    }

    public GuiGraphics getGuiGraphics() {
        return this.guiGraphics;
    }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(NamedGuiOverlay overlay, GuiGraphics guiGraphics) {
            super(overlay, guiGraphics);
        }
    }
}
