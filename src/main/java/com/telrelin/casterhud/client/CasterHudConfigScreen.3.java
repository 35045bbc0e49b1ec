package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CasterHudConfigScreen extends Screen {
    private final Page page;
    private final List<UiButton> buttons = new ArrayList<>();
    private final List<TextField> fields = new ArrayList<>();
    private final List<TallTextField> tallFields = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();
    private final List<ScoreRow> scores = new ArrayList<>();
    private int scroll;
    private int hScroll;
    private int maxContentY;
    private ConfirmDialog confirmDialog;
    private boolean queryOpen;

    /**
     * Scrollable buttons move with both scroll offsets; the others keep fixed screen coordinates.
     * The label is a supplier so dynamic buttons can change text without being rebuilt.
     */
    private record UiButton(Supplier<String> labelSupplier, int x, int baseY, int width,
                            int height, boolean scrollable, boolean active, Runnable action, boolean selected) {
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

    private record TextField(String key, String label, EditBox box, int baseX, int baseY,
                             int height, boolean editable, boolean stacked) {
    }

    private record TallTextField(String key, String label, MultiLineEditBox box, int baseX, int baseY,
                                 int height, boolean editable) {
    }

    private enum SuggestionKind {
        NONE, OBJECTIVE, CRITERIA, TEAM, HOLDER, POOL_EVENT,
        ENTITY_CONDITION, POOL_TARGET, COMMAND
    }

    /**
     * Only value can change after creation; position and key stay fixed.
     */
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

    private record ScoreLayout(int labelX, int labelW, int objectiveX, int objectiveW, int criteriaX, int criteriaW,
                               int cardX, int topX, int obsX, int deleteX, int rowRight) {
    }

    /**
     * Only the three display flags change after creation; the boxes and their positions are fixed
     * when the row is built.
     */
    private static final class ScoreRow {
        private final int index;
        private final EditBox labelBox;
        private final EditBox objectiveBox;
        private final EditBox criteriaBox;
        private final int baseY;
        private final int labelX;
        private final int objectiveX;
        private final int criteriaX;
        private boolean playerCard;
        private boolean topBar;
        private boolean obs;

        private ScoreRow(int index, EditBox labelBox, EditBox objectiveBox, EditBox criteriaBox,
                         boolean playerCard, boolean topBar, boolean obs, int baseY,
                         int labelX, int objectiveX, int criteriaX) {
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

    /**
     * Rows are stacked from the content origin with fixed vertical gaps; the language button
     * shares the port row's band, offset to the right.
     */
    private void buildExtra(CasterHudConfig.Snapshot config) {
        int x = contentX() + 24;
        int y = contentY() + 24;
        addToggle("enabled", t("启用 HUD", "Enable HUD"), config.enabled(), x, y);
        addToggle("obsEnabled", t("启用 OBS 网页", "Enable OBS page"), config.obsEnabled(), x, y + 38);
        addText("obsPort", t("OBS 端口", "OBS port"), Integer.toString(config.obsPort()), x, y + 88);
        addButton(t("语言：", "Language: ") + (en() ? "English" : "中文"), x + 180, y + 124, 140,
                26, true, true, this::toggleLanguage);
        addText("backgroundColor", t("背景颜色", "Background color"), hex(config.backgroundColor()), x,
                y + 174);
        addText("textColor", t("文字颜色", "Text color"), hex(config.textColor()), x, y + 212);
        addText("mutedColor", t("次要文字颜色", "Muted text color"), hex(config.mutedColor()),
                x, y + 250);
        // Marks the bottom of this page's content, 64 below the last text row.
        maxContentY = y + 314;
    }

    // Intentionally draws nothing.
    private void addLabelRow(int y, String label) {}

    /**
     * The box sits 80 to the right of x, leaving that space for the label. The entry gets an empty
     * key, so it is not tied to a named config value.
     */
    private EditBox addInlineBox(String label, String value, int x, int y, int width) {
        EditBox box = new EditBox(f_96547_, x + 80, y, width, 20, Component.m_237113_(label));
        box.m_94144_(value);
        box.m_94199_(128);
        box.m_94182_(false);
        m_142416_(box);
        fields.add(new TextField("", label, box, x + 80, y, 20, true, false));
        return box;
    }

    /**
     * The box sits 18 below y, under its label. Its width stays within the content area and is at
     * least min(72, width) when space allows.
     */
    private EditBox addStackedBox(String label, String value, int x, int y, int width) {
        int actualWidth = fitModuleWidth(x, width, Math.min(72, width));
        EditBox box = new EditBox(f_96547_, x, y + 18, actualWidth, 20, Component.m_237113_(label));
        box.m_94144_(value);
        box.m_94199_(1024);
        box.m_94182_(false);
        m_142416_(box);
        fields.add(new TextField("", label, box, x, y + 18, 20, true, true));
        return box;
    }

    /**
     * The box starts 210 to the right of x and is between 120 and 460 wide, limited by the content
     * edge.
     */
    private void addText(String key, String label, String value, int x, int y) {
        int boxX = x + 210;
        int w = fitModuleWidth(boxX, 460, 120);
        EditBox box = new EditBox(f_96547_, boxX, y, w, 20, Component.m_237113_(label));
        box.m_94144_(value);
        box.m_94199_(1024);
        box.m_94182_(false);
        m_142416_(box);
        fields.add(new TextField(key, label, box, boxX, y, 20, true, false));
        // Suggestions depend on the key, so the same helper serves plain and suggested fields.
        registerSuggestions(box, suggestionKindForKey(key));
    }

    private void addTallText(String key, String label, String value, int x, int y, int w, int h) {
        int boxX = x + 210;
        int actualW = fitModuleWidth(boxX, w, 180);
        MultiLineEditBox box = new MultiLineEditBox(f_96547_, boxX, y, actualW, h,
                Component.m_237113_(label), Component.m_237119_());
        box.m_240159_(value);
        box.m_239313_(4096);
        m_142416_(box);
        tallFields.add(new TallTextField(key, label, box, boxX, y, h, true));
        // Only the two round command lists get command suggestions.
        if ("roundStartCommands".equals(key) || "roundEndCommands".equals(key)) {
            registerTallSuggestions(box, SuggestionKind.COMMAND);
        }
    }

    /**
     * Returns a width that fits between x and a right limit 36 short of the content edge, never
     * below 24. The requested width is cut to the space left, and minimumWidth only applies up to
     * that space. Example: 300 left, requested 460 with minimum 120 gives 300; 50 left gives 50; x
     * past the limit gives 24.
     */
    private int fitModuleWidth(int x, int requestedWidth, int minimumWidth) {
        int maximumRight = contentX() + contentLayoutW() - 36;
        int available = Math.max(24, maximumRight - x);
        int minimum = Math.max(24, Math.min(minimumWidth, available));
        return Math.max(minimum, Math.min(requestedWidth, available));
    }

    /**
     * safeCount keeps the division defined for a count of zero or less. minimumWidth wins over
     * both preferredWidth and the space per button. Example: layout width 600, four buttons,
     * spacing 8: (600 - 48 - 24) / 4 = 132, so a preferred 100 gives 100.
     */
    private int compactButtonWidth(int count, int spacing, int minimumWidth, int preferredWidth) {
        int safeCount = Math.max(1, count);
        int available = Math.max(1, contentLayoutW() - 48 - spacing * (safeCount - 1));
        return Math.max(minimumWidth, Math.min(preferredWidth, available / safeCount));
    }

    private void addToggle(String key, String label, boolean value, int x, int y) {
        toggles.add(new Toggle(key, label, value, x, y));
    }

    /**
     * All rows share one layout computed from the current content width, so columns line up from
     * row to row.
     */
    private void addScoreRow(int index, CasterHudConfig.ScoreColumn column, int y) {
        int x = contentX() + 24;
        ScoreLayout layout = scoreLayout(x, contentLayoutW() - 48);
        EditBox label = new EditBox(f_96547_, layout.labelX(), y, layout.labelW(), 20,
                Component.m_237113_("显示名"));
        EditBox objective = new EditBox(f_96547_, layout.objectiveX(), y, layout.objectiveW(), 20,
                Component.m_237113_("分数项目"));
        EditBox criteria = new EditBox(f_96547_, layout.criteriaX(), y, layout.criteriaW(), 20,
                Component.m_237113_("统计类型"));
        label.m_94144_(column.label());
        objective.m_94144_(column.objective());
        criteria.m_94144_(column.criteria());
        label.m_94182_(false);
        objective.m_94182_(false);
        criteria.m_94182_(false);
        m_142416_(label);
        m_142416_(objective);
        m_142416_(criteria);
        // The label box gets no suggestions; only objective and criteria do.
        registerSuggestions(objective, SuggestionKind.OBJECTIVE);
        registerSuggestions(criteria, SuggestionKind.CRITERIA);
        scores.add(new ScoreRow(index, label, objective, criteria, column.playerCard(),
                column.topBar(), column.obs(), y, layout.labelX(), layout.objectiveX(), layout.criteriaX()));
    }

    /**
     * Columns are placed right to left from the delete button, and the text fields share what is
     * left. Example with x 0 and w 700: deleteX 634, obsX 562, topX 496, cardX 420, contentEnd
     * 392, fieldsW 384, label 107 at 8, objective 130 at 129, criteria 119 at 273.
     */
    private ScoreLayout scoreLayout(int x, int w) {
        int innerX = x + 8;
        // innerW is never below 360, so the row keeps that width even when w is smaller.
        int innerW = Math.max(360, w - 16);
        int deleteW = 54;
        int deleteX = innerX + innerW - deleteW - 4;
        int obsX = deleteX - 72;
        int topX = obsX - 66;
        int cardX = topX - 76;
        // The fields always get at least 260 pixels, even if that reaches under the toggle
        // columns.
        int contentEnd = Math.max(innerX + 260, cardX - 28);
        int fieldsW = Math.max(260, contentEnd - innerX);
        int labelW = Math.max(76, fieldsW * 28 / 100);
        int objectiveW = Math.max(92, fieldsW * 34 / 100);
        int objectiveX = innerX + labelW + 14;
        int criteriaX = objectiveX + objectiveW + 14;
        // Label and objective widths have floors, so criteria is sized from whatever remains and
        // is never under 96.
        int criteriaW = Math.max(96, contentEnd - criteriaX);
        return new ScoreLayout(innerX, labelW, objectiveX, objectiveW, criteriaX, criteriaW,
                cardX, topX, obsX, deleteX, innerX + innerW - 4);
    }

    private void addButton(String label, int x, int y, int w, int h, boolean scrollable, boolean active, Runnable action) {
        addButton(label, x, y, w, h, scrollable, active, action, false);
    }

    private void addButton(String label, int x, int y, int w, int h, boolean scrollable, boolean active, Runnable action, boolean selected) {
        buttons.add(new UiButton(() -> label, x, y, w, h, scrollable, active, action, selected));
    }

    private void addDynamicButton(Supplier<String> label, int x, int y, int w, int h, boolean scrollable, boolean active, Runnable action) {
        buttons.add(new UiButton(label, x, y, w, h, scrollable, active, action, false));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widget positions are refreshed first so this frame draws them at the current scroll
        // offsets.
        updateWidgetPositions();
        m_280273_(graphics);
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 1711276032);
        drawShell(graphics);
        // Buttons are drawn once outside the clipped area and once inside it, after the widgets,
        // so the second pass sits above the edit boxes.
        drawButtons(graphics, mouseX, mouseY, false);
        // Scrollable content is clipped to the content area.
        graphics.m_280588_(contentX() - 8, contentY(), contentX() + contentW() + 10, contentBottom());
        drawPage(graphics);
        drawInputs(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawSuggestions(graphics, mouseX, mouseY);
        drawButtons(graphics, mouseX, mouseY, true);
        graphics.m_280618_();
        // The query and confirm overlays are drawn after the clipped section so they cover the
        // whole screen and stay on top.
        if (queryOpen) {
            drawObjectiveQuery(graphics, mouseX, mouseY);
        }
        if (confirmDialog != null) {
            drawConfirm(graphics, mouseX, mouseY);
        }
    }

    private void drawShell(GuiGraphics graphics) {
        graphics.m_280509_(panelX(), panelY(), panelX() + panelW(), panelY() + panelH(), 285212672);
        graphics.m_280509_(panelX(), panelY(), panelX() + 150, panelY() + panelH(), -804910833);
        graphics.m_280056_(f_96547_, "DoggieCasterHud 0.136", panelX() + 16, panelY() + 18, -1250068, false);
        graphics.m_280056_(f_96547_, page.label(en()), contentX(), panelY() + 18, -1250068, false);
        drawScrollbar(graphics);
        drawHorizontalScrollbar(graphics);
    }

    private void drawPage(GuiGraphics graphics) {
        // Any other page draws no content here.
        switch (page) {
            case INTRO -> drawIntro(graphics);
            case INFO -> drawInfo(graphics);
            case TEAMS -> drawTeams(graphics);
            case SCORES -> drawScores(graphics);
            case SCORE_POOL -> drawScorePool(graphics);
            case GLOBAL -> drawGlobal(graphics);
            default -> {
            }
        }
    }

    private void drawIntro(GuiGraphics graphics) {
        // Every card is offset by both scroll values so it moves with the scrolled content.
        int x = contentX() + 24 - hScroll;
        int y = contentY() + 26 - scroll;
        int w = contentLayoutW() - 48;
        drawCard(graphics, x, y, w, 182);
        graphics.m_280056_(f_96547_, "DoggieCasterHud", x + 16, y + 18, -1250068, false);
        graphics.m_280056_(f_96547_, t("版本：0.136    Minecraft Forge 1.20.1", "Version: 0.136    Minecraft Forge 1.20.1"), x + 16, y + 42, -4668980, false);
        graphics.m_280056_(f_96547_, t("作者：示例作者（SampleAuthor） / CoAuthor", "Authors: 示例作者 (SampleAuthor) / CoAuthor"), x + 16, y + 76, -1250068, false);
        graphics.m_280056_(f_96547_, t("联系邮箱：contact@mail.example", "Contact: contact@mail.example"), x + 16, y + 98, -4668980, false);
        // drawWrapped returns the y below the wrapped text, which places the next paragraph. The
        // wrap width never drops below 80.
        int textY = drawWrapped(graphics, t("本模组用于 Minecraft PVP 比赛的解说 HUD、OBS 叠加层、队伍状态显示、队友标识、回合控制、积分池与计分板联动。",
                        "A Minecraft PVP caster toolkit for HUD overlays, OBS browser overlays, team panels, teammate markers, round control, score pools, and scoreboard integration."),
                x + 16, y + 130, Math.max(80, w - 34), -4668980);
        drawWrapped(graphics, t("本模组由示例作者（SampleAuthor）与 CoAuthor 共同创作。如果你有建议或希望它变得更好，欢迎联系上方邮箱。",
                        "Created by 示例作者 (SampleAuthor) and CoAuthor. Suggestions and improvement ideas are welcome through the contact email above."),
                x + 16, textY + 8, Math.max(80, w - 34), -4668980);
        // Each card starts 20 below the previous one's fixed height: 182 + 20 = 202.
        int flowY = y + 202;
        drawCard(graphics, x, flowY, w, 170);
        graphics.m_280056_(f_96547_, t("基础操作流程", "Basic Workflow"), x + 16, flowY + 16, -1250068, false);
        int lineY = drawWrapped(graphics, t("1. 在队伍设置中写入红蓝队与观察者队伍名称、颜色和出生点；使用快捷按钮创建或清理原版 team。",
                        "1. Configure red, blue, and observer teams, colors, and spawns; use quick actions to create or clean vanilla teams."),
                x + 16, flowY + 44, Math.max(80, w - 34), -4668980);
        lineY = drawWrapped(graphics, t("2. 在分数配置或积分池中创建计分板项目；需要任务书奖励时，让任务书执行积分池指令。",
                        "2. Create scoreboard objectives in Scores or Score Pool. Quest-book rewards can call score-pool commands."),
                x + 16, lineY + 6, Math.max(80, w - 34), -4668980);
        lineY = drawWrapped(graphics, t("3. 在全局配置选择比赛模式并同步到服务器，然后开始当前回合；OBS 使用信息页显示的浏览器地址。",
                        "3. Choose a match mode, sync to the server, then start the round. OBS uses the browser URL shown on the Info page."),
                x + 16, lineY + 6, Math.max(80, w - 34), -4668980);
        // 170 + 20 = 190 below the workflow card.
        int modeY = flowY + 190;
        drawCard(graphics, x, modeY, w, 198);
        graphics.m_280056_(f_96547_, t("比赛模式与积分池", "Modes And Score Pool"), x + 16, modeY + 16, -1250068, false);
        lineY = drawWrapped(graphics, t("歼灭战：本回合下方显示双方存活数，死亡复活后按当前规则进入旁观，单回合按存活判定，整局仍按胜利回合数判定。",
                        "Elimination: the top panel shows alive counts. Round results use survival; match results still use rounds won."),
                x + 16, modeY + 44, Math.max(80, w - 34), -4668980);
        lineY = drawWrapped(graphics, t("积分战：未启用积分池时沿用旧计分板聚合；启用积分池后，只把单回合胜负改为队伍积分池目标，整局胜利仍看胜利所需回合。",
                        "Score Race: without the pool it uses legacy objective sums. With the pool enabled, only round judging switches to the team pool target; match victory still uses rounds won."),
                x + 16, lineY + 6, Math.max(80, w - 34), -4668980);
        drawWrapped(graphics, t("任务书示例：/doggiecasterhud scorepool add_player @s 10 round；也可 reduce_player、set_player、add_team、reduce_team、set_team。",
                        "Quest example: /doggiecasterhud scorepool add_player @s 10 round. reduce_player, set_player, add_team, reduce_team, and set_team are also available."),
                x + 16, lineY + 6, Math.max(80, w - 34), -4668980);
        // 198 + 20 = 218 below the modes card.
        int buildY = modeY + 218;
        drawCard(graphics, x, buildY, w, 150);
        graphics.m_280056_(f_96547_, t("编辑版与玩家版", "Editor And Player Builds"), x + 16, buildY + 16, -1250068, false);
        lineY = drawWrapped(graphics, t("当前版本仍是编辑版：管理员可配置队伍、颜色、规则、积分池、服务器同步和可视化布局。后续玩家版应只保留 HUD、OBS 所需数据接收和必要的本地显示设置。",
                        "This build is still the editor build: admins can configure teams, colors, rules, score pools, server sync, and visual layout. A future player build should keep only HUD display, OBS data receiving, and essential local display options."),
                x + 16, buildY + 44, Math.max(80, w - 34), -4668980);
        drawWrapped(graphics, t("为了避免玩家端误改比赛配置，服务器相关配置应由管理员编辑版同步，普通玩家只接收服务端下发的比赛状态。",
                        "To avoid accidental player-side changes, server-side match settings should be synced from the admin editor build, while normal players receive server match state."),
                x + 16, lineY + 6, Math.max(80, w - 34), -4668980);
    }
}
