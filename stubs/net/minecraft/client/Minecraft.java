// Stand-in for the host (Minecraft), written for DoggieCasterHud: the client; in a single-player game it joins this process's server as one of its players.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ClientPacketListener connection;

    public static Minecraft m_91087_() {
        // Made on first use; in Minecraft the instance is set when the client is constructed.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public RenderBuffers m_91269_() {
        return this.renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return this.entityRenderDispatcher;
    }

    public ClientPacketListener m_91403_() {
        return this.connection;
    }

    public Window m_91268_() {
        return this.window;
    }

    /** Shows the screen, initialised at the window's GUI size; null closes the open one. */
    public void m_91152_(Screen screen) {
        // Minecraft also calls removed() on the old screen and, with no level, opens the title
        // screen for null; this stub does neither.
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    /** Host side: joins the server running in this process as one of its players. */
    public void joinServer(ServerPlayer player) {
        this.connection = new ClientPacketListener(player);
        this.f_91073_ = new ClientLevel(player.m_9236_().m_46472_(), player.f_8924_);
        this.f_91074_ = new LocalPlayer(this.f_91073_, player.m_6302_(), player.m_20148_(), this.connection);
        this.f_91074_.setPos(player.m_20185_(), player.m_20186_(), player.m_20189_());
        player.f_8906_.setClient(this.connection);
    }

    /** Host side: a key press goes to the open screen, or else clicks the registered mappings bound to the key. */
    public void pressKey(int keyCode) {
        if (this.f_91080_ != null) {
            this.f_91080_.m_7933_(keyCode, 0, 0);
            return;
        }
        for (KeyMapping mapping : this.f_91066_.keyMappings()) {
            if (mapping.keyCode() == keyCode) {
                mapping.click();
            }
        }
    }

    /** Host side: one client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host side: draws one frame of the HUD overlays, then the open screen, and returns what was drawn. */
    public GuiGraphics renderGui(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(overlay.type(), graphics));
        }
        if (this.f_91080_ != null) {
            this.f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }

    /** Host side: draws the world from the camera, posting each level stage. */
    public void renderLevel(Camera camera) {
        PoseStack poseStack = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, camera));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, camera));
    }
}
