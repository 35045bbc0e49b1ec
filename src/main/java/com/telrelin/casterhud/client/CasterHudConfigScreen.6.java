package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.scores.Objective;

public final class CasterHudConfigScreen extends Screen {
    private final Page page;
    private final List<UiButton> buttons = new ArrayList<>();
    private final List<TextField> fields = new ArrayList<>();
    private final List<TallTextField> tallFields = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();
    private final List<ScoreRow> scores = new ArrayList<>();
    private final List<ScorePoolRuleRow> scorePoolRows = new ArrayList<>();
    private int scroll;
    private int hScroll;
    private boolean draggingHScroll;
    private ConfirmDialog confirmDialog;
    private boolean queryOpen;
    private int queryScroll;
    private EditBox addScoreLabel;
    private EditBox addScoreObjective;
    private EditBox addScoreCriteria;
    private final List<String> diagnostics = new ArrayList<>();

    private void drawObjectiveQuery(GuiGraphics graphics, int mouseX, int mouseY) {
        // The panel is capped at 700 by 430 but always leaves a 40-pixel margin on each side. On a
        // 500-wide screen, w = 420 and x = 40.
        int w = Math.min(700, this.f_96543_ - 80);
        int h = Math.min(430, this.f_96544_ - 80);
        int x = (this.f_96543_ - w) / 2;
        int y = (this.f_96544_ - h) / 2;
        graphics.m_280168_().m_85836_();
        // The overlay is pushed to z 560 and the confirm dialog to z 600, so a confirmation always
        // draws above the lookup overlay. Pop must pair with this push.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 560.0F);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE6000000);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        graphics.m_280056_(this.f_96547_, t("参数名称查询", "Objective Lookup"), x + 18, y + 16, 0xFFECECEC, false);
        drawMiniButton(graphics, x + w - 54, y + 10, 38, 22, "X", 0xFFECECEC, true);
        int rowY = y + 52 - this.queryScroll;
        for (Objective objective : objectives()) {
            // Only rows whose top lies inside the panel body are drawn; the rest are still stepped
            // over so that later rows keep their offset.
            if (rowY >= y + 46 && rowY <= y + h - 42) {
                graphics.m_280509_(x + 16, rowY, x + w - 16, rowY + 42, 0xB3090D14);
                graphics.m_280056_(this.f_96547_, objective.m_83320_(), x + 28, rowY + 8, 0xFFECECEC, false);
                graphics.m_280056_(this.f_96547_, explainObjective(objective), x + 28, rowY + 25, 0xFFB8C1CC, false);
                drawMiniButton(graphics, x + w - 92, rowY + 10, 64, 22, t("填入", "Fill"), 0xFF63D471, true);
            }
            rowY += 48;
        }
        graphics.m_280168_().m_85849_();
    }

    private void drawConfirm(GuiGraphics graphics, int mouseX, int mouseY) {
        int w = Math.min(640, this.f_96543_ - 80);
        int h = Math.min(310, this.f_96544_ - 80);
        int x = (this.f_96543_ - w) / 2;
        int y = (this.f_96544_ - h) / 2;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 600.0F);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE6000000);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        graphics.m_280056_(this.f_96547_, confirmDialog.title, x + 18, y + 16, 0xFFECECEC, false);
        int lineY = y + 48;
        // With no commands, an empty note is replaced by the default text saying nothing is sent
        // to the server. drawWrapped returns the next free y, and 4 pixels are added as a gap.
        if (confirmDialog.commands.isEmpty()) {
            String note = confirmDialog.note.isBlank()
                    ? t("该操作只更新 DoggieCasterHud 配置，不发送服务器命令。",
                    "This only updates DoggieCasterHud config and sends no server command.")
                    : confirmDialog.note;
            lineY = drawWrapped(graphics, note, x + 18, lineY, w - 36, 0xFFB8C1CC) + 4;
        } else {
            for (String command : confirmDialog.commands) {
                graphics.m_280056_(this.f_96547_, "/" + command, x + 18, lineY, 0xFFECECEC, false);
                lineY += 16;
            }
        }
        graphics.m_280056_(this.f_96547_, t("需要 OP 权限的命令会直接发送到服务器，请确认无误。",
                "OP commands are sent directly to the server. Review them carefully."), x + 18, y + h - 66, 0xFFB8C1CC, false);
        drawMiniButton(graphics, x + w - 190, y + h - 36, 78, 24, t("取消", "Cancel"), 0xFF707A87, true);
        drawMiniButton(graphics, x + w - 98, y + h - 36, 78, 24, t("确认执行", "Execute"), 0xFF63D471, true);
        graphics.m_280168_().m_85849_();
    }

    private void drawStat(GuiGraphics graphics, int x, int y, int w, String label, String value) {
        drawCard(graphics, x, y, w, 64);
        graphics.m_280056_(this.f_96547_, label, x + 12, y + 12, 0xFFB8C1CC, false);
        graphics.m_280056_(this.f_96547_, value, x + 12, y + 36, 0xFFECECEC, false);
    }

    private void drawDiagnostics(GuiGraphics graphics, int x, int y, int w, int h) {
        drawCard(graphics, x, y, w, h);
        graphics.m_280056_(this.f_96547_, t("配置检查结果", "Config Check Results"), x + 150, y + 14, 0xFFECECEC, false);
        int lineY = y + 50;
        List<String> lines = this.diagnostics.isEmpty()
                ? List.of(t("点击左上角按钮检查队伍、计分板和 OBS 配置。",
                "Click the button above to check teams, scoreboards, and OBS settings."))
                : this.diagnostics;
        for (String line : lines) {
            // Drawing stops before a line would cross the card's bottom edge, so long results are
            // cut off rather than overflowing.
            if (lineY > y + h - 18) {
                break;
            }
            graphics.m_280056_(this.f_96547_, trim(line, w - 28), x + 14, lineY, 0xFFB8C1CC, false);
            lineY += 18;
        }
    }

    private void drawCard(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, 0xB3090D14);
        // A lighter 1-pixel top edge and a darker 1-pixel bottom edge give the card its bevel.
        graphics.m_280509_(x, y, x + w, y + 1, 0xFF4B5563);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0xFF111827);
    }

    private void drawModule(GuiGraphics graphics, int x, int y, int w, int h, String title, String desc) {
        drawCard(graphics, x, y, w, h);
        graphics.m_280056_(this.f_96547_, title, x + 24, y + 12, 0xFFECECEC, false);
        if (!desc.isBlank()) {
            // The wrap width never drops below 80, even on very narrow modules.
            drawWrapped(graphics, desc, x + 24, y + 34, Math.max(80, w - 48), 0xFFB8C1CC);
        }
    }

    private void drawMcButton(GuiGraphics graphics, int x, int y, int w, int h, String label, boolean active, boolean selected, boolean hover) {
        // Colour precedence is selected first, then hover on an active button, then active, then
        // inactive. Hover has no effect on an inactive button.
        int top = selected ? 0xFF5B78B8 : (hover && active ? 0xFFB5B5B5 : (active ? 0xFF979797 : 0xFF555555));
        int bottom = selected ? 0xFF264C9A : (hover && active ? 0xFF777777 : (active ? 0xFF656565 : 0xFF3A3A3A));
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        // The face is split at h / 2 into a lighter top half and a darker bottom half, inside a
        // 2-pixel black border.
        graphics.m_280509_(x + 2, y + 2, x + w - 2, y + h / 2, top);
        graphics.m_280509_(x + 2, y + h / 2, x + w - 2, y + h - 2, bottom);
        graphics.m_280137_(this.f_96547_, trim(label, w - 10), x + w / 2, y + (h - 8) / 2, active || selected ? 0xFFFFFFFF : 0xFFAAAAAA);
    }

    private void drawMiniButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color, boolean active) {
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        graphics.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, active ? 0xFF777777 : 0xFF444444);
        graphics.m_280137_(this.f_96547_, trim(label, w - 8), x + w / 2, y + (h - 8) / 2, active ? color : 0xFF707A87);
    }

    private void drawCheck(GuiGraphics graphics, int x, int y, boolean value) {
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFF05070C);
        graphics.m_280509_(x + 1, y + 1, x + 15, y + 15, value ? 0xFF315C38 : 0xFF2F3540);
        if (value) {
            graphics.m_280137_(this.f_96547_, "√", x + 8, y + 4, 0xFF63D471);
        }
    }

    private void drawScrollbar(GuiGraphics graphics) {
        int contentHeight = contentBottom() - contentY();
        int maxScroll = maxScroll();
        if (maxScroll <= 0) {
            return;
        }
        int x = panelX() + panelW() - 28;
        int y = contentY();
        graphics.m_280509_(x, y, x + 4, y + contentHeight, 0x66000000);
        // The handle is sized by the share of content that is visible, with a floor of 30. With
        // 300 visible and maxScroll 300, the handle is 300 * 300 / 600 = 150.
        int handleH = Math.max(30, contentHeight * contentHeight / Math.max(contentHeight + maxScroll, 1));
        // The handle's top moves in proportion to scroll / maxScroll. maxScroll is known to be
        // positive here, so the division is safe.
        int handleY = y + Math.round((contentHeight - handleH) * ((float) this.scroll / maxScroll));
        graphics.m_280509_(x - 1, handleY, x + 5, handleY + handleH, 0xFFB8C1CC);
    }

    private void drawHorizontalScrollbar(GuiGraphics graphics) {
        int max = maxHorizontalScroll();
        if (max <= 0) {
            return;
        }
        int x = contentX();
        int y = horizontalScrollbarY();
        int trackW = Math.max(40, contentW() - 36);
        graphics.m_280509_(x, y, x + trackW, y + 4, 0x66000000);
        // The handle width is trackW scaled by the visible-to-layout width ratio, with a floor of
        // 42. With contentW 536 (track 500) and layout 1000, it is 500 * 536 / 1000 = 268.
        int handleW = Math.max(42, trackW * contentW() / Math.max(contentLayoutW(), 1));
        int handleX = x + Math.round((trackW - handleW) * ((float) this.hScroll / max));
        graphics.m_280509_(handleX, y - 1, handleX + handleW, y + 5, 0xFFB8C1CC);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the confirm dialog is open it swallows every click, so nothing underneath can
        // change. These hit boxes must match the button rectangles drawn in drawConfirm.
        if (confirmDialog != null) {
            int w = Math.min(640, this.f_96543_ - 80);
            int h = Math.min(310, this.f_96544_ - 80);
            int x = (this.f_96543_ - w) / 2;
            int y = (this.f_96544_ - h) / 2;
            if (inside(mouseX, mouseY, x + w - 190, y + h - 36, 78, 24)) {
                confirmDialog = null;
                return true;
            }
            if (inside(mouseX, mouseY, x + w - 98, y + h - 36, 78, 24)) {
                runConfirm();
                return true;
            }
            return true;
        }
        // The lookup overlay also swallows all clicks. Its size, row step and visible band must
        // stay in step with drawObjectiveQuery, or a click on Fill would pick the wrong objective.
        if (queryOpen) {
            int w = Math.min(700, this.f_96543_ - 80);
            int h = Math.min(430, this.f_96544_ - 80);
            int x = (this.f_96543_ - w) / 2;
            int y = (this.f_96544_ - h) / 2;
            if (inside(mouseX, mouseY, x + w - 54, y + 10, 38, 22)) {
                queryOpen = false;
                return true;
            }
            int rowY = y + 52 - queryScroll;
            for (Objective objective : objectives()) {
                // only rows that are actually drawn can be clicked
                if (rowY >= y + 46 && rowY <= y + h - 42
                        && inside(mouseX, mouseY, x + w - 92, rowY + 10, 64, 22)) {
                    fillObjective(objective.m_83320_());
                    queryOpen = false;
                    return true;
                }
                rowY += 48;
            }
            return true;
        }
        if (clickSuggestion(mouseX, mouseY)) {
            return true;
        }
        // The grab strip reaches 4 pixels above the 4-pixel track and is 12 tall, which makes the
        // thin bar easier to hit.
        if (maxHorizontalScroll() > 0 && inside(mouseX, mouseY, contentX(), horizontalScrollbarY() - 4, Math.max(40, contentW() - 36), 12)) {
            draggingHScroll = true;
            updateHorizontalScrollFromMouse(mouseX);
            updateWidgetPositions();
            return true;
        }
        for (UiButton uiButton : this.buttons) {
            int y = uiButton.y(this.scroll);
            int x = uiButton.x(this.hScroll);
            // Scrollable buttons are clickable only inside the visible content area. Fixed buttons
            // ignore scrolling and visibility.
            if (uiButton.active && (!uiButton.scrollable || visibleContent(y, uiButton.height)) && inside(mouseX, mouseY, x, y, uiButton.width, uiButton.height)) {
                uiButton.action.run();
                return true;
            }
        }
        for (Toggle toggle : this.toggles) {
            int y = toggle.baseY - this.scroll;
            int x = toggle.x - this.hScroll;
            // A toggle reacts only to its switch area, which starts 180 pixels to the right of its
            // label.
            if (visibleContent(y, 28) && inside(mouseX, mouseY, x + 180, y, 70, 24)) {
                toggle.value = !toggle.value;
                return true;
            }
        }
        for (ScoreRow row : this.scores) {
            int y = row.baseY - this.scroll;
            int x = contentX() + 24 - this.hScroll;
            ScoreLayout layout = scoreLayout(x, contentLayoutW() - 48);
            if (!visibleContent(y, 32)) {
                continue;
            }
            if (inside(mouseX, mouseY, layout.cardX, y + 3, 16, 16)) {
                // The limit of 3 is only checked when a card is being switched on. Switching one
                // off is always allowed.
                if (!row.playerCard && playerCardScoreCount() >= 3) {
                    message(t("玩家卡片最多同时显示 3 个分数项目", "Player cards can show at most 3 score items"));
                    return true;
                }
                row.playerCard = !row.playerCard;
                return true;
            }
            if (inside(mouseX, mouseY, layout.topX, y + 3, 16, 16)) {
                row.topBar = !row.topBar;
                return true;
            }
            if (inside(mouseX, mouseY, layout.obsX, y + 3, 16, 16)) {
                row.obs = !row.obs;
                return true;
            }
            if (inside(mouseX, mouseY, layout.deleteX, y, 54, 22)) {
                confirmDeleteScore(row);
                return true;
            }
        }
        if (this.page == Page.SCORE_POOL) {
            int x = contentX() + 24 - this.hScroll;
            int w = contentLayoutW() - 48;
            int deleteX = x + w - 84;
            // The enabled checkbox sits at a fixed 800 pixels from the row start and does not
            // scale with the layout width.
            int enabledX = x + 800;
            for (ScorePoolRuleRow row : this.scorePoolRows) {
                int y = row.baseY - this.scroll;
                if (!visibleContent(y, 28)) {
                    continue;
                }
                if (inside(mouseX, mouseY, enabledX, y, 16, 16)) {
                    // The rule is immutable, so enabling or disabling it builds a copy with every
                    // other field carried over.
                    row.rule = new CasterHudConfig.ScorePoolRule(row.rule.label(), row.rule.event(), row.rule.condition(), row.rule.target(), row.rule.amount(), !row.rule.enabled());
                    return true;
                }
                if (inside(mouseX, mouseY, deleteX, y - 2, 54, 22)) {
                    // The loop returns right after removing the row, so the list is never iterated
                    // after it was changed. Reindexing keeps the row indices contiguous.
                    this.scorePoolRows.remove(row);
                    reindexScorePoolRows();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 258 is GLFW's Tab key. Tab fills in the first suggestion when there is one and is
        // otherwise passed on unchanged.
        if (keyCode == 258 && applyFirstSuggestion()) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingHScroll) {
            updateHorizontalScrollFromMouse(mouseX);
            updateWidgetPositions();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingHScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.confirmDialog != null) {
            return true;
        }
        if (this.queryOpen) {
            // The lookup scroll is kept separate from the page scroll, so scrolling the overlay
            // never moves the page behind it.
            this.queryScroll = Math.max(0, this.queryScroll - (int) (delta * 24));
            return true;
        }
        // Each wheel notch moves 24 pixels, clamped to [0, maxScroll()]. Widgets are moved at once
        // so the text boxes follow the scrolled drawing.
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - (int) (delta * 24)));
        updateWidgetPositions();
        return true;
    }

    private void updateWidgetPositions() {
        boolean blocked = this.confirmDialog != null || this.queryOpen;
        // hScroll is clamped again here because the layout width can shrink after it was set.
        this.hScroll = Math.max(0, Math.min(maxHorizontalScroll(), this.hScroll));
        for (TextField field : this.fields) {
            int y = field.baseY - this.scroll;
            field.box.m_252865_(field.baseX - this.hScroll);
            field.box.m_253211_(y);
            boolean visible = visibleContent(y, field.height);
            // The first flag follows visibility alone. The second also needs no overlay to be open
            // and the field to be editable, so a hidden box or one under a dialog takes no input.
            field.box.f_93624_ = visible;
            field.box.f_93623_ = !blocked && visible && field.editable;
        }
        for (TallTextField field : this.tallFields) {
            int y = field.baseY - this.scroll;
            field.box.m_252865_(field.baseX - this.hScroll);
            field.box.m_253211_(y);
            boolean visible = visibleContent(y, field.height);
            field.box.f_93624_ = visible;
            field.box.f_93623_ = !blocked && visible && field.editable;
        }
        for (ScoreRow row : this.scores) {
            int y = row.baseY - this.scroll;
            row.labelBox.m_252865_(row.labelX - this.hScroll);
            row.objectiveBox.m_252865_(row.objectiveX - this.hScroll);
            row.criteriaBox.m_252865_(row.criteriaX - this.hScroll);
            row.labelBox.m_253211_(y);
            row.objectiveBox.m_253211_(y);
            row.criteriaBox.m_253211_(y);
            boolean visible = visibleContent(y, 20);
            row.labelBox.f_93624_ = visible;
            row.objectiveBox.f_93624_ = visible;
            row.criteriaBox.f_93624_ = visible;
            row.labelBox.f_93623_ = !blocked && visible;
            row.objectiveBox.f_93623_ = !blocked && visible;
            row.criteriaBox.f_93623_ = !blocked && visible;
        }
    }

    /**
     * This counts the current row states, which is what keeps the player-card limit of 3 enforced.
     */
    private int playerCardScoreCount() {
        int count = 0;
        for (ScoreRow row : this.scores) {
            if (row.playerCard) {
                count++;
            }
        }
        return count;
    }

    private void confirmAddScore() {
        String label = addScoreLabel == null ? "" : addScoreLabel.m_94155_().trim();
        String objective = addScoreObjective == null ? "" : addScoreObjective.m_94155_().trim();
        String criteria = addScoreCriteria == null ? "" : addScoreCriteria.m_94155_().trim();
        if (objective.isEmpty()) {
            message(t("分数项目不能为空", "Score objective cannot be empty"));
            return;
        }
        if (criteria.isEmpty()) {
            // A blank criteria field falls back to criteriaFor, and a blank label falls back to
            // the objective name.
            criteria = criteriaFor(objective);
        }
        if (label.isEmpty()) {
            label = objective;
        }
        // These effectively final copies are needed because the lambda cannot capture label and
        // criteria, which are reassigned above.
        String finalLabel = label;
        String finalObjective = objective;
        String finalCriteria = criteria;
        List<String> commands = new ArrayList<>();
        // an existing objective is recreated so the new criteria take effect
        if (objectiveExists(objective)) {
            commands.add("scoreboard objectives remove " + objective);
        }
        commands.add("scoreboard objectives add " + objective + " " + criteria);
        confirmCommands(t("添加分数项目", "Add Score Objective"), commands, () -> {
            // The config is changed only in the confirm callback, so cancelling leaves both the
            // server and the config untouched.
            upsertScore(finalObjective, finalLabel, finalCriteria);
            message(t("已添加分数项目：", "Added score objective: ") + finalObjective);
        });
    }

    private void confirmClearScoreValues() {
        List<String> commands = new ArrayList<>();
        for (CasterHudConfig.ScoreColumn column : readScoreRows()) {
            // Blank objectives are skipped. If none remain, the command list is empty and the
            // dialog shows the config-only note.
            if (!column.objective().isBlank()) {
                commands.add("scoreboard players reset * " + column.objective());
            }
        }
        confirmCommands(t("一键清空目前所有积分", "Clear All Score Values"), commands,
                () -> message(t("已发送清空积分命令", "Clear score commands sent")));
    }

    /**
     * Each page carries both Chinese and English labels, and label picks one by the language flag.
     */
    private enum Page {
        INTRO("模组介绍", "About"),
        INFO("信息总览", "Overview"),
        TEAMS("队伍设置", "Teams"),
        SCORES("分数配置", "Scores"),
        SCORE_POOL("积分池", "Score Pool"),
        GLOBAL("全局配置", "Global"),
        LAYOUT("界面配置", "Layout"),
        MARKERS("队友标记", "Markers"),
        EXTRA("拓展设置", "Advanced");

        private final String zh;
        private final String en;

        Page(String zh, String en) {
            this.zh = zh;
            this.en = en;
        }

        private String label(boolean english) {
            return english ? en : zh;
        }
    }

    /**
     * The index and baseY of each row are layout values that reindexScorePoolRows rewrites after a
     * removal.
     */
    private static final class ScorePoolRuleRow {
        private int index;
        private CasterHudConfig.ScorePoolRule rule;
        private int baseY;

        private ScorePoolRuleRow(int index, CasterHudConfig.ScorePoolRule rule, int baseY) {
            this.index = index;
            this.rule = rule;
            this.baseY = baseY;
        }
    }

    /**
     * The x and baseY fields are unscrolled layout coordinates. The accessors subtract scroll only
     * for scrollable buttons.
     */
    private record UiButton(Supplier<String> labelSupplier, int x, int baseY, int width, int height, boolean scrollable, boolean active, Runnable action, boolean selected) {
        private String label() {
            return labelSupplier.get();
        }

        private int x(int hScroll) {
            return scrollable ? x - hScroll : x;
        }

        private int y(int scroll) {
            return scrollable ? baseY - scroll : baseY;
        }
    }

    private record TextField(String key, String label, EditBox box, int baseX, int baseY, int height, boolean editable, boolean stacked) {
    }

    private record TallTextField(String key, String label, MultiLineEditBox box, int baseX, int baseY, int height, boolean editable) {
    }

    private static final class Toggle {
        private final String key;
        private final String label;
        private final int x;
        private final int baseY;
        private boolean value;

        private Toggle(String key, String label, boolean value, int x, int baseY) {
            this.key = key;
            this.label = label;
            this.value = value;
            this.x = x;
            this.baseY = baseY;
        }
    }

    private record ScoreLayout(int labelX, int labelW, int objectiveX, int objectiveW, int criteriaX, int criteriaW, int cardX, int topX, int obsX, int deleteX, int rowRight) {
    }

    /**
     * The baseY and the three X values are unscrolled positions. updateWidgetPositions shifts the
     * boxes by the current scroll on every scroll or drag.
     */
    private static final class ScoreRow {
        private final int index;
        private final EditBox labelBox;
        private final EditBox objectiveBox;
        private final EditBox criteriaBox;
        private boolean playerCard;
        private boolean topBar;
        private boolean obs;
        private final int baseY;
        private final int labelX;
        private final int objectiveX;
        private final int criteriaX;

        private ScoreRow(int index, EditBox labelBox, EditBox objectiveBox, EditBox criteriaBox, boolean playerCard, boolean topBar, boolean obs, int baseY, int labelX, int objectiveX, int criteriaX) {
            this.index = index;
            this.labelBox = labelBox;
            this.objectiveBox = objectiveBox;
            this.criteriaBox = criteriaBox;
            this.playerCard = playerCard;
            this.topBar = topBar;
            this.obs = obs;
            this.baseY = baseY;
            this.labelX = labelX;
            this.objectiveX = objectiveX;
            this.criteriaX = criteriaX;
        }
    }
}
