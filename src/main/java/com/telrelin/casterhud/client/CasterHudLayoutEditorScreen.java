/*
 * Full-screen drag-and-drop editor for the HUD layout: it draws sample versions of the top
 * scoreboard and the two team panels, lets the user move them with the mouse or arrow keys, and
 * writes the new positions back into the config. Positions live in six pixel fields that are
 * resolved from the config's anchored values once, then clamped to the screen on every frame. Each
 * frame empties items and re-adds one hit box per preview, so hit tests and move limits use the
 * last drawn sizes. Saving turns pixels back into anchored values, where 0 can mean centered and
 * negatives measure from the right or bottom edge.
 */
package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class CasterHudLayoutEditorScreen extends Screen {
    private static final int PANEL = 0xCC080D14;
    private static final int PANEL_LIGHT = 0xAA151B24;
    private static final int STROKE = 0xFF9AA7B6;
    private static final int TEXT = 0xFFECECEC;
    private static final int MUTED = 0xFFB9C3D0;
    private static final int GREEN = 0xFF63D471;
    private static final int RED = 0xFFFF6B6B;
    /**
     * Number of sample player rows each team preview is sized for; teamHeight uses it to compute
     * the panel height.
     */
    private static final int PREVIEW_ROWS = 2;

    /**
     * Snapshot read at setup, on the R key and after a save; every size, color and name here comes
     * from it, so config changes made elsewhere appear only after one of those refreshes.
     */
    private CasterHudConfig.Snapshot config;
    private int topX;
    private int topY;
    private int redX;
    private int redY;
    private int blueX;
    private int blueY;
    /**
     * False until the pixel fields have been resolved from the snapshot; clearing it makes the
     * next frame re-resolve them and drop unsaved moves.
     */
    private boolean initialized;
    /**
     * Panel being dragged, set by a left press on a preview and cleared by any button release;
     * selectedTarget instead persists and drives the green outline and arrow-key nudges.
     */
    private Target activeTarget;
    private Target selectedTarget = Target.TOP;
    /**
     * Offset from the panel's top-left corner to the press point, kept so the panel does not jump
     * its corner to the cursor when a drag starts.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Hit boxes in draw order for the current frame; itemAt walks it backwards so the last drawn
     * box wins where panels overlap.
     */
    private final List<EditorItem> items = new ArrayList<>();

    public CasterHudLayoutEditorScreen() {
        super(Component.m_237113_("DoggieCasterHud Layout Editor"));
    }

    /**
     * Each time this runs it takes a fresh snapshot and forces positions to be re-resolved, so
     * unsaved drags are discarded and the selection returns to the top scoreboard.
     */
    @Override
    protected void m_7856_() {
        this.config = CasterHudConfig.get();
        this.initialized = false;
        this.activeTarget = null;
        this.selectedTarget = Target.TOP;
    }

    /**
     * Order matters here: positions are settled first, items is emptied before the three previews
     * re-add their boxes, and the top bar is drawn last so it and the hover label cover the
     * panels.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Guards a frame that arrives before setup has taken a snapshot.
        if (this.config == null) {
            this.config = CasterHudConfig.get();
        }
        this.initPositionsIfNeeded();
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x66000000);
        this.items.clear();

        this.drawTopPreview(graphics);
        this.drawTeamPreview(graphics, Target.RED, this.redX, this.redY, this.config.redDisplayName(), this.config.redColor());
        this.drawTeamPreview(graphics, Target.BLUE, this.blueX, this.blueY, this.config.blueDisplayName(), this.config.blueColor());
        this.drawChrome(graphics, mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The first call converts anchored config values into pixels; later calls only clamp, which
     * pulls panels back on screen if the screen shrinks.
     */
    private void initPositionsIfNeeded() {
        if (this.initialized) {
            this.clampAll();
            return;
        }
        float teamScale = this.teamScale();
        float topScale = this.topScale();
        int topW = this.topWidth(topScale);
        int topH = this.topHeight();
        int teamW = Math.round(this.config.panelWidth() * teamScale);
        int teamH = this.teamHeight(teamScale);
        this.topX = resolveCenteredX(this.f_96543_, topW, this.config.topX());
        this.topY = clampInt(this.config.topY(), 0, Math.max(0, this.f_96544_ - topH));
        this.redX = resolveX(this.f_96543_, teamW, this.config.redX());
        // Team Y is resolved against a fixed 120 units, not the full preview height, matching
        // saveLayout. Example at scale 1, height 480, redY -10: 480 - 120 - 10 = 350, but with
        // rowHeight 40 the preview is 188 tall, so clampAll below lowers it to 480 - 188 = 292.
        this.redY = resolveY(this.f_96544_, Math.round(120 * teamScale), this.config.redY());
        this.blueX = resolveX(this.f_96543_, teamW, this.config.blueX());
        this.blueY = resolveY(this.f_96544_, Math.round(120 * teamScale), this.config.blueY());
        this.clampAll();
        this.initialized = true;
    }

    /**
     * Keeps every preview fully inside the screen; if a panel is larger than the screen the upper
     * bound collapses to 0 and the panel sits at the left or top edge.
     */
    private void clampAll() {
        float teamScale = this.teamScale();
        float topScale = this.topScale();
        int topW = this.topWidth(topScale);
        int teamW = Math.round(this.config.panelWidth() * teamScale);
        this.topX = clampInt(this.topX, 0, Math.max(0, this.f_96543_ - topW));
        this.topY = clampInt(this.topY, 0, Math.max(0, this.f_96544_ - this.topHeight()));
        this.redX = clampInt(this.redX, 0, Math.max(0, this.f_96543_ - teamW));
        this.redY = clampInt(this.redY, 0, Math.max(0, this.f_96544_ - this.teamHeight(teamScale)));
        this.blueX = clampInt(this.blueX, 0, Math.max(0, this.f_96543_ - teamW));
        this.blueY = clampInt(this.blueY, 0, Math.max(0, this.f_96544_ - this.teamHeight(teamScale)));
    }

    private void drawTopPreview(GuiGraphics graphics) {
        float topScale = this.topScale();
        int w = this.topWidth(topScale);
        int h = this.topHeight();
        this.fillPanel(graphics, this.topX, this.topY, w, h, Target.TOP);
        // Each colored side strip takes half of what is left after a 170-pixel center, never under
        // 86; e.g. w 400 gives (400 - 170) / 2 = 115.
        int sideW = Math.max(86, (w - 170) / 2);
        graphics.m_280509_(this.topX, this.topY, this.topX + sideW, this.topY + 26, withAlpha(this.config.redColor(), 0xBE));
        graphics.m_280509_(this.topX + w - sideW, this.topY, this.topX + w, this.topY + 26, withAlpha(this.config.blueColor(), 0xBE));
        graphics.m_280509_(this.topX + sideW, this.topY, this.topX + w - sideW, this.topY + h, 0xD0060A10);
        graphics.m_280056_(this.f_96547_, this.config.redDisplayName(), this.topX + 8, this.topY + 9, TEXT, false);
        // The right name is right-aligned by subtracting its measured text width plus an 8-pixel
        // margin.
        graphics.m_280056_(this.f_96547_, this.config.blueDisplayName(), this.topX + w - this.f_96547_.m_92895_(this.config.blueDisplayName()) - 8, this.topY + 9, TEXT, false);
        graphics.m_280137_(this.f_96547_, "15", this.topX + w / 2, this.topY + 18, TEXT);
        graphics.m_280137_(this.f_96547_, this.english() ? "Top Scoreboard" : "顶部比分牌", this.topX + w / 2, this.topY + 40, MUTED);
        // The hit box covers the whole panel, so a press anywhere on it starts a drag.
        this.items.add(new EditorItem(Target.TOP, this.topX, this.topY, w, h));
    }

    private void drawTeamPreview(GuiGraphics graphics, Target target, int x, int y, String name, int accent) {
        float scale = this.teamScale();
        int w = Math.round(this.config.panelWidth() * scale);
        int h = this.teamHeight(scale);
        this.fillPanel(graphics, x, y, w, h, target);
        graphics.m_280509_(x, y, x + 5, y + h, accent);
        graphics.m_280509_(x + 5, y, x + w, y + 24, 0x70202634);
        graphics.m_280056_(this.f_96547_, name, x + 14, y + 8, TEXT, false);
        // Sample rows are scaled but never below 24 pixels; the second row starts at 36 + rowH,
        // leaving a 4-pixel gap after the first row that starts at 32.
        int rowH = Math.max(24, Math.round(this.config.rowHeight() * scale));
        this.drawFakePlayer(graphics, x + 10, y + 32, w - 20, rowH, accent, this.english() ? "Player A" : "玩家 A");
        this.drawFakePlayer(graphics, x + 10, y + 36 + rowH, w - 20, rowH, accent, this.english() ? "Player B" : "玩家 B");
        this.items.add(new EditorItem(target, x, y, w, h));
    }

    private void drawFakePlayer(GuiGraphics graphics, int x, int y, int w, int h, int accent, String name) {
        graphics.m_280509_(x, y, x + w, y + h, PANEL_LIGHT);
        graphics.m_280509_(x, y, x + 3, y + h, accent);
        // Avatar side is the row height minus 8, held between 14 and 20; e.g. a 24-pixel row gives
        // 16, a 40-pixel row gives 20.
        int avatar = Math.max(14, Math.min(20, h - 8));
        graphics.m_280509_(x + 8, y + 5, x + 8 + avatar, y + 5 + avatar, 0xFF6B7280);
        graphics.m_280056_(this.f_96547_, name, x + 14 + avatar, y + 8, TEXT, false);
        graphics.m_280509_(x + 14 + avatar, y + h - 10, x + w - 12, y + h - 6, 0xFF263241);
        // The green bar ends 34 pixels before the grey track does, so the sample bar shows as
        // partly filled.
        graphics.m_280509_(x + 14 + avatar, y + h - 10, x + w - 46, y + h - 6, GREEN);
    }

    /**
     * Dark fill plus a 1-pixel border built from four thin rectangles; the border is green only
     * for the selected target.
     */
    private void fillPanel(GuiGraphics graphics, int x, int y, int w, int h, Target target) {
        graphics.m_280509_(x, y, x + w, y + h, PANEL);
        int color = this.selectedTarget == target ? GREEN : STROKE;
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * The button rectangles drawn here must match those tested in the press handler: same x
     * helpers, y 14, height 26 and widths 92, 118 and 74.
     */
    private void drawChrome(GuiGraphics graphics, int mouseX, int mouseY) {
        int barH = 58;
        graphics.m_280509_(0, 0, this.f_96543_, barH, 0xDD06090F);
        String title = this.english() ? "DoggieCasterHud Layout Editor" : "DoggieCasterHud 可视化布局编辑";
        graphics.m_280056_(this.f_96547_, title, 16, 12, TEXT, false);
        graphics.m_280056_(this.f_96547_, this.helpText(), 16, 32, MUTED, false);
        this.drawButton(graphics, this.saveButtonX(), 14, 92, 26, this.english() ? "Save" : "保存", inside(mouseX, mouseY, this.saveButtonX(), 14, 92, 26));
        this.drawButton(graphics, this.doneButtonX(), 14, 118, 26, this.english() ? "Save & Back" : "保存并返回", inside(mouseX, mouseY, this.doneButtonX(), 14, 118, 26));
        this.drawButton(graphics, this.cancelButtonX(), 14, 74, 26, this.english() ? "Back" : "返回", inside(mouseX, mouseY, this.cancelButtonX(), 14, 74, 26));

        // items already holds this frame's three boxes at this point, so the hover label names the
        // topmost panel under the cursor.
        EditorItem hovered = this.itemAt(mouseX, mouseY);
        if (hovered != null) {
            graphics.m_280056_(this.f_96547_, hovered.target.label(this.english()), mouseX + 10, mouseY + 10, TEXT, false);
        }
    }

    /**
     * Shows the selected panel's label in the current language after the fixed instructions.
     */
    private String helpText() {
        String selected = this.selectedTarget == null ? "" : this.selectedTarget.label(this.english());
        if (this.english()) {
            return "Drag modules. Arrow keys nudge selected, Shift = x10. R reloads saved layout. Selected: " + selected;
        }
        return "拖动模块调整位置。方向键微调，按住 Shift 为 10 倍步进。R 重新载入已保存布局。当前：" + selected;
    }

    /**
     * A black frame around a face inset by 3 pixels, lighter while hovered, with the label
     * centered.
     */
    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String label, boolean hovered) {
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        graphics.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, hovered ? STROKE : 0xFF7C7C7C);
        graphics.m_280137_(this.f_96547_, label, x + w / 2, y + 9, TEXT);
    }

    /**
     * Only the left button (0) is handled here. Buttons are tested before panels, so a press on a
     * button never grabs a panel beneath it; a press on a panel selects it, starts the drag and
     * records the offset.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        if (inside(mouseX, mouseY, this.saveButtonX(), 14, 92, 26)) {
            this.saveLayout(false);
            return true;
        }
        if (inside(mouseX, mouseY, this.doneButtonX(), 14, 118, 26)) {
            this.saveLayout(true);
            return true;
        }
        if (inside(mouseX, mouseY, this.cancelButtonX(), 14, 74, 26)) {
            this.m_7379_();
            return true;
        }
        EditorItem item = this.itemAt(mouseX, mouseY);
        if (item != null) {
            this.activeTarget = item.target;
            this.selectedTarget = item.target;
            this.dragOffsetX = (int) Math.round(mouseX) - item.x;
            this.dragOffsetY = (int) Math.round(mouseY) - item.y;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Places the grabbed panel so the recorded offset stays under the cursor; e.g. offset 20 and
     * mouse x 300 put the panel at x 280 before clamping.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.activeTarget != null) {
            this.moveTarget(this.activeTarget, (int) Math.round(mouseX) - this.dragOffsetX, (int) Math.round(mouseY) - this.dragOffsetY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Any button release ends the drag while the selection stays.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        this.activeTarget = null;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * S saves without leaving; R re-reads the config and clears initialized, so the next frame
     * restores the saved layout and drops unsaved moves.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_S) {
            this.saveLayout(false);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_R) {
            this.config = CasterHudConfig.get();
            this.initialized = false;
            return true;
        }
        // The step is 10 pixels when m_96638_ is true and 1 otherwise, matching the help text's
        // Shift note.
        int step = this.m_96638_() ? 10 : 1;
        if (this.selectedTarget != null && keyCode == GLFW.GLFW_KEY_LEFT) {
            this.nudge(this.selectedTarget, -step, 0);
            return true;
        }
        if (this.selectedTarget != null && keyCode == GLFW.GLFW_KEY_RIGHT) {
            this.nudge(this.selectedTarget, step, 0);
            return true;
        }
        if (this.selectedTarget != null && keyCode == GLFW.GLFW_KEY_UP) {
            this.nudge(this.selectedTarget, 0, -step);
            return true;
        }
        if (this.selectedTarget != null && keyCode == GLFW.GLFW_KEY_DOWN) {
            this.nudge(this.selectedTarget, 0, step);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Leaving this way does not save; it reopens the layout page of the config screen, and unsaved
     * moves are lost.
     */
    @Override
    public void m_7379_() {
        CasterHudConfigScreen.openLayoutPage();
    }

    /**
     * Offsets the current pixel position and goes through moveTarget, so nudges are clamped
     * exactly like drags.
     */
    private void nudge(Target target, int dx, int dy) {
        int x = this.xOf(target) + dx;
        int y = this.yOf(target) + dy;
        this.moveTarget(target, x, y);
    }

    /**
     * The size comes from the last frame's hit box; before any frame has been drawn none exists
     * and 1×1 is assumed, so only the corner is kept on screen.
     */
    private void moveTarget(Target target, int x, int y) {
        EditorItem item = this.itemFor(target);
        int w = item == null ? 1 : item.w;
        int h = item == null ? 1 : item.h;
        int clampedX = clampInt(x, 0, Math.max(0, this.f_96543_ - w));
        int clampedY = clampInt(y, 0, Math.max(0, this.f_96544_ - h));
        switch (target) {
            case TOP -> {
                this.topX = clampedX;
                this.topY = clampedY;
            }
            case RED -> {
                this.redX = clampedX;
                this.redY = clampedY;
            }
            case BLUE -> {
                this.blueX = clampedX;
                this.blueY = clampedY;
            }
        }
    }

    /**
     * Starts from all of the stored config's properties, so every other setting is written back
     * unchanged, and replaces only the six position keys. On success the snapshot is refreshed
     * and, when asked, the layout page is reopened; on IOException the error text goes through
     * message and the editor stays open.
     */
    private void saveLayout(boolean closeAfterSave) {
        Properties properties = CasterHudConfig.get().toProperties();
        float teamScale = this.teamScale();
        int topW = this.topWidth(this.topScale());
        int teamW = Math.round(this.config.panelWidth() * teamScale);
        // topY is stored as pixels with no bottom anchor; only the top scoreboard may be saved as
        // centered, the team panels pass false.
        properties.setProperty("topX", Integer.toString(this.toConfigX(this.topX, topW, true)));
        properties.setProperty("topY", Integer.toString(this.topY));
        properties.setProperty("redX", Integer.toString(this.toConfigX(this.redX, teamW, false)));
        // Bottom-anchored Y is saved against the fixed 120-unit height that the HUD and
        // initPositionsIfNeeded resolve it against, not the preview's full height.
        properties.setProperty("redY", Integer.toString(this.toConfigY(this.redY, Math.round(120 * teamScale))));
        properties.setProperty("blueX", Integer.toString(this.toConfigX(this.blueX, teamW, false)));
        properties.setProperty("blueY", Integer.toString(this.toConfigY(this.blueY, Math.round(120 * teamScale))));
        try {
            CasterHudConfig.save(properties);
            this.config = CasterHudConfig.get();
            this.message(this.english() ? "Layout saved" : "布局已保存");
            if (closeAfterSave) {
                CasterHudConfigScreen.openLayoutPage();
            }
        } catch (IOException exception) {
            this.message((this.english() ? "Save failed: " : "保存失败：") + exception.getMessage());
        }
    }

    // Config X: 0 means centered (when allowed), negative values anchor to the right edge.
    private int toConfigX(int x, int w, boolean allowCenter) {
        // Example with width 800 and w 200: centered is 300, so x 298 with centering allowed saves
        // 0, while x 550 lies past 400 and saves 550 - 600 = -50, which resolveX turns back into
        // 800 - 200 - 50 = 550.
        int centered = Math.round((this.f_96543_ - w) / 2.0f);
        if (allowCenter && Math.abs(x - centered) <= 4) {
            return 0;
        }
        if (x > this.f_96543_ / 2) {
            // A panel flush with the right edge would give 0, which reads back as left or
            // centered, so the result is capped at -1.
            return Math.min(-1, x - Math.max(0, this.f_96543_ - w));
        }
        return x;
    }

    // Config Y: negative values anchor to the bottom edge.
    private int toConfigY(int y, int h) {
        // Panels whose top lies below 65% of the height are saved bottom-anchored; e.g. height
        // 480, h 120, y 350: 350 exceeds 312, so -10 is saved and resolveY restores 480 - 120 - 10
        // = 350.
        if (y > Math.round(this.f_96544_ * 0.65f)) {
            return Math.min(-1, y - Math.max(0, this.f_96544_ - h));
        }
        return y;
    }

    /**
     * Returns null when the point is over no box; edges count as inside.
     */
    private EditorItem itemAt(double mouseX, double mouseY) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            EditorItem item = this.items.get(i);
            if (inside(mouseX, mouseY, item.x, item.y, item.w, item.h)) {
                return item;
            }
        }
        return null;
    }

    /**
     * First box for the target from the last drawn frame, or null before any frame has been drawn.
     */
    private EditorItem itemFor(Target target) {
        for (EditorItem item : this.items) {
            if (item.target == target) {
                return item;
            }
        }
        return null;
    }

    private int xOf(Target target) {
        return switch (target) {
            case TOP -> this.topX;
            case RED -> this.redX;
            case BLUE -> this.blueX;
        };
    }

    private int yOf(Target target) {
        return switch (target) {
            case TOP -> this.topY;
            case RED -> this.redY;
            case BLUE -> this.blueY;
        };
    }

    /**
     * Buttons are placed from the right edge; Math.max keeps each at x 16 or more on narrow
     * screens.
     */
    private int saveButtonX() {
        return Math.max(16, this.f_96543_ - 304);
    }

    private int doneButtonX() {
        return Math.max(16, this.f_96543_ - 204);
    }

    private int cancelButtonX() {
        return Math.max(16, this.f_96543_ - 82);
    }

    private boolean english() {
        // Any language value starting with "en", case-insensitively, selects the English strings;
        // anything else, or no snapshot yet, selects the Chinese ones.
        return this.config != null && this.config.language().toLowerCase(Locale.ROOT).startsWith("en");
    }

    /**
     * Never below 0.25, however small the configured scale or the compensation.
     */
    private float teamScale() {
        return Math.max(0.25f, this.config.scale() * this.guiScaleCompensation());
    }

    private float topScale() {
        return Math.max(0.25f, this.config.topScale() * this.guiScaleCompensation());
    }

    /**
     * With autoGuiScale on, GUI scales above 3 shrink the previews so their on-screen size matches
     * scale 3; e.g. GUI scale 4 gives 3 / 4 = 0.75, while scale 2 gives 1, since the factor never
     * exceeds 1.
     */
    private float guiScaleCompensation() {
        if (!this.config.autoGuiScale()) {
            return 1.0f;
        }
        double guiScale = Minecraft.m_91087_().m_91268_().m_85449_();
        return Math.min(1.0f, 3.0f / Math.max(1.0f, (float) guiScale));
    }

    private int topWidth(float scale) {
        // Unscaled width is 45% of the screen width in scaled units, held between 360 and 620,
        // then scaled back; e.g. width 1000 at scale 1 gives 450, width 600 gives the 360 floor.
        return Math.round(Math.max(360.0f, Math.min(620.0f, this.f_96543_ * 0.45f / scale)) * scale);
    }

    private int topHeight() {
        return Math.round(94.0f * this.topScale());
    }

    private int teamHeight(float scale) {
        // 28 units of header, each row at least 76 units, and 8 of padding, all scaled; with
        // rowHeight 40 and scale 1 that is 28 + 152 + 8 = 188.
        return Math.round((28 + PREVIEW_ROWS * Math.max(76, this.config.rowHeight()) + 8) * scale);
    }

    /**
     * Non-negative values are pixels from the left; negative ones are offsets from the right edge,
     * and the result is clamped onto the screen.
     */
    private static int resolveX(int guiWidth, int panelWidth, int configured) {
        int maxX = Math.max(0, guiWidth - panelWidth);
        int x = configured < 0 ? guiWidth - panelWidth + configured : configured;
        return clampInt(x, 0, maxX);
    }

    /**
     * Like resolveX, except that 0 means centered instead of the left edge.
     */
    private static int resolveCenteredX(int guiWidth, int panelWidth, int configured) {
        int maxX = Math.max(0, guiWidth - panelWidth);
        int x = configured == 0 ? Math.round((guiWidth - panelWidth) / 2.0f)
                : configured < 0 ? guiWidth - panelWidth + configured : configured;
        return clampInt(x, 0, maxX);
    }

    /**
     * Non-negative values are pixels from the top; negative ones are offsets from the bottom edge,
     * then clamped.
     */
    private static int resolveY(int guiHeight, int height, int configured) {
        int maxY = Math.max(0, guiHeight - height);
        int y = configured < 0 ? guiHeight - height + configured : configured;
        return clampInt(y, 0, maxY);
    }

    /**
     * Edges are inclusive on both sides, so a box of width w accepts w + 1 pixel positions.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the color's RGB and replaces its top byte with alpha clamped to 0 to 255; e.g.
        // 0xBE gives a partly transparent strip of the team color.
        return (color & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha)) & 0xFF) << 24);
    }

    private void message(String text) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Feedback goes to the chat only while f_91074_ is set; otherwise the text is dropped.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(text), false);
        }
    }

    /**
     * Screen-pixel hit box of one preview, as drawn in the current frame.
     */
    private record EditorItem(Target target, int x, int y, int w, int h) {
    }

    private enum Target {
        TOP,
        RED,
        BLUE;

        private String label(boolean english) {
            return switch (this) {
                case TOP -> english ? "Top Scoreboard" : "顶部比分牌";
                case RED -> english ? "Team 1 Panel" : "队伍1面板";
                case BLUE -> english ? "Team 2 Panel" : "队伍2面板";
            };
        }
    }
}
