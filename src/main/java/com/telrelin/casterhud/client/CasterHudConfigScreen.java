/*
 * Implements the in-game settings screen for the caster HUD: a navigation column of pages on the
 * left, a scrollable content area, and footer actions for saving, resetting and server sync. Each
 * instance shows one Page. rebuild() fills lists of buttons, text fields, toggles, score rows and
 * pool-rule rows with unscrolled base positions, and the render and mouse handlers shift those
 * positions by the shared scroll and hScroll values. Edits stay in widgets until
 * savePropertiesFromPage() overlays them onto the saved config's Properties and saveProperties()
 * writes them. Most actions then open a fresh screen, rebuilt from the saved values. Scoreboard
 * and team commands wait in confirmDialog until runConfirm() sends them.
 */
package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.CasterHudNetwork;
import com.telrelin.casterhud.network.MatchStatePacket;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import org.lwjgl.glfw.GLFW;

/**
 * State lives in the instance fields below. Every page switch constructs a new instance, so scroll
 * offsets, diagnostics, operator choices and unsaved edits do not carry from one page to the next.
 */
public final class CasterHudConfigScreen extends Screen {
    /**
     * Shown after the title in drawShell.
     */
    private static final String VERSION = "0.136";
    /**
     * Width of the navigation column. contentX() starts 24 px to its right, and the navigation
     * buttons are NAV_WIDTH - 36 wide with an 18 px inset on each side.
     */
    private static final int NAV_WIDTH = 150;
    /**
     * ARGB colour constants passed to the fill and text calls. PANEL covers the whole panel, and
     * NAV is painted over its left NAV_WIDTH strip.
     */
    private static final int PANEL = 0x11000000;
    private static final int NAV = 0xD006090F;
    private static final int CONTENT = 0x00000000;
    /**
     * ROW and ROW_LIGHT alternate by row index in the score and pool tables. ROW is also the card
     * background drawn by drawCard.
     */
    private static final int ROW = 0xB3090D14;
    private static final int ROW_LIGHT = 0xAA151B24;
    private static final int STROKE = 0xFF000000;
    /**
     * TEXT is used for titles and values, MUTED for secondary lines and scrollbar handles, and
     * DISABLED for toggles that are off and for inactive mini buttons.
     */
    private static final int TEXT = 0xFFECECEC;
    private static final int MUTED = 0xFFB8C1CC;
    private static final int DISABLED = 0xFF707A87;
    /**
     * GREEN colours toggles that are on, ticks and confirm buttons. RED colours the delete labels.
     */
    private static final int GREEN = 0xFF63D471;
    private static final int RED = 0xFFFF6B6B;
    /**
     * Height of every single-line box. drawBox and drawInputs size their backgrounds from it, so
     * changing it moves both the widgets and their backgrounds.
     */
    private static final int FIELD_H = 20;
    /**
     * Vertical space between stacked modules. Both the builders and their draw counterparts add
     * it, so they must keep the same value or widgets drift out of their frames.
     */
    private static final int MODULE_GAP = 28;
    /**
     * Horizontal indent of modules from contentX(). The Info, Scores and Score Pool builders also
     * use MODULE_INSET - 2 = 22 as their starting y offset, which matches the 22 px their draw
     * methods use.
     */
    private static final int MODULE_INSET = 24;

    /**
     * Declaration order fixes the order of the navigation buttons. Each constant holds a Chinese
     * label and an English label.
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

        /**
         * Returns the English label when english is true and the Chinese label otherwise. Callers
         * pass en().
         */
        private String label(boolean english) {
            return english ? en : zh;
        }
    }

    /**
     * A hand-drawn button. drawButtons and the click handler both get its screen position from
     * x(hScroll) and y(scroll), which offset only scrollable buttons. The label is read from a
     * Supplier on each draw, so dynamic buttons show the current operator or outcome without a
     * rebuild. Inactive buttons are drawn grey and ignored by clicks. selected marks the current
     * page in the navigation.
     */
    private record UiButton(Supplier<String> labelSupplier, int x, int baseY, int width, int height, boolean scrollable,
            boolean active, Runnable action, boolean selected) {
        private String label() {
            return labelSupplier.get();
        }

        /**
         * Example: a scrollable button at x = 400 with hScroll = 120 is drawn at 280. Fixed
         * buttons, such as the footer and navigation ones, ignore hScroll.
         */
        private int x(int hScroll) {
            return scrollable ? x - hScroll : x;
        }

        private int y(int scroll) {
            return scrollable ? baseY - scroll : baseY;
        }
    }

    /**
     * Pairs a box with its saving key and its unscrolled position. An empty key, used by stacked
     * and inline boxes, means savePropertiesFromPage never writes the value. stacked decides
     * whether drawInputs puts the label above the box or to its left.
     */
    private record TextField(String key, String label, EditBox box, int baseX, int baseY, int height, boolean editable,
            boolean stacked) {}

    /**
     * Multi-line counterpart of TextField, used for the command lists. Its height is stored
     * because the visibility test and the background in drawInputs depend on it.
     */
    private record TallTextField(String key, String label, MultiLineEditBox box, int baseX, int baseY, int height,
            boolean editable) {}

    /**
     * Selects the candidate list that suggestions() builds. registerSuggestions drops NONE, so a
     * box of that kind never shows a popup.
     */
    private enum SuggestionKind {
        NONE,
        OBJECTIVE,
        CRITERIA,
        TEAM,
        HOLDER,
        POOL_EVENT,
        ENTITY_CONDITION,
        POOL_TARGET,
        COMMAND
    }

    /**
     * Links a single-line box to the kind of suggestions offered while that box is the active one.
     */
    private record SuggestionBinding(EditBox box, SuggestionKind kind) {}

    /**
     * Same as SuggestionBinding for multi-line boxes. Only the two command boxes are registered,
     * and only the text after their last ';' is matched.
     */
    private record TallSuggestionBinding(MultiLineEditBox box, SuggestionKind kind) {}

    /**
     * Built fresh by popupFor whenever it is needed. For single-line boxes box is set and tallBox
     * is null; when tall is true it is the reverse. x, y, w and rowH give the geometry that
     * drawing and click tests share.
     */
    private record SuggestionPopup(
            EditBox box,
            MultiLineEditBox tallBox,
            List<String> values,
            int x,
            int y,
            int w,
            int rowH,
            boolean tall) {}

    /**
     * An on/off setting drawn as a label plus a 70 x 24 button placed 180 px to the right. It has
     * no widget: drawInputs draws it and the click handler flips value. savePropertiesFromPage
     * writes value as "true" or "false" under key.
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

    /**
     * Column x positions for the tracked-score table, produced by scoreLayout. addScoreRow,
     * drawScores and the click handler each compute it from the same width, so boxes, checkboxes
     * and delete buttons line up.
     */
    private record ScoreLayout(
            int labelX,
            int labelW,
            int objectiveX,
            int objectiveW,
            int criteriaX,
            int criteriaW,
            int cardX,
            int topX,
            int obsX,
            int deleteX,
            int rowRight
    ) {
    }

    /**
     * One editable row of the tracked-score table. The three boxes are edited in place and read
     * back by readScoreRows. Checkbox clicks flip the three flags, which are saved only when
     * savePropertiesFromPage runs. index drives the alternating background, and baseY and the x
     * fields are unscrolled positions.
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

        private ScoreRow(int index, EditBox labelBox, EditBox objectiveBox, EditBox criteriaBox, boolean playerCard,
                boolean topBar, boolean obs, int baseY, int labelX, int objectiveX, int criteriaX) {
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
     * Display row for one pool rule. The fields are mutable because deleting a row reindexes the
     * rows after it, and toggling enabled replaces rule with a new record.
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
     * Pending action drawn over the screen. When commands is empty, drawConfirm shows note, or a
     * default text if note is blank. after runs once the user confirms, following any commands.
     */
    private record ConfirmDialog(String title, List<String> commands, String note, Runnable after) {}

    /**
     * Team command sets offered on the Teams page. confirmTeamCommands builds their commands and
     * uses the label as the dialog title.
     */
    private enum TeamAction {
        CREATE("一键创建当前队伍","Create Current Teams"),
        REMOVE("一键清除当前队伍","Remove Current Teams"),
        CLEAR_MEMBERS("清除当前队伍成员","Clear Current Team Members");
        /**
         * Each constant keeps a Chinese label and an English label. label(english) picks between
         * them the same way Page.label does.
         */
        private final String zh,en;TeamAction(String zh,String en){this.zh=zh;this.en=en;}
        private String label(boolean english){return english?en:zh;}
    }

    /**
     * Result chosen for a custom rule. next() cycles WIN, DRAW, LOSE and back to WIN on each
     * click. winner() turns the choice into the stored winner string: with team "red" and other
     * "blue", WIN gives "red", LOSE gives "blue" and DRAW gives the literal "draw", which
     * winnerLabel shows as a draw.
     */
    private enum CustomOutcome { WIN, DRAW, LOSE; private CustomOutcome next(){return switch(this){case WIN->DRAW;case DRAW->LOSE;case LOSE->WIN;};} private String label(boolean english){return english?(switch(this){case WIN->"Win";case DRAW->"Draw";case LOSE->"Lose";}):(switch(this){case WIN->"获胜";case DRAW->"平局";case LOSE->"失败";});} private String winner(String team,String other){return switch(this){case WIN->team;case DRAW->"draw";case LOSE->other;};} }

    /**
     * Fixed for the life of the instance. Switching pages always constructs a new screen through
     * open() or openLayoutPage().
     */
    private final Page page;
    /**
     * Lists filled by the page builder and emptied at the start of rebuild(). The click handler
     * walks buttons before toggles, score rows and pool rows, so a button wins where they overlap.
     */
    private final List<UiButton> buttons = new ArrayList<>();
    private final List<TextField> fields = new ArrayList<>();
    private final List<TallTextField> tallFields = new ArrayList<>();
    private final List<SuggestionBinding> suggestionBindings = new ArrayList<>();
    private final List<TallSuggestionBinding> tallSuggestionBindings = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();
    private final List<ScoreRow> scores = new ArrayList<>();
    private final List<ScorePoolRuleRow> scorePoolRows = new ArrayList<>();
    /**
     * Vertical and horizontal content offsets in pixels. The wheel handler clamps scroll to
     * maxScroll(), and updateWidgetPositions clamps hScroll to maxHorizontalScroll().
     */
    private int scroll;
    private int hScroll;
    /**
     * Lowest y that the current page's content reaches, set by each builder. maxScroll() is how
     * far it extends past contentBottom().
     */
    private int maxContentY;
    /**
     * Set when a press lands on the horizontal bar and cleared on any release. While it is set,
     * drag events move hScroll.
     */
    private boolean draggingHScroll;
    /**
     * While non-null, this swallows clicks and wheel events, hides suggestions, and makes
     * updateWidgetPositions turn off the interactive flag of every widget.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Objective lookup overlay. queryScroll is its own offset, reset to 0 each time the lookup
     * button opens it.
     */
    private boolean queryOpen;
    private int queryScroll;
    /**
     * Boxes of the Add Score form. They stay null unless the Scores page was built, which is why
     * their users test for null first.
     */
    private EditBox addScoreLabel;
    private EditBox addScoreObjective;
    private EditBox addScoreCriteria;
    /**
     * Inputs of the Add Rule form on the Score Pool page. They are read through boxValue, which
     * treats a null box as empty.
     */
    private EditBox scorePoolRuleLabel;
    private EditBox scorePoolRuleEvent;
    private EditBox scorePoolRuleCondition;
    private EditBox scorePoolRuleTarget;
    private EditBox scorePoolRuleAmount;
    /**
     * Inputs of the custom trigger and rule forms. They are created only when the Global page is
     * built in CUSTOM mode; otherwise they stay null and boxValue reads them as empty.
     */
    private EditBox customTriggerHolder;
    private EditBox customTriggerObjective;
    private EditBox customTriggerValue;
    private EditBox customTeamA;
    private EditBox customTeamScoreA;
    private EditBox customTeamB;
    private EditBox customTeamScoreB;
    private EditBox customTeamPriority;
    private EditBox customThresholdTeam;
    private EditBox customThresholdScore;
    private EditBox customThresholdValue;
    private EditBox customThresholdPriority;
    /**
     * Operator and outcome choices for the custom forms. Dynamic buttons change them, and the add
     * methods read them. They are not saved themselves and return to these defaults with every new
     * screen.
     */
    private CasterHudConfig.CompareOp customTriggerOp = CasterHudConfig.CompareOp.GREATER_OR_EQUAL;
    private CasterHudConfig.CompareOp customTeamOp = CasterHudConfig.CompareOp.GREATER;
    private CasterHudConfig.CompareOp customThresholdOp = CasterHudConfig.CompareOp.GREATER_OR_EQUAL;
    private CustomOutcome customTeamOutcome = CustomOutcome.WIN;
    private CustomOutcome customThresholdOutcome = CustomOutcome.WIN;
    /**
     * Lines produced by runDiagnostics and shown by drawDiagnostics on the Info page. While the
     * list is empty, a hint line is shown instead.
     */
    private final List<String> diagnostics = new ArrayList<>();

    /**
     * Opens on the About page.
     */
    public CasterHudConfigScreen() {
        this(Page.INTRO);
    }

    /**
     * Used by open() and openLayoutPage() to show a chosen page.
     */
    private CasterHudConfigScreen(Page page) {
        super(Component.m_237113_("DoggieCasterHud"));
        this.page = page;
    }

    /**
     * Setup hook of the screen; all content comes from rebuild().
     */
    @Override
    protected void m_7856_() {
        rebuild();
    }

    /**
     * Recreates all page content from the saved config. Every list and overlay flag is reset first
     * so a repeated build does not stack duplicates, and both scroll offsets return to zero.
     * Navigation and the close button are added before the page content and the four footer
     * buttons after it; none of these scroll. The last step gives the widgets their first
     * positions.
     */
    private void rebuild() {
        m_169413_();
        buttons.clear();
        fields.clear();
        tallFields.clear();
        suggestionBindings.clear();
        tallSuggestionBindings.clear();
        toggles.clear();
        scores.clear();
        scorePoolRows.clear();
        confirmDialog = null;
        queryOpen = false;
        queryScroll = 0;
        scroll = 0;
        hScroll = 0;
        draggingHScroll = false;
        // Fallback bottom, used only until the page builder sets its own value.
        maxContentY = contentY() + contentH();

        addNavigation();
        // Close button in the top-right corner, 72 px in from the panel's right edge; it calls
        // m_7379_.
        addButton(t("关闭", "Close"), panelX() + panelW() - 72, panelY() + 12, 54, 22, false, true, this::m_7379_);

        // Builders read saved values, so edits left unsaved in a previous instance do not appear
        // here.
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        switch (page) {
            case INTRO -> buildIntro();
            case INFO -> buildInfo();
            case TEAMS -> buildTeams(config);
            case SCORES -> buildScores(config);
            case SCORE_POOL -> buildScorePool(config);
            case GLOBAL -> buildGlobal(config);
            case LAYOUT -> buildLayout(config);
            case MARKERS -> buildMarkers(config);
            case EXTRA -> buildExtra(config);
        }
        // Footer buttons are laid out from the panel's right edge at -408, -296, -184 and -104,
        // leaving 8 px gaps, all 34 px above the panel bottom and outside the content clip.
        addButton(t("从服务器同步", "Pull Server"), panelX() + panelW() - 408, panelY() + panelH() - 34, 104, 24, false, true, this::confirmServerPull);
        addButton(t("同步到服务器", "Push Server"), panelX() + panelW() - 296, panelY() + panelH() - 34, 104, 24, false, true, this::confirmServerSync);
        addButton(t("保存配置", "Save"), panelX() + panelW() - 184, panelY() + panelH() - 34, 72, 24, false, true, this::savePage);
        addButton(t("重置默认", "Reset"), panelX() + panelW() - 104, panelY() + panelH() - 34, 72, 24, false, true, this::resetDefaults);
        // Places the boxes for a scroll of zero before the first frame is drawn.
        updateWidgetPositions();
    }

    /**
     * Rebuilds this instance from the saved config without creating a new screen. Unsaved box
     * edits and the scroll position are discarded.
     */
    public void reloadFromExternalConfig() {
        rebuild();
        message(t("已从服务器同步配置", "Downloaded server config"));
    }

    /**
     * Adds one button per Page, stepping 34 px down from 58 px below the panel top. The current
     * page's button is inactive and selected. The other buttons save the current page's edits
     * before opening their page.
     */
    private void addNavigation() {
        int y = panelY() + 58;
        for (Page item : Page.values()) {
            addButton(item.label(en()), panelX() + 18, y, NAV_WIDTH - 36, 26, false, item != page, () -> openSaving(item), item == page);
            y += 34;
        }
    }

    /**
     * The About page has no widgets; drawIntro paints its cards. maxContentY is set 800 px below
     * the start so the cards can be scrolled through.
     */
    private void buildIntro() {
        int y = contentY() + 18;
        maxContentY = y + 800;
    }

    /**
     * The y steps repeat drawInfo's card spacing: stat row 92, server card 138 and scores card
     * 160. This puts the check button inside the diagnostics card, 16 px below its top and to the
     * left of the card title at x + 150.
     */
    private void buildInfo() {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + MODULE_INSET - 2;
        y += 92;
        y += 138;
        y += 160 + 16;
        addButton(t("一键检查配置", "Check Config"), x + 14, y, 120, 24, true, true, this::runDiagnostics);
        maxContentY = contentY() + 620;
    }
    /**
     * Builds five identity fields, two colour fields, two teleport toggles with their coordinate
     * fields, and three command buttons. Module tops are computed exactly as in drawTeams: each
     * starts MODULE_GAP below the previous module's height.
     */
    private void buildTeams(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int identityY = contentY() + 18;
        addText("redTeam", t("队伍1名称", "Team 1 name"), config.redTeam(), x, identityY + 46);
        addText("redDisplayName", t("队伍1展板显示名", "Team 1 display name"), config.redDisplayName(), x, identityY + 84);
        addText("blueTeam", t("队伍2名称", "Team 2 name"), config.blueTeam(), x, identityY + 122);
        addText("blueDisplayName", t("队伍2展板显示名", "Team 2 display name"), config.blueDisplayName(), x, identityY + 160);
        addText("observerTeam", t("观察者队伍名称", "Observer team name"), config.observerTeam(), x, identityY + 198);

        int colorY = identityY + 226 + MODULE_GAP;
        // Colours are edited as #AARRGGBB text produced by hex(). confirmTeamCommands reads them
        // back through parseColor.
        addText("redColor", t("队伍1颜色", "Team 1 color"), hex(config.redColor()), x, colorY + 42);
        addText("blueColor", t("队伍2颜色", "Team 2 color"), hex(config.blueColor()), x, colorY + 80);

        int spawnY = colorY + 116 + MODULE_GAP;
        addToggle("redTeleportEnabled", t("启用队伍1回合结束传送", "Teleport Team 1 after round"), config.redTeleportEnabled(), x, spawnY + 44);
        addText("redSpawn", t("队伍1坐标 X Y Z Yaw Pitch", "Team 1 X Y Z Yaw Pitch"), config.redSpawn(), x, spawnY + 82);
        addToggle("blueTeleportEnabled", t("启用队伍2回合结束传送", "Teleport Team 2 after round"), config.blueTeleportEnabled(), x, spawnY + 132);
        addText("blueSpawn", t("队伍2坐标 X Y Z Yaw Pitch", "Team 2 X Y Z Yaw Pitch"), config.blueSpawn(), x, spawnY + 170);

        int commandY = spawnY + 236 + MODULE_GAP;
        int buttonY = commandY + 40;
        int gap = 16;
        // Three equal buttons with 16 px gaps, 150 to 280 px wide depending on the layout width.
        int buttonW = compactButtonWidth(3, gap, 150, 280);
        int buttonX = x + 24;
        addButton(t("一键创建当前队伍", "Create Teams"), buttonX, buttonY, buttonW, 26, true, true,
                () -> confirmTeamCommands(TeamAction.CREATE));
        addButton(t("一键清除当前队伍", "Remove Teams"), buttonX + buttonW + gap, buttonY, buttonW, 26, true, true,
                () -> confirmTeamCommands(TeamAction.REMOVE));
        addButton(t("清除当前队伍成员", "Clear Members"), buttonX + (buttonW + gap) * 2, buttonY, buttonW, 26, true, true,
                () -> confirmTeamCommands(TeamAction.CLEAR_MEMBERS));
        maxContentY = commandY + 100;
    }

    /**
     * The Add form uses stacked boxes with empty keys, so their text reaches the config only
     * through confirmAddScore. Tracked rows start 36 px below the table top and step 44 px, and
     * the tool buttons sit below the table. drawScores repeats this arithmetic to place the
     * frames.
     */
    private void buildScores(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + MODULE_INSET - 2;
        addScoreLabel = addStackedBox(t("显示名", "Label"), "", x + 18, y + 62, 260);
        addScoreObjective = addStackedBox(t("分数项目", "Objective"), "", x + 18, y + 120, 260);
        // Criteria starts as "dummy". Picking an objective from the suggestions or the lookup
        // replaces it with criteriaFor(objective).
        addScoreCriteria = addStackedBox(t("统计类型", "Criteria"), "dummy", x + 18, y + 178, 260);
        registerSuggestions(addScoreObjective, SuggestionKind.OBJECTIVE);
        registerSuggestions(addScoreCriteria, SuggestionKind.CRITERIA);
        // Opens the objective lookup overlay scrolled to its top.
        addButton(t("参数名称查询", "Objective Lookup"), x + 320, y + 138, 118, 28, true, true, () -> {
            queryOpen = true;
            queryScroll = 0;
        });
        addButton(t("确认添加", "Add Score"), x + 320, y + 196, 118, 28, true, true, this::confirmAddScore);
        addButton(t("保存并同步本页", "Save & Push Page"), x + 454, y + 196, 138, 28, true, true, this::confirmSaveAndPushPage);

        int tableY = y + 292;
        addLabelRow(tableY, t("已有分数", "Tracked Scores"));
        int rowY = tableY + 36;
        int index = 0;
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            addScoreRow(index++, column, rowY);
            rowY += 44;
        }
        // At least one row height is reserved, so the tools block stays below the "No score items"
        // placeholder when the list is empty. Example: three columns give toolsY = tableY + 36 +
        // 132 + 44.
        int visibleRows = Math.max(1, index);
        int toolsY = tableY + 36 + visibleRows * 44 + 44;
        int buttonY = toolsY + 42;
        int gap = 16;
        int toolButtonW = compactButtonWidth(3, gap, 180, 300);
        int toolButtonX = x + 24;
        // The command list is built at click time, so it uses the objective names currently typed
        // on the page.
        addButton(t("一键配置基础分数设置", "Setup Base Scores"), toolButtonX, buttonY, toolButtonW, 28, true, true,
                () -> confirmCommands(t("一键配置基础分数设置", "Setup Base Scores"), setupCommands(), this::applyBaseScoreSetup));
        addButton(t("删除已配置积分板项目", "Delete Configured Objectives"), toolButtonX + toolButtonW + gap, buttonY, toolButtonW, 28, true, true,
                () -> confirmCommands(t("删除已配置积分板项目", "Delete Configured Objectives"), clearScoreboardCommands(), this::clearTrackedScores));
        // Opens a dialog listing one reset command for each on-screen row.
        addButton(t("清空已配置积分数值", "Clear Configured Score Values"), toolButtonX + (toolButtonW + gap) * 2, buttonY, toolButtonW, 28, true, true,
                this::confirmClearScoreValues);
        // The help card drawn at toolsY + 128 with height 150 ends at toolsY + 278; the remaining
        // 6 px is scroll margin.
        maxContentY = toolsY + 284;
    }

    /**
     * Builds settings fields at 38 px steps, an Add Rule form of five stacked boxes, one display
     * row per saved rule, and the tool buttons. Rule rows begin at addY + 200, which is contentY()
     * + 526. addScorePoolRule and reindexScorePoolRows use that same constant, so it must change
     * together with these offsets.
     */
    private void buildScorePool(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + MODULE_INSET - 2;
        addToggle("scorePoolEnabled", t("启用队伍积分池", "Enable team score pool"), config.scorePoolEnabled(), x + 14, y + 48);
        addText("scorePoolObjective", t("积分池计分板项目", "Pool objective"), config.scorePoolObjective(), x + 14, y + 86);
        addText("scorePoolLabel", t("顶部显示名", "Top display label"), config.scorePoolLabel(), x + 14, y + 124);
        addText("scorePoolTarget", t("单回合胜利所需队伍积分", "Round target pool score"), Integer.toString(config.scorePoolTarget()), x + 14, y + 162);
        addToggle("scorePoolResetEachRound", t("回合开始清空积分池", "Reset pool each round"), config.scorePoolResetEachRound(), x + 14, y + 200);
        addToggle("scorePoolTopBar", t("顶部面板显示队伍积分", "Use pool on top bar"), config.scorePoolTopBar(), x + 14, y + 238);
        addButton(t("保存并同步本页", "Save & Push Page"), x + 640, y + 48, 138, 28, true, true, this::confirmSaveAndPushPage);

        int addY = y + 304;
        scorePoolRuleLabel = addStackedBox(t("规则名", "Rule name"), "", x + 18, addY + 50, 160);
        // The form starts with event task_command, target player_team and amount 10.
        // addScorePoolRule refuses an amount of 0.
        scorePoolRuleEvent = addStackedBox(t("奖励类型", "Event type"), "task_command", x + 196, addY + 50, 130);
        scorePoolRuleCondition = addStackedBox(t("条件/实体ID", "Condition/entity id"), "", x + 344, addY + 50, 180);
        scorePoolRuleTarget = addStackedBox(t("目标队伍", "Target team"), "player_team", x + 542, addY + 50, 130);
        scorePoolRuleAmount = addStackedBox(t("分值", "Amount"), "10", x + 690, addY + 50, 80);
        registerSuggestions(scorePoolRuleEvent, SuggestionKind.POOL_EVENT);
        registerSuggestions(scorePoolRuleCondition, SuggestionKind.ENTITY_CONDITION);
        registerSuggestions(scorePoolRuleTarget, SuggestionKind.POOL_TARGET);
        addButton(t("添加奖励规则", "Add Rule"), x + 788, addY + 68, 108, 22, true, true, this::addScorePoolRule);
        addButton(t("清空规则", "Clear Rules"), x + 910, addY + 68, 86, 22, true, true, this::clearScorePoolRules);

        int tableY = addY + 146;
        int rowY = tableY + 54;
        int index = 0;
        for (CasterHudConfig.ScorePoolRule rule : config.scorePoolRules()) {
            scorePoolRows.add(new ScorePoolRuleRow(index++, rule, rowY));
            rowY += 34;
        }
        int visibleRows = Math.max(1, scorePoolRows.size());
        // Mirrors drawScorePool: the table frame is 70 + rows * 34 tall, followed by MODULE_GAP.
        int toolsY = tableY + 70 + visibleRows * 34 + MODULE_GAP;
        int gap = 16;
        int toolW = compactButtonWidth(3, gap, 170, 300);
        int toolX = x + 24;
        // The three commands read currentConfig() at click time, so a pool objective typed but not
        // yet saved is used. Each team holder's pool score is set to 0.
        addButton(t("一键创建积分池计分板", "Create Pool Objective"), toolX, toolsY + 42, toolW, 28, true, true,
                () -> confirmCommands(t("创建积分池计分板", "Create Pool Objective"), List.of(
                        "scoreboard objectives add " + currentConfig().scorePoolObjective() + " dummy",
                        "scoreboard players set " + currentConfig().redScoreHolder() + " " + currentConfig().scorePoolObjective() + " 0",
                        "scoreboard players set " + currentConfig().blueScoreHolder() + " " + currentConfig().scorePoolObjective() + " 0"
                ), () -> message(t("积分池计分板命令已发送", "Pool objective commands sent"))));
        addButton(t("清空队伍积分池", "Clear Team Pool"), toolX + toolW + gap, toolsY + 42, toolW, 28, true, true,
                () -> confirmCommands(t("清空队伍积分池", "Clear Team Pool"), List.of("doggiecasterhud scorepool clear"), () -> message(t("已发送清空积分池命令", "Clear pool command sent"))));
        // The example buttons pass the command text to message(), which posts it to the player.
        addButton(t("复制增加积分示例", "Copy Add Example"), toolX + (toolW + gap) * 2, toolsY + 42, toolW, 28, true, true,
                () -> message("/doggiecasterhud scorepool add_player @s 10 round"));
        addButton(t("复制减少积分示例", "Copy Reduce Example"), toolX, toolsY + 82, toolW, 28, true, true,
                () -> message("/doggiecasterhud scorepool reduce_player @s 10 round"));
        addButton(t("复制设置积分示例", "Copy Set Example"), toolX + toolW + gap, toolsY + 82, toolW, 28, true, true,
                () -> message("/doggiecasterhud scorepool set_team blue 100 round"));
        maxContentY = toolsY + 184;
    }

    /**
     * Walks down the same module heights drawGlobal uses: round control 96, match mode 112, a
     * mode-specific module from modeSpecificHeight, general settings 436, two command modules of
     * 220, and the bindings module. Each step also adds MODULE_GAP, which is why the increments
     * appear as +124, +140, +464 and +248.
     */
    private void buildGlobal(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + 22;
        // The round-control buttons send nothing until the user confirms; each one's message runs
        // only after confirmation.
        addButton(this.t("开始当前回合", "Start Round"), x + 14, y + 48, 136, 28, true, true, () -> confirmCommands(this.t("开始当前回合", "Start Round"), List.of("doggiecasterhud start_round"), () -> message(this.t("已发送开始回合命令", "Start round command sent"))));
        addButton(this.t("暂停/继续当前回合", "Pause/Resume Round"), x + 166, y + 48, 160, 28, true, true, () -> confirmCommands(this.t("暂停/继续当前回合", "Pause/Resume Round"), List.of("doggiecasterhud pause_round"), () -> message(this.t("已发送暂停/继续命令", "Pause/resume command sent"))));
        addButton(this.t("清空对局数据", "Clear Match Data"), x + 342, y + 48, 150, 28, true, true, () -> confirmCommands(this.t("清空对局数据", "Clear Match Data"), List.of("doggiecasterhud clear_match"), () -> message(this.t("已发送清空对局命令", "Clear match command sent"))));
        addButton(this.t("保存并同步本页", "Save & Push Page"), x + 508, y + 48, 138, 28, true, true, this::confirmSaveAndPushPage);
        y += 124;
        // The label shows the saved mode. cycleMode saves the page and moves to MatchMode.next().
        addButton(this.t("比赛模式：", "Match Mode: ") + (en() ? config.matchMode().en() : config.matchMode().zh()), x + 14, y + 42, 230, 28, true, true, this::cycleMode);
        y += 140;
        int modeSpecificY = y;
        // The controls depend on the saved mode and the saved scorePoolEnabled value. Flipping the
        // pool toggle changes which fields appear only after the page is saved and rebuilt.
        // ELIMINATION adds no controls here.
        int modeSpecificH = modeSpecificHeight(config.matchMode());
        // With the pool enabled, the round target comes from the Score Pool page, so only a link
        // is shown. Otherwise the objective and target fields are editable here, and the link
        // moves down to y + 188.
        if (config.matchMode() == CasterHudConfig.MatchMode.SCORE) {
            addToggle("scorePoolEnabled", this.t("启用队伍积分池判定", "Use team score pool"), config.scorePoolEnabled(), x + 14, y + 48);
            if (config.scorePoolEnabled()) {
                addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 14, y + 96, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            } else {
                addText("roundScoreObjective", this.t("判定积分项目", "Scoring objective"), config.roundScoreObjective(), x + 14, y + 96);
                addText("roundWinScore", this.t("每回合胜利所需积分", "Round target score"), Integer.toString(config.roundWinScore()), x + 14, y + 134);
                addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 14, y + 188, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            }
        } else if (config.matchMode() == CasterHudConfig.MatchMode.TIMED) {
            // In Timed mode the pool toggle sits at x + 320, so that the objective field at x + 14
            // can share its row when the pool is off.
            addToggle("scorePoolEnabled", this.t("使用队伍积分池结算", "Use team score pool"), config.scorePoolEnabled(), x + 320, y + 48);
            if (config.scorePoolEnabled()) {
                addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 14, y + 96, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            } else {
                addText("roundScoreObjective", this.t("判定积分项目", "Scoring objective"), config.roundScoreObjective(), x + 14, y + 48);
                addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 14, y + 96, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            }
        } else if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM) {
            // Custom mode combines the pool toggle, a time-settlement toggle and three forms. The
            // form boxes are stacked with empty keys and are never saved by key. Their values
            // reach the config only through the add methods, which write customTriggers or
            // customRules.
            addToggle("scorePoolEnabled", this.t("启用积分池回合判定", "Use score pool judgement"), config.scorePoolEnabled(), x + 300, y + 48);
            addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 570, y + 48, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            addToggle("customTimeSettlement", this.t("启用时间结算", "Use time settlement"), config.customTimeSettlement(), x + 14, y + 48);
            int triggerY = y + 120;
            this.customTriggerHolder = addStackedBox(this.t("触发对象", "Trigger holder"), config.redScoreHolder(), x + 14, triggerY, 120);
            this.customTriggerObjective = addStackedBox(this.t("触发分数", "Trigger score"), config.roundScoreObjective(), x + 150, triggerY, 140);
            registerSuggestions(this.customTriggerHolder, SuggestionKind.HOLDER);
            registerSuggestions(this.customTriggerObjective, SuggestionKind.OBJECTIVE);
            // Dynamic buttons re-read the operator or outcome on each draw; a click only changes
            // the field, so the label updates without a rebuild. Trigger and threshold operators
            // cycle through all five values via nextThresholdOp, while the team comparison cycles
            // through three via nextCompareOp.
            addDynamicButton(() -> this.t("比较：", "Op: ") + opLabel(this.customTriggerOp), x + 306, triggerY + 18, 82, 22, true, true, () -> this.customTriggerOp = nextThresholdOp(this.customTriggerOp));
            this.customTriggerValue = addStackedBox(this.t("触发数值", "Trigger value"), "1", x + 404, triggerY, 100);
            addButton(this.t("添加触发", "Add Trigger"), x + 520, triggerY + 18, 92, 22, true, true, this::addCustomTrigger);
            addButton(this.t("清空触发", "Clear Triggers"), x + 626, triggerY + 18, 92, 22, true, true, this::clearCustomTriggers);
            int compareY = y + 220;
            // The team comparison defaults to team 1 against team 2 on the round score objective,
            // with priority 5.
            this.customTeamA = addStackedBox(this.t("队伍A", "Team A"), config.redTeam(), x + 14, compareY, 110);
            this.customTeamScoreA = addStackedBox(this.t("分数A", "Score A"), config.roundScoreObjective(), x + 140, compareY, 130);
            registerSuggestions(this.customTeamA, SuggestionKind.TEAM);
            registerSuggestions(this.customTeamScoreA, SuggestionKind.OBJECTIVE);
            addDynamicButton(() -> this.t("比较：", "Op: ") + opLabel(this.customTeamOp), x + 286, compareY + 18, 78, 22, true, true, () -> this.customTeamOp = nextCompareOp(this.customTeamOp));
            this.customTeamB = addStackedBox(this.t("队伍B", "Team B"), config.blueTeam(), x + 380, compareY, 110);
            this.customTeamScoreB = addStackedBox(this.t("分数B", "Score B"), config.roundScoreObjective(), x + 506, compareY, 130);
            registerSuggestions(this.customTeamB, SuggestionKind.TEAM);
            registerSuggestions(this.customTeamScoreB, SuggestionKind.OBJECTIVE);
            addDynamicButton(() -> this.t("结果：", "Result: ") + this.customTeamOutcome.label(en()), x + 652, compareY + 18, 118, 22, true, true, () -> this.customTeamOutcome = this.customTeamOutcome.next());
            this.customTeamPriority = addStackedBox(this.t("优先级", "Priority"), "5", x + 786, compareY, 70);
            addButton(this.t("添加队伍比较", "Add Compare"), x + 872, compareY + 18, 108, 22, true, true, this::addCustomTeamRule);
            int thresholdY = y + 328;
            this.customThresholdTeam = addStackedBox(this.t("队伍", "Team"), config.redTeam(), x + 14, thresholdY, 110);
            this.customThresholdScore = addStackedBox(this.t("分数项目", "Score"), config.roundScoreObjective(), x + 140, thresholdY, 150);
            registerSuggestions(this.customThresholdTeam, SuggestionKind.TEAM);
            registerSuggestions(this.customThresholdScore, SuggestionKind.OBJECTIVE);
            addDynamicButton(() -> this.t("比较：", "Op: ") + opLabel(this.customThresholdOp), x + 306, thresholdY + 18, 88, 22, true, true, () -> this.customThresholdOp = nextThresholdOp(this.customThresholdOp));
            // The threshold value defaults to the saved round win score.
            this.customThresholdValue = addStackedBox(this.t("数值", "Value"), Integer.toString(config.roundWinScore()), x + 410, thresholdY, 100);
            addDynamicButton(() -> this.t("结果：", "Result: ") + this.customThresholdOutcome.label(en()), x + 526, thresholdY + 18, 118, 22, true, true, () -> this.customThresholdOutcome = this.customThresholdOutcome.next());
            this.customThresholdPriority = addStackedBox(this.t("优先级", "Priority"), "5", x + 660, thresholdY, 70);
            addButton(this.t("添加分数阈值", "Add Threshold"), x + 746, thresholdY + 18, 112, 22, true, true, this::addCustomThresholdRule);
            addButton(this.t("清空规则", "Clear Rules"), x + 872, thresholdY + 18, 92, 22, true, true, this::clearCustomRules);
        }
        // Continues below the mode-specific module, whose height came from modeSpecificHeight.
        y = modeSpecificY + modeSpecificH + MODULE_GAP;
        addText("roundSeconds", this.t("单回合游戏时间（秒）", "Round time seconds"), Integer.toString(config.roundSeconds()), x + 14, y + 48);
        addText("matchWinRounds", this.t("整局获胜所需回合数", "Rounds to win match"), Integer.toString(config.matchWinRounds()), x + 14, y + 86);
        addText("drawPoints", this.t("平局双方各加分", "Draw points per team"), Integer.toString(config.drawPoints()), x + 14, y + 124);
        addText("countdownSeconds", this.t("开局倒计时（秒）", "Countdown seconds"), Integer.toString(config.countdownSeconds()), x + 14, y + 162);
        addToggle("autoNextRound", this.t("启用倒计时进入下一回合", "Auto start next round"), config.autoNextRound(), x + 14, y + 200);
        addText("betweenRoundSeconds", this.t("回合间隔倒计时（秒）", "Between-round seconds"), Integer.toString(config.betweenRoundSeconds()), x + 14, y + 238);
        addText("settlementSeconds", this.t("整局结束保留（秒）", "Match settlement seconds"), Integer.toString(config.settlementSeconds()), x + 14, y + 276);
        addToggle("timerEnabled", this.t("显示倒计时", "Show timer"), config.timerEnabled(), x + 14, y + 314);
        addToggle("friendlyFire", this.t("允许攻击队友", "Allow friendly fire"), config.friendlyFire(), x + 14, y + 352);
        addToggle("respawnAtTeamSpawn", this.t("非歼灭模式复活到队伍出生点", "Respawn at team spawn outside elimination"), config.respawnAtTeamSpawn(), x + 14, y + 390);
        // General settings fill a 436 px module; 464 adds MODULE_GAP.
        y += 464;
        addToggle("roundStartCommandsEnabled", this.t("回合开始执行额外指令", "Run commands at round start"), config.roundStartCommandsEnabled(), x + 14, y + 52);
        // Commands are a single text separated by ';', edited in a 560 x 88 multi-line box with
        // command suggestions.
        addTallText("roundStartCommands", this.t("开始指令（;分隔）", "Start commands separated by ;"), config.roundStartCommands(), x + 14, y + 100, 560, 88);
        y += 248;
        addToggle("roundEndCommandsEnabled", this.t("回合结束执行额外指令", "Run commands after round"), config.roundEndCommandsEnabled(), x + 14, y + 52);
        addTallText("roundEndCommands", this.t("额外指令（;分隔）", "Commands separated by ;"), config.roundEndCommands(), x + 14, y + 100, 560, 88);
        y += 248;
        addText("healthObjective", this.t("血量项目", "Health objective"), config.healthObjective(), x + 14, y + 48);
        addText("roundScoreLabel", this.t("顶部判定积分显示名", "Round score label"), config.roundScoreLabel(), x + 14, y + 86);
        addText("matchScoreObjective", this.t("整局比分项目", "Match score objective"), config.matchScoreObjective(), x + 14, y + 124);
        addText("redScoreHolder", this.t("队伍1比分对象", "Team 1 score holder"), config.redScoreHolder(), x + 14, y + 162);
        addText("blueScoreHolder", this.t("队伍2比分对象", "Team 2 score holder"), config.blueScoreHolder(), x + 14, y + 200);
        addText("mainObjective", this.t("当前回合项目", "Round objective"), config.mainObjective(), x + 14, y + 238);
        addText("mainHolder", this.t("当前回合对象", "Round holder"), config.mainHolder(), x + 14, y + 276);
        addText("timeObjective", this.t("时间项目", "Time objective"), config.timeObjective(), x + 14, y + 314);
        addText("timeHolder", this.t("时间对象", "Time holder"), config.timeHolder(), x + 14, y + 352);
        // The bindings module is 410 px tall; the extra 40 px is scroll margin.
        maxContentY = y + 450;
    }

    /**
     * Numeric layout values are shown via Integer.toString or Float.toString and saved back as
     * text. The visual editor button saves first, so the editor opens on these values.
     */
    private void buildLayout(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + 24;
        addToggle("autoGuiScale", this.t("按 MC 界面尺寸自动补偿", "Auto compensate GUI scale"), config.autoGuiScale(), x, y);
        addText("scale", this.t("HUD 整体大小", "HUD scale"), Float.toString(config.scale()), x, y + 50);
        addText("panelWidth", this.t("队伍面板宽度", "Team panel width"), Integer.toString(config.panelWidth()), x, y + 88);
        addText("rowHeight", this.t("玩家卡片高度", "Player row height"), Integer.toString(config.rowHeight()), x, y + 126);
        addText("redX", this.t("队伍1面板 X", "Team 1 panel X"), Integer.toString(config.redX()), x, y + 176);
        addText("redY", this.t("队伍1面板 Y", "Team 1 panel Y"), Integer.toString(config.redY()), x, y + 214);
        addText("blueX", this.t("队伍2面板 X", "Team 2 panel X"), Integer.toString(config.blueX()), x, y + 252);
        addText("blueY", this.t("队伍2面板 Y", "Team 2 panel Y"), Integer.toString(config.blueY()), x, y + 290);
        addText("topX", this.t("顶部比分牌 X", "Top scoreboard X"), Integer.toString(config.topX()), x, y + 340);
        addText("topY", this.t("顶部比分牌 Y", "Top scoreboard Y"), Integer.toString(config.topY()), x, y + 378);
        addText("topScale", this.t("顶部比分牌大小", "Top scoreboard scale"), Float.toString(config.topScale()), x, y + 416);
        addText("topOpacity", this.t("顶部比分牌透明度", "Top scoreboard opacity"), Float.toString(config.topOpacity()), x, y + 454);
        addButton(this.t("打开可视化布局编辑", "Open Visual Layout Editor"), x, y + 504, 190, 28, true, true, this::openLayoutEditor);
        maxContentY = y + 580;
    }

    /**
     * Marker toggles and three numeric fields. drawPage has no case for this page, so only the
     * inputs and buttons are drawn.
     */
    private void buildMarkers(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + 24;
        addToggle("teammateMarkers", this.t("启用队友世界标记", "Enable teammate markers"), config.teammateMarkers(), x, y);
        addToggle("teammateMarkersThroughWalls", this.t("允许隔墙显示", "Show through walls"), config.teammateMarkersThroughWalls(), x, y + 38);
        addToggle("teammateMarkerAvatar", this.t("显示头像", "Show avatar"), config.teammateMarkerAvatar(), x, y + 76);
        addToggle("teammateMarkerName", this.t("显示名字", "Show name"), config.teammateMarkerName(), x, y + 114);
        addToggle("teammateMarkerDistance", this.t("显示距离", "Show distance"), config.teammateMarkerDistance(), x, y + 152);
        addText("teammateMarkerOpacity", this.t("标记透明度", "Marker opacity"), Float.toString(config.teammateMarkerOpacity()), x, y + 202);
        addText("teammateMarkerScale", this.t("标记大小", "Marker scale"), Float.toString(config.teammateMarkerScale()), x, y + 240);
        addText("teammateMarkerMaxDistance", this.t("最大显示距离", "Max distance"), Integer.toString(config.teammateMarkerMaxDistance()), x, y + 278);
        maxContentY = y + 340;
    }

    /**
     * The language button's label follows en(). Toggling saves the page with the other language
     * and reopens this page, so every label is rebuilt in the new language.
     */
    private void buildExtra(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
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
        maxContentY = y + 314;
    }

    // Intentionally draws nothing.
    private void addLabelRow(int y, String label) {}

    /**
     * The box sits 80 px right of x. Because the key is empty, drawInputs places the label at box
     * x - 80 + 24, and savePropertiesFromPage skips the box.
     */
    private EditBox addInlineBox(String label, String value, int x, int y, int width) {
        EditBox box = new EditBox(f_96547_, x + 80, y, width, FIELD_H, Component.m_237113_(label));
        box.m_94144_(value);
        box.m_94199_(128);
        box.m_94182_(false);
        m_142416_(box);
        fields.add(new TextField("", label, box, x + 80, y, FIELD_H, true, false));
        return box;
    }

    /**
     * The box sits 18 px below y so that drawInputs can draw the label 15 px above it. Its width
     * is fitted to the module, with a minimum of 72 px or the requested width if that is smaller.
     * Example: y = 62 puts the box at 80 and the label at 65, before scrolling.
     */
    private EditBox addStackedBox(String label, String value, int x, int y, int width) {
        int actualWidth = fitModuleWidth(x, width, Math.min(72, width));
        EditBox box = new EditBox(f_96547_, x, y + 18, actualWidth, FIELD_H, Component.m_237113_(label));
        box.m_94144_(value);
        box.m_94199_(1024);
        box.m_94182_(false);
        m_142416_(box);
        fields.add(new TextField("", label, box, x, y + 18, FIELD_H, true, true));
        return box;
    }

    /**
     * Labelled field for one config key. The box starts 210 px right of x and is 120 to 460 px
     * wide as space allows; drawInputs places the label at box x - 210 + 24. Suggestions are
     * chosen from the key's name through suggestionKindForKey.
     */
    private void addText(String key, String label, String value, int x, int y) {
        int boxX = x + 210;
        int w = fitModuleWidth(boxX, 460, 120);
        EditBox box = new EditBox(f_96547_, boxX, y, w, FIELD_H, Component.m_237113_(label));
        box.m_94144_(value);
        box.m_94199_(1024);
        box.m_94182_(false);
        m_142416_(box);
        fields.add(new TextField(key, label, box, boxX, y, FIELD_H, true, false));
        registerSuggestions(box, suggestionKindForKey(key));
    }

    /**
     * Multi-line counterpart of addText, at least 180 px wide. Only the two command keys receive
     * command suggestions.
     */
    private void addTallText(String key, String label, String value, int x, int y, int w, int h) {
        int boxX = x + 210;
        int actualW = fitModuleWidth(boxX, w, 180);
        MultiLineEditBox box = new MultiLineEditBox(f_96547_, boxX, y, actualW, h,
                Component.m_237113_(label), Component.m_237119_());
        box.m_240159_(value);
        box.m_239313_(4096);
        m_142416_(box);
        tallFields.add(new TallTextField(key, label, box, boxX, y, h, true));
        if ("roundStartCommands".equals(key) || "roundEndCommands".equals(key)) {
            registerTallSuggestions(box, SuggestionKind.COMMAND);
        }
    }

    /**
     * Fits a width between x and a point 36 px short of the layout's right edge. The requested
     * width is capped by the space available, the minimum gives way when less space exists, and
     * nothing goes below 24. Example: 64 px available, 460 requested and a minimum of 120 give 64.
     */
    private int fitModuleWidth(int x, int requestedWidth, int minimumWidth) {
        int maximumRight = contentX() + contentLayoutW() - 36;
        int available = Math.max(24, maximumRight - x);
        int minimum = Math.max(24, Math.min(minimumWidth, available));
        return Math.max(minimum, Math.min(requestedWidth, available));
    }

    /**
     * Divides the layout width, minus 48 px of margins and the gaps, among count buttons and caps
     * each share at preferredWidth. minimumWidth wins even if the row then exceeds the layout.
     * Example: layout 900, three buttons and 16 px gaps give (900 - 48 - 32) / 3 = 273, which lies
     * inside 150..280.
     */
    private int compactButtonWidth(int count, int spacing, int minimumWidth, int preferredWidth) {
        int safeCount = Math.max(1, count);
        int available = Math.max(1, contentLayoutW() - 48 - spacing * (safeCount - 1));
        return Math.max(minimumWidth, Math.min(preferredWidth, available / safeCount));
    }

    /**
     * Toggles get no widget; they are only recorded here for drawing and hit testing.
     */
    private void addToggle(String key, String label, boolean value, int x, int y) {
        toggles.add(new Toggle(key, label, value, x, y));
    }

    /**
     * Creates the three boxes of a tracked-score row at the columns from scoreLayout, using the
     * same width drawScores uses. The boxes go into scores rather than fields, so their values are
     * saved only through readScoreRows. The three flags come from the saved column.
     */
    private void addScoreRow(int index, CasterHudConfig.ScoreColumn column, int y) {
        int x = contentX() + MODULE_INSET;
        ScoreLayout layout = scoreLayout(x, contentLayoutW() - 48);
        EditBox label = new EditBox(f_96547_, layout.labelX(), y, layout.labelW(), FIELD_H,
                Component.m_237113_("显示名"));
        EditBox objective = new EditBox(f_96547_, layout.objectiveX(), y, layout.objectiveW(), FIELD_H,
                Component.m_237113_("分数项目"));
        EditBox criteria = new EditBox(f_96547_, layout.criteriaX(), y, layout.criteriaW(), FIELD_H,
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
        registerSuggestions(objective, SuggestionKind.OBJECTIVE);
        registerSuggestions(criteria, SuggestionKind.CRITERIA);
        scores.add(new ScoreRow(index, label, objective, criteria, column.playerCard(),
                column.topBar(), column.obs(), y, layout.labelX(), layout.objectiveX(), layout.criteriaX()));
    }

    /**
     * Lays the columns out from the right: the 54 px delete button 4 px inside the inner right
     * edge, OBS 72 px before it, Top 66 px before that, and Card 76 px before that. The three text
     * columns fill the space up to 28 px before Card, with label taking 28% and objective 34% and
     * criteria the rest, each with a minimum. Example w = 932: fieldsW 616, labelW 172, objectiveW
     * 209, criteriaW 207.
     */
    private ScoreLayout scoreLayout(int x, int w) {
        int innerX = x + 8;
        int innerW = Math.max(360, w - 16);
        int deleteW = 54;
        int deleteX = innerX + innerW - deleteW - 4;
        int obsX = deleteX - 72;
        int topX = obsX - 66;
        int cardX = topX - 76;
        // The text area is kept at least 260 px wide, even if that makes it overlap the checkbox
        // columns.
        int contentEnd = Math.max(innerX + 260, cardX - 28);
        int fieldsW = Math.max(260, contentEnd - innerX);
        int labelW = Math.max(76, fieldsW * 28 / 100);
        int objectiveW = Math.max(92, fieldsW * 34 / 100);
        int objectiveX = innerX + labelW + 14;
        int criteriaX = objectiveX + objectiveW + 14;
        int criteriaW = Math.max(96, contentEnd - criteriaX);
        return new ScoreLayout(innerX, labelW, objectiveX, objectiveW, criteriaX, criteriaW,
                cardX, topX, obsX, deleteX, innerX + innerW - 4);
    }

    /**
     * Buttons with a fixed label wrap it in a supplier that returns the same string.
     */
    private void addButton(String label, int x, int y, int w, int h, boolean scrollable, boolean active, Runnable action) {
        addButton(label, x, y, w, h, scrollable, active, action, false);
    }

    private void addButton(String label, int x, int y, int w, int h, boolean scrollable, boolean active, Runnable action, boolean selected) {
        buttons.add(new UiButton(() -> label, x, y, w, h, scrollable, active, action, selected));
    }

    /**
     * For labels that must follow fields changed by clicks, such as the operator and outcome
     * buttons.
     */
    private void addDynamicButton(Supplier<String> label, int x, int y, int w, int h, boolean scrollable, boolean active, Runnable action) {
        buttons.add(new UiButton(label, x, y, w, h, scrollable, active, action, false));
    }

    /**
     * Draw order matters. Widgets are repositioned for the current scroll, then the panel and
     * fixed buttons are drawn. Inside the content clip come the page cards, input backgrounds, the
     * widgets themselves, the suggestion popup and the scrollable buttons. Dialogs are drawn after
     * the clipped section so they can cover the whole screen.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateWidgetPositions();
        m_280273_(graphics);
        // Dims the whole screen behind the panel.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x66000000);
        drawShell(graphics);
        drawButtons(graphics, mouseX, mouseY, false);
        // Scrollable content is clipped to the content area.
        graphics.m_280588_(contentX() - 8, contentY(), contentX() + contentW() + 10, contentBottom());
        drawPage(graphics);
        // Input backgrounds must be drawn before the widgets in the super call, so that the
        // widgets appear on top of them.
        drawInputs(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawSuggestions(graphics, mouseX, mouseY);
        // Scrollable buttons are drawn after the widgets and the popup, inside the clip, so that
        // their scrolled-out parts are hidden.
        drawButtons(graphics, mouseX, mouseY, true);
        graphics.m_280618_();
        if (queryOpen) {
            drawObjectiveQuery(graphics, mouseX, mouseY);
        }
        if (confirmDialog != null) {
            drawConfirm(graphics, mouseX, mouseY);
        }
    }

    /**
     * Panel background, navigation strip, title with VERSION, current page name, and both
     * scrollbars.
     */
    private void drawShell(GuiGraphics graphics) {
        graphics.m_280509_(panelX(), panelY(), panelX() + panelW(), panelY() + panelH(), PANEL);
        graphics.m_280509_(panelX(), panelY(), panelX() + NAV_WIDTH, panelY() + panelH(), NAV);
        graphics.m_280056_(f_96547_, "DoggieCasterHud " + VERSION, panelX() + 16, panelY() + 18, TEXT, false);
        graphics.m_280056_(f_96547_, page.label(en()), contentX(), panelY() + 18, TEXT, false);
        // Each scrollbar draws only when its scroll range is above zero.
        drawScrollbar(graphics);
        drawHorizontalScrollbar(graphics);
    }

    /**
     * Layout, Markers and Advanced have no cards, so only their inputs and buttons appear.
     */
    private void drawPage(GuiGraphics graphics) {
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

    /**
     * Four fixed-height cards of static text. drawWrapped returns the y below its last line, so
     * each paragraph starts 6 or 8 px under the previous one however many lines it wrapped to.
     */
    private void drawIntro(GuiGraphics graphics) {
        int x = contentX() + MODULE_INSET - hScroll;
        int y = contentY() + 26 - scroll;
        int w = contentLayoutW() - 48;
        drawCard(graphics, x, y, w, 182);
        graphics.m_280056_(f_96547_, "DoggieCasterHud", x + 16, y + 18, TEXT, false);
        graphics.m_280056_(f_96547_, t("版本：0.136    Minecraft Forge 1.20.1", "Version: 0.136    Minecraft Forge 1.20.1"), x + 16, y + 42, MUTED, false);
        graphics.m_280056_(f_96547_, t("作者：示例作者（SampleAuthor） / CoAuthor", "Authors: 示例作者 (SampleAuthor) / CoAuthor"), x + 16, y + 76, TEXT, false);
        graphics.m_280056_(f_96547_, t("联系邮箱：contact@mail.example", "Contact: contact@mail.example"), x + 16, y + 98, MUTED, false);
        int textY = drawWrapped(graphics, t("本模组用于 Minecraft PVP 比赛的解说 HUD、OBS 叠加层、队伍状态显示、队友标识、回合控制、积分池与计分板联动。",
                        "A Minecraft PVP caster toolkit for HUD overlays, OBS browser overlays, team panels, teammate markers, round control, score pools, and scoreboard integration."),
                x + 16, y + 130, Math.max(80, w - 34), MUTED);
        drawWrapped(graphics, t("本模组由示例作者（SampleAuthor）与 CoAuthor 共同创作。如果你有建议或希望它变得更好，欢迎联系上方邮箱。",
                        "Created by 示例作者 (SampleAuthor) and CoAuthor. Suggestions and improvement ideas are welcome through the contact email above."),
                x + 16, textY + 8, Math.max(80, w - 34), MUTED);
        int flowY = y + 202;
        drawCard(graphics, x, flowY, w, 170);
        graphics.m_280056_(f_96547_, t("基础操作流程", "Basic Workflow"), x + 16, flowY + 16, TEXT, false);
        int lineY = drawWrapped(graphics, t("1. 在队伍设置中写入红蓝队与观察者队伍名称、颜色和出生点；使用快捷按钮创建或清理原版 team。",
                        "1. Configure red, blue, and observer teams, colors, and spawns; use quick actions to create or clean vanilla teams."),
                x + 16, flowY + 44, Math.max(80, w - 34), MUTED);
        lineY = drawWrapped(graphics, t("2. 在分数配置或积分池中创建计分板项目；需要任务书奖励时，让任务书执行积分池指令。",
                        "2. Create scoreboard objectives in Scores or Score Pool. Quest-book rewards can call score-pool commands."),
                x + 16, lineY + 6, Math.max(80, w - 34), MUTED);
        lineY = drawWrapped(graphics, t("3. 在全局配置选择比赛模式并同步到服务器，然后开始当前回合；OBS 使用信息页显示的浏览器地址。",
                        "3. Choose a match mode, sync to the server, then start the round. OBS uses the browser URL shown on the Info page."),
                x + 16, lineY + 6, Math.max(80, w - 34), MUTED);
        int modeY = flowY + 190;
        drawCard(graphics, x, modeY, w, 198);
        graphics.m_280056_(f_96547_, t("比赛模式与积分池", "Modes And Score Pool"), x + 16, modeY + 16, TEXT, false);
        lineY = drawWrapped(graphics, t("歼灭战：本回合下方显示双方存活数，死亡复活后按当前规则进入旁观，单回合按存活判定，整局仍按胜利回合数判定。",
                        "Elimination: the top panel shows alive counts. Round results use survival; match results still use rounds won."),
                x + 16, modeY + 44, Math.max(80, w - 34), MUTED);
        lineY = drawWrapped(graphics, t("积分战：未启用积分池时沿用旧计分板聚合；启用积分池后，只把单回合胜负改为队伍积分池目标，整局胜利仍看胜利所需回合。",
                        "Score Race: without the pool it uses legacy objective sums. With the pool enabled, only round judging switches to the team pool target; match victory still uses rounds won."),
                x + 16, lineY + 6, Math.max(80, w - 34), MUTED);
        drawWrapped(graphics, t("任务书示例：/doggiecasterhud scorepool add_player @s 10 round；也可 reduce_player、set_player、add_team、reduce_team、set_team。",
                        "Quest example: /doggiecasterhud scorepool add_player @s 10 round. reduce_player, set_player, add_team, reduce_team, and set_team are also available."),
                x + 16, lineY + 6, Math.max(80, w - 34), MUTED);
        int buildY = modeY + 218;
        drawCard(graphics, x, buildY, w, 150);
        graphics.m_280056_(f_96547_, t("编辑版与玩家版", "Editor And Player Builds"), x + 16, buildY + 16, TEXT, false);
        lineY = drawWrapped(graphics, t("当前版本仍是编辑版：管理员可配置队伍、颜色、规则、积分池、服务器同步和可视化布局。后续玩家版应只保留 HUD、OBS 所需数据接收和必要的本地显示设置。",
                        "This build is still the editor build: admins can configure teams, colors, rules, score pools, server sync, and visual layout. A future player build should keep only HUD display, OBS data receiving, and essential local display options."),
                x + 16, buildY + 44, Math.max(80, w - 34), MUTED);
        drawWrapped(graphics, t("为了避免玩家端误改比赛配置，服务器相关配置应由管理员编辑版同步，普通玩家只接收服务端下发的比赛状态。",
                        "To avoid accidental player-side changes, server-side match settings should be synced from the admin editor build, while normal players receive server match state."),
                x + 16, lineY + 6, Math.max(80, w - 34), MUTED);
    }

    /**
     * Reads the latest match state from ClientMatchCache and the saved config on every frame. Four
     * stat cards share one row, each (layoutW - 72) / 4 wide with a 10 px gap and at least 120
     * wide. Example: a layout width of 720 gives 162.
     */
    private void drawInfo(GuiGraphics g) {
        MatchStatePacket state = ClientMatchCache.latest();
        int x = contentX() + MODULE_INSET - hScroll;
        int y = contentY() + 22 - scroll;
        int cardW = Math.max(120, (contentLayoutW() - 72) / 4);
        drawStat(g, x, y, cardW, t("队伍1人数", "Team 1"), Integer.toString(state.red().size()));
        drawStat(g, x + cardW + 10, y, cardW, t("队伍2人数", "Team 2"), Integer.toString(state.blue().size()));
        drawStat(g, x + (cardW + 10) * 2, y, cardW, t("当前比分", "Score"), state.redScore() + " : " + state.blueScore());
        drawStat(g, x + (cardW + 10) * 3, y, cardW, t("当前回合", "Round"), state.mainValue());

        y += 92;
        drawCard(g, x, y, contentLayoutW() - 48, 118);
        g.m_280056_(this.f_96547_, t("服务器信息", "Server Info"), x + 14, y + 14, TEXT, false);
        // The port comes from the saved config; the host part is a fixed placeholder text.
        g.m_280056_(this.f_96547_, t("OBS 地址：http://服务器IP:", "OBS URL: http://SERVER_IP:") + CasterHudConfig.get().obsPort() + "/", x + 14, y + 40, MUTED, false);
        int infoLineY = drawWrapped(g, t("配置文件：", "Config file: ") + CasterHudConfig.path(), x + 14, y + 62, Math.max(80, contentLayoutW() - 76), MUTED);
        g.m_280056_(this.f_96547_, t("时间：", "Time: ") + state.timeValue(), x + 14, infoLineY + 6, MUTED, false);

        y += 138;
        drawCard(g, x, y, contentLayoutW() - 48, 140);
        g.m_280056_(this.f_96547_, t("当前正在记录的比分", "Tracked Scores"), x + 14, y + 14, TEXT, false);
        int lineY = y + 42;
        // One 18 px line per configured score column, starting 42 px into a card of fixed height
        // 140. As in drawDiagnostics, drawing stops before a line would cross the card's bottom.
        for (CasterHudConfig.ScoreColumn column : CasterHudConfig.get().scoreColumns()) {
            if (lineY > y + 140 - 18) {
                break;
            }
            g.m_280056_(this.f_96547_, column.label() + " / " + column.objective(), x + 18, lineY, MUTED, false);
            lineY += 18;
        }

        // The diagnostics card sits exactly where buildInfo placed the check button.
        y += 160;
        drawDiagnostics(g, x, y, contentLayoutW() - 48, 180);
    }

    /**
     * Draws frames and headers for the Scores page. The row boxes are widgets drawn elsewhere, so
     * this adds the backgrounds, checkboxes and delete buttons, using the same layout the click
     * handler tests.
     */
    private void drawScores(GuiGraphics g) {
        int x = contentX() + MODULE_INSET - hScroll;
        int w = contentLayoutW() - 48;
        int addY = contentY() + 22 - scroll;
        drawModule(g, x, addY, w, 252, t("添加分数项目", "Add Score Item"), t("确认添加会创建对应计分板项目；统计类型可填写 vanilla 或其他模组提供的类型。", "Adding creates the objective. Criteria may be vanilla or provided by another mod."));
        // contentY() + 314 equals tableY in buildScores, so the headers line up with rows that
        // start 36 px lower.
        int y = contentY() + 314 - scroll;
        int rowStep = 44;
        int visibleRows = Math.max(1, this.scores.size());
        int tableH = 64 + visibleRows * rowStep;
        ScoreLayout layout = scoreLayout(x, w);
        drawModule(g, x, y - 36, w, tableH + 24, t("已有分数", "Tracked Scores"), "");
        g.m_280056_(this.f_96547_, t("显示名", "Label"), layout.labelX, y, MUTED, false);
        g.m_280056_(this.f_96547_, t("分数项目", "Objective"), layout.objectiveX, y, MUTED, false);
        g.m_280056_(this.f_96547_, t("统计类型", "Criteria"), layout.criteriaX, y, MUTED, false);
        g.m_280056_(this.f_96547_, t("玩家卡片", "Card"), layout.cardX - 20, y, MUTED, false);
        g.m_280056_(this.f_96547_, t("顶部栏", "Top"), layout.topX - 12, y, MUTED, false);
        g.m_280056_(this.f_96547_, "OBS", layout.obsX - 4, y, MUTED, false);
        g.m_280056_(this.f_96547_, t("删除", "Delete"), layout.deleteX, y, MUTED, false);
        for (ScoreRow row : this.scores) {
            int actualY = row.baseY - this.scroll;
            // Rows scrolled outside the content area are skipped.
            if (!visibleContent(actualY, 32)) continue;
            g.m_280509_(x + 2, actualY - 8, layout.rowRight, actualY + 32, row.index % 2 == 0 ? ROW : ROW_LIGHT);
            drawCheck(g, layout.cardX, actualY + 3, row.playerCard);
            drawCheck(g, layout.topX, actualY + 3, row.topBar);
            drawCheck(g, layout.obsX, actualY + 3, row.obs);
            drawMiniButton(g, layout.deleteX, actualY, 54, 22, t("删除", "Delete"), RED, true);
        }
        // The placeholder uses the first row's slot, which buildScores reserves by counting at
        // least one row.
        if (this.scores.isEmpty()) {
            int emptyY = y + 36;
            g.m_280509_(x + 2, emptyY - 8, layout.rowRight, emptyY + 32, ROW);
            g.m_280056_(this.f_96547_, t("暂无分数项目", "No score items"), layout.labelX, emptyY + 5, MUTED, false);
        }
        // Same toolsY as in buildScores: y + 36 + rows * 44 + 44.
        int toolsY = y + 80 + visibleRows * rowStep;
        drawModule(g, x, toolsY, w, 104, t("计分板工具", "Scoreboard Tools"), "");
        int helpY = toolsY + 128;
        drawCard(g, x, helpY, w, 150);
        g.m_280056_(this.f_96547_, t("常见可创建分数", "Common Score Objectives"), x + 14, helpY + 14, TEXT, false);
        g.m_280056_(this.f_96547_, t("击杀 / 记录玩家击杀数 / /scoreboard objectives add kills playerKillCount", "Kills / player kills / /scoreboard objectives add kills playerKillCount"), x + 14, helpY + 42, MUTED, false);
        g.m_280056_(this.f_96547_, t("死亡 / 记录玩家死亡数 / /scoreboard objectives add deaths deathCount", "Deaths / player deaths / /scoreboard objectives add deaths deathCount"), x + 14, helpY + 66, MUTED, false);
        g.m_280056_(this.f_96547_, t("血量 / 记录玩家血量 / /scoreboard objectives add hp health", "Health / player health / /scoreboard objectives add hp health"), x + 14, helpY + 90, MUTED, false);
        g.m_280056_(this.f_96547_, t("自定义积分 / 手动控制积分 / /scoreboard objectives add score dummy", "Custom / manual score / /scoreboard objectives add score dummy"), x + 14, helpY + 114, MUTED, false);
    }

    /**
     * Draws the pool modules and one text row per rule. Column x positions are fixed offsets from
     * x. deleteX (x + w - 84) and enabledX (x + 800) are repeated in the click handler, so they
     * must change together.
     */
    private void drawScorePool(GuiGraphics g) {
        int x = contentX() + MODULE_INSET - hScroll;
        int w = contentLayoutW() - 48;
        int y = contentY() + 22 - scroll;
        drawModule(g, x, y, w, 276, t("积分池基础设置", "Score Pool Settings"), t("队伍积分池用于任务书、击杀实体、手动指令等行为奖励。积分战可用队伍积分池作为单回合胜负条件。", "Team score pool powers quest rewards, entity kills, and manual score awards. Score Race can use it as the round win condition."));

        int addY = y + 304;
        drawModule(g, x, addY, w, 126, t("添加奖励规则", "Add Reward Rule"), t("事件类型：task_command / player_kill / entity_kill。entity_kill 的条件填写实体ID，例如 minecraft:zombie；留空或 * 表示任意实体。", "Event types: task_command / player_kill / entity_kill. For entity_kill, condition is an entity id such as minecraft:zombie; blank or * matches any entity."));

        int tableY = addY + 146;
        int visibleRows = Math.max(1, this.scorePoolRows.size());
        drawModule(g, x, tableY, w, 70 + visibleRows * 34, t("已生效奖励类型", "Active Reward Rules"), "");
        int labelX = x + 18;
        int eventX = x + 190;
        int conditionX = x + 330;
        int targetX = x + 560;
        int amountX = x + 720;
        int enabledX = x + 800;
        int deleteX = x + w - 84;
        int headerY = tableY + 36;
        g.m_280056_(this.f_96547_, t("规则名", "Rule"), labelX, headerY, MUTED, false);
        g.m_280056_(this.f_96547_, t("类型", "Type"), eventX, headerY, MUTED, false);
        g.m_280056_(this.f_96547_, t("条件", "Condition"), conditionX, headerY, MUTED, false);
        g.m_280056_(this.f_96547_, t("目标", "Target"), targetX, headerY, MUTED, false);
        g.m_280056_(this.f_96547_, t("分值", "Amount"), amountX, headerY, MUTED, false);
        g.m_280056_(this.f_96547_, t("启用", "On"), enabledX, headerY, MUTED, false);
        for (ScorePoolRuleRow row : this.scorePoolRows) {
            int actualY = row.baseY - this.scroll;
            if (!visibleContent(actualY, 28)) continue;
            CasterHudConfig.ScorePoolRule rule = row.rule;
            g.m_280509_(x + 2, actualY - 6, x + w - 8, actualY + 24, row.index % 2 == 0 ? ROW : ROW_LIGHT);
            // A blank label falls back to the event name, and a blank condition is shown as "*".
            // Each text is trimmed to its column width.
            g.m_280056_(this.f_96547_, trim(rule.label().isBlank() ? rule.event() : rule.label(), 140), labelX, actualY + 3, TEXT, false);
            g.m_280056_(this.f_96547_, trim(rule.event(), 110), eventX, actualY + 3, MUTED, false);
            g.m_280056_(this.f_96547_, trim(rule.condition().isBlank() ? "*" : rule.condition(), 190), conditionX, actualY + 3, MUTED, false);
            g.m_280056_(this.f_96547_, trim(rule.target(), 120), targetX, actualY + 3, MUTED, false);
            g.m_280056_(this.f_96547_, Integer.toString(rule.amount()), amountX, actualY + 3, TEXT, false);
            drawCheck(g, enabledX, actualY, rule.enabled());
            drawMiniButton(g, deleteX, actualY - 2, 54, 22, t("删除", "Delete"), RED, true);
        }
        if (this.scorePoolRows.isEmpty()) {
            int emptyY = tableY + 54;
            g.m_280509_(x + 2, emptyY - 6, x + w - 8, emptyY + 24, ROW);
            g.m_280056_(this.f_96547_, t("暂无奖励规则", "No reward rules"), labelX, emptyY + 3, MUTED, false);
        }

        int toolsY = tableY + 70 + visibleRows * 34 + MODULE_GAP;
        drawModule(g, x, toolsY, w, 146, t("积分池工具", "Score Pool Tools"), t("任务书奖励指令示例：add_player 增加，reduce_player 减少，set_team 设置队伍积分。", "Quest commands: add_player adds, reduce_player subtracts, set_team sets a team score."));
    }

    /**
     * Draws only the four module frames; drawInputs draws the fields. The module tops use the same
     * sums as buildTeams.
     */
    private void drawTeams(GuiGraphics g) {
        int x = contentX() + MODULE_INSET - hScroll;
        int w = contentLayoutW() - 48;
        int identityY = contentY() + 18 - scroll;
        int colorY = identityY + 226 + MODULE_GAP;
        int spawnY = colorY + 116 + MODULE_GAP;
        int commandY = spawnY + 236 + MODULE_GAP;
        drawModule(g, x, identityY, w, 226, t("队伍身份", "Team Identity"), "");
        drawModule(g, x, colorY, w, 116, t("队伍颜色", "Team Colors"), "");
        drawModule(g, x, spawnY, w, 236, t("出生点与回合传送", "Spawns and Round Start Teleport"), "");
        drawModule(g, x, commandY, w, 82, t("队伍快捷命令", "Team Commands"), "");
    }

    /**
     * Reads the saved config, so the mode description and the mode-specific texts follow the saved
     * mode, which is the same mode buildGlobal used to choose the controls.
     */
    private void drawGlobal(GuiGraphics g) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        int x = contentX() + MODULE_INSET - hScroll;
        int w = contentLayoutW() - 48;
        int y = contentY() + 22 - scroll;
        drawModule(g, x, y, w, 96, t("回合控制", "Round Control"), t("开始、暂停或清空当前比赛数据。开始新回合前会重置当前回合数据。", "Start, pause, or clear the current match. Starting a round resets current round data first."));
        y += 96 + MODULE_GAP;
        String desc = en() ? config.matchMode().descriptionEn() : config.matchMode().descriptionZh();
        drawModule(g, x, y, w, 112, t("比赛模式", "Match Mode"), desc);
        y += 112 + MODULE_GAP;
        int modeSpecificH = modeSpecificHeight(config.matchMode());
        String modeTitle = switch (config.matchMode()) {
            case ELIMINATION -> t("歼灭战设置", "Elimination Settings");
            case SCORE -> t("积分战设置", "Score Race Settings");
            case TIMED -> t("时间赛设置", "Timed Score Settings");
            case CUSTOM -> t("自定义模式设置", "Custom Mode Settings");
        };
        String modeDesc = switch (config.matchMode()) {
            case ELIMINATION -> t("歼灭战不需要设置回合目标积分，只按存活与时间判定。", "Elimination does not need a target score; it resolves by survival and time.");
            case SCORE -> t("选择用于判定本回合胜负的积分项目，并设置达到多少分赢下回合。", "Choose the score objective for the round and the target value required to win.");
            case TIMED -> t("选择用于时间结束后比较的积分项目；启用积分池后将比较双方队伍积分池。", "Choose the score source compared when time expires; enabling the pool compares team pool scores.");
            case CUSTOM -> t("可使用自定义触发/规则，也可启用积分池目标作为回合判定。", "Use custom triggers/rules, or enable the team score pool target as the round judgement.");
        };
        drawModule(g, x, y, w, modeSpecificH, modeTitle, modeDesc);
        if (config.matchMode() == CasterHudConfig.MatchMode.SCORE) {
            drawScoreModeDetails(g, x, y, w, config);
        }
        if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM) {
            drawCustomModeDetails(g, x, y, w, config);
        }
        // Advances by the same amounts buildGlobal adds: the mode-specific height plus MODULE_GAP,
        // then 464 = 436 + 28, and 248 = 220 + 28 for each command module.
        y += modeSpecificH + MODULE_GAP;
        drawModule(g, x, y, w, 436, t("通用回合设置", "General Round Settings"), t("所有比赛模式都会使用这些参数。", "These parameters apply to every match mode."));
        y += 464;
        drawModule(g, x, y, w, 220, t("回合开始额外指令", "Round-Start Commands"), t("可在倒计时结束、回合正式开始时按顺序执行指令。多个指令用英文分号分隔。", "Optionally run commands when the countdown ends and the round starts. Separate multiple commands with semicolons."));
        y += 220 + MODULE_GAP;
        drawModule(g, x, y, w, 220, t("回合结束额外指令", "Round-End Commands"), t("可在回合结束后按顺序执行指令，例如清理战场实体。多个指令用英文分号分隔。", "Optionally run commands after each round, such as cleaning up entities. Separate multiple commands with semicolons."));
        y += 220 + MODULE_GAP;
        drawModule(g, x, y, w, 410, t("计分板绑定", "Scoreboard Bindings"), t("这里绑定血量、整局比分、回合和时间等底层计分板项目。", "Bind the underlying objectives used for health, match score, round, and time."));
    }

    /**
     * Height of the mode-specific module. buildGlobal and drawGlobal both call it, so changing a
     * value moves every later module together with its widgets. CUSTOM is the tallest because it
     * holds three forms plus the lists drawn 420 px down.
     */
    private int modeSpecificHeight(CasterHudConfig.MatchMode mode) {
        return switch (mode) {
            case ELIMINATION -> 92;
            case TIMED -> 166;
            case SCORE -> 254;
            case CUSTOM -> 560;
        };
    }

    /**
     * Text under the Score-mode controls. With the pool on it is drawn at y + 134 and y + 150,
     * below the link at y + 96; with the pool off it is drawn at y + 194, below the link at y +
     * 188. Text is trimmed to w - 28.
     */
    private void drawScoreModeDetails(GuiGraphics graphics, int x, int y, int w, CasterHudConfig.Snapshot config) {
        if (config.scorePoolEnabled()) {
            graphics.m_280056_(f_96547_, trim(t("当前积分战使用队伍积分池；目标分、计分板项目和奖励规则在积分池页面统一维护。",
                    "Score race uses the team score pool; target, objective, and reward rules are maintained on the Score Pool page."), w - 28), x + 14, y + 134, MUTED, false);
            graphics.m_280056_(f_96547_, trim(t("本回合条件读取当前积分池目标：", "Current round pool target: ")
                    + config.scorePoolLabel() + " >= " + config.scorePoolTarget(), w - 28), x + 14, y + 150, MUTED, false);
        } else {
            graphics.m_280056_(f_96547_, trim(t("当前积分战使用旧积分项目聚合；启用上方开关后会改用队伍积分池。",
                    "Score race uses the legacy objective sum; enable the toggle above to use the team pool."), w - 28), x + 14, y + 194, MUTED, false);
        }
    }

    /**
     * Draws captions above each form, then the saved triggers on the left and the saved rules
     * starting at x + max(360, w / 2). Each entry takes one 14 px line, beginning 420 px into the
     * module.
     */
    private void drawCustomModeDetails(GuiGraphics graphics, int x, int y, int w, CasterHudConfig.Snapshot config) {
        graphics.m_280056_(f_96547_, t("触发条件：若对象的分数达到指定条件，则立即结算回合。",
                "Trigger: resolve the round when a holder score matches the condition."), x + 14, y + 96, MUTED, false);
        graphics.m_280056_(f_96547_, t("队伍比较规则：若队伍A的分数与队伍B的分数满足比较，则按结果处理。",
                "Team compare: compare Team A score with Team B score, then apply the result."), x + 14, y + 196, MUTED, false);
        graphics.m_280056_(f_96547_, t("分数阈值规则：若队伍分数达到数值条件，则按结果处理。",
                "Threshold: compare a team score with a number, then apply the result."), x + 14, y + 304, MUTED, false);

        int listY = y + 420;
        graphics.m_280056_(f_96547_, t("已有触发：", "Triggers: "), x + 14, listY, TEXT, false);
        int textX = x + 92;
        int lineY = listY;
        if (config.customTriggers().isEmpty()) {
            graphics.m_280056_(f_96547_, t("无", "None"), textX, lineY, MUTED, false);
        } else {
            for (CasterHudConfig.CustomTrigger trigger : config.customTriggers()) {
                graphics.m_280056_(f_96547_, trim(formatTrigger(trigger), Math.max(80, w / 2 - 120)), textX, lineY,
                        MUTED, false);
                lineY += 14;
            }
        }

        int rulesX = x + Math.max(360, w / 2);
        lineY = listY;
        graphics.m_280056_(f_96547_, t("已有规则：", "Rules: "), rulesX, lineY, TEXT, false);
        int ruleTextX = rulesX + 92;
        if (config.customRules().isEmpty()) {
            graphics.m_280056_(f_96547_, t("无", "None"), ruleTextX, lineY, MUTED, false);
        } else {
            for (CasterHudConfig.CustomRule rule : config.customRules()) {
                graphics.m_280056_(f_96547_, trim(formatRule(rule), Math.max(80, x + w - ruleTextX - 16)), ruleTextX,
                        lineY, MUTED, false);
                lineY += 14;
            }
        }
    }

    /**
     * Draws a label, a dark background and an underline behind each visible box, each score-row
     * box and each toggle. Box x already includes hScroll from updateWidgetPositions, while y is
     * recomputed as baseY - scroll; both match the position given to the widget this frame.
     */
    private void drawInputs(GuiGraphics graphics) {
        for (TextField field : fields) {
            int actualY = field.baseY - scroll;
            if (!field.box.f_93624_) continue;
            if (!field.label.isEmpty()) {
                // Stacked labels sit over the box. Other labels start 24 px right of the label
                // origin, which is box x minus 80 for inline boxes and minus 210 for keyed fields.
                int labelX = field.stacked ? field.box.m_252754_()
                        : field.box.m_252754_() - (field.key.isEmpty() ? 80 : 210) + 24;
                int labelY = field.stacked ? actualY - 15 : actualY + 6;
                graphics.m_280056_(f_96547_, field.label, labelX, labelY, TEXT, false);
            }
            graphics.m_280509_(field.box.m_252754_() - 4, actualY - 3, field.box.m_252754_() + field.box.m_5711_() + 4,
                    actualY + field.height + 3, 0xEE05070C);
            graphics.m_280509_(field.box.m_252754_() - 4, actualY + field.height + 2,
                    field.box.m_252754_() + field.box.m_5711_() + 4, actualY + field.height + 3, 0xFF8E8E8E);
        }
        for (TallTextField field : tallFields) {
            int actualY = field.baseY - scroll;
            if (!field.box.f_93624_) continue;
            if (!field.label.isEmpty()) {
                graphics.m_280056_(f_96547_, field.label, field.box.m_252754_() - 210 + 24, actualY + 6, TEXT, false);
            }
            graphics.m_280509_(field.box.m_252754_() - 4, actualY - 3, field.box.m_252754_() + field.box.m_5711_() + 4,
                    actualY + field.height + 3, 0xEE05070C);
            graphics.m_280509_(field.box.m_252754_() - 4, actualY + field.height + 2,
                    field.box.m_252754_() + field.box.m_5711_() + 4, actualY + field.height + 3, 0xFF8E8E8E);
        }
        for (ScoreRow row : scores) {
            drawBox(graphics, row.labelBox);
            drawBox(graphics, row.objectiveBox);
            drawBox(graphics, row.criteriaBox);
        }
        for (Toggle toggle : toggles) {
            int y = toggle.baseY - scroll;
            if (!visibleContent(y, 28)) continue;
            int x = toggle.x - hScroll;
            graphics.m_280056_(f_96547_, toggle.label, x, y + 7, TEXT, false);
            // The On/Off button uses the same rectangle as the toggle hit test in the click
            // handler.
            drawMiniButton(graphics, x + 180, y, 70, 24, toggle.value ? t("开启", "On") : t("关闭", "Off"),
                    toggle.value ? GREEN : DISABLED, true);
        }
    }

    /**
     * Same background and underline as drawInputs, taken from the box's current position and
     * skipped for hidden boxes.
     */
    private void drawBox(GuiGraphics graphics, EditBox box) {
        if (!box.f_93624_) return;
        graphics.m_280509_(box.m_252754_() - 4, box.m_252907_() - 3, box.m_252754_() + box.m_5711_() + 4,
                box.m_252907_() + FIELD_H + 3, 0xEE05070C);
        graphics.m_280509_(box.m_252754_() - 4, box.m_252907_() + FIELD_H + 2, box.m_252754_() + box.m_5711_() + 4,
                box.m_252907_() + FIELD_H + 3, 0xFF8E8E8E);
    }

    /**
     * Rebuilds the popup on each frame from the active box. The row hover test uses the same
     * geometry as clickSuggestion. It draws with a third-axis offset of 540, lower than the 560
     * and 600 used by the lookup and confirm overlays.
     */
    private void drawSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
        SuggestionPopup popup = activeSuggestionPopup();
        if (popup == null) return;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 540);
        int h = popup.values.size() * popup.rowH + 6;
        graphics.m_280509_(popup.x, popup.y, popup.x + popup.w, popup.y + h, 0xF405070C);
        graphics.m_280509_(popup.x, popup.y, popup.x + popup.w, popup.y + 1, 0xFF4B5563);
        graphics.m_280509_(popup.x, popup.y + h - 1, popup.x + popup.w, popup.y + h, 0xFF111827);
        int rowY = popup.y + 3;
        for (String value : popup.values) {
            boolean hover = inside(mouseX, mouseY, popup.x, rowY - 1, popup.w, popup.rowH);
            if (hover) {
                graphics.m_280509_(popup.x + 2, rowY - 1, popup.x + popup.w - 2, rowY + popup.rowH - 1, 0xAA1F2937);
            }
            graphics.m_280056_(f_96547_, trim(value, popup.w - 12), popup.x + 6, rowY + 4,
                    hover ? TEXT : MUTED, false);
            rowY += popup.rowH;
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Hit-tests the same rows that drawSuggestions draws and applies the clicked value. A click
     * anywhere else returns false, so the rest of the click handling runs.
     */
    private boolean clickSuggestion(double mouseX, double mouseY) {
        SuggestionPopup popup = activeSuggestionPopup();
        if (popup == null) return false;
        int rowY = popup.y + 3;
        for (String value : popup.values) {
            if (inside(mouseX, mouseY, popup.x, rowY - 1, popup.w, popup.rowH)) {
                applySuggestion(popup, value);
                return true;
            }
            rowY += popup.rowH;
        }
        return false;
    }

    /**
     * Used by the Tab key. It returns false when there is no popup or no value, so Tab then
     * reaches the base screen.
     */
    private boolean applyFirstSuggestion() {
        SuggestionPopup popup = activeSuggestionPopup();
        if (popup == null || popup.values.isEmpty()) return false;
        applySuggestion(popup, popup.values.get(0));
        return true;
    }

    /**
     * Picks the first visible single-line box for which m_93696_ holds and that has matches, then
     * does the same for multi-line boxes; only one popup is shown. Returns null while a dialog or
     * the lookup is open. Single-line boxes match their whole text and show up to 6 values;
     * multi-line boxes match their last command part and show up to 5.
     */
    private SuggestionPopup activeSuggestionPopup() {
        if (confirmDialog != null || queryOpen) return null;
        for (SuggestionBinding binding : suggestionBindings) {
            EditBox box = binding.box;
            if (!box.f_93624_ || !box.m_93696_()) continue;
            List<String> values = suggestions(binding.kind, box.m_94155_(), 6);
            if (values.isEmpty()) continue;
            return popupFor(box, null, values, false);
        }
        for (TallSuggestionBinding binding : tallSuggestionBindings) {
            MultiLineEditBox box = binding.box;
            if (!box.f_93624_ || !box.m_93696_()) continue;
            List<String> values = suggestions(binding.kind, activeCommandPart(box.m_239249_()), 5);
            if (values.isEmpty()) continue;
            return popupFor(null, box, values, true);
        }
        return null;
    }

    /**
     * Width is box width + 70, clamped to 190..380, and x is kept inside the content area. The
     * popup goes 6 px below the box, or 6 px above it when its height would pass contentBottom().
     * Example: four values make it 4 * 18 + 6 = 78 px tall.
     */
    private SuggestionPopup popupFor(EditBox box, MultiLineEditBox tallBox, List<String> values, boolean tall) {
        int rowH = 18;
        int boxX = tall ? tallBox.m_252754_() : box.m_252754_();
        int boxY = tall ? tallBox.m_252907_() : box.m_252907_();
        int boxW = tall ? tallBox.m_5711_() : box.m_5711_();
        int popupW = Math.max(190, Math.min(380, boxW + 70));
        int x = Math.max(contentX(), Math.min(boxX, contentX() + contentW() - popupW - 8));
        int preferredY = boxY + (tall ? tallBox.m_93694_() : FIELD_H) + 6;
        int h = values.size() * rowH + 6;
        // Flip the popup above the box when it would run past the content area.
        int y = preferredY + h > contentBottom() ? boxY - h - 6 : preferredY;
        return new SuggestionPopup(box, tallBox, values, x, y, popupW, rowH, tall);
    }

    /**
     * In a command box only the last command is replaced. Choosing an objective for the Add Score
     * form also resets its criteria to criteriaFor(value), and fills the label from guessLabel
     * when the label is blank.
     */
    private void applySuggestion(SuggestionPopup popup, String value) {
        if (popup.tall) {
            popup.tallBox.m_240159_(withCommandSuggestion(popup.tallBox.m_239249_(), value));
        } else {
            popup.box.m_94144_(value);
            if (popup.box == addScoreObjective) {
                if (addScoreCriteria != null) {
                    addScoreCriteria.m_94144_(criteriaFor(value));
                }
                if (addScoreLabel != null && addScoreLabel.m_94155_().isBlank()) {
                    addScoreLabel.m_94144_(guessLabel(value));
                }
            }
        }
    }

    /**
     * Null boxes and NONE are ignored, so callers can pass suggestionKindForKey results without
     * checking them.
     */
    private void registerSuggestions(EditBox box, SuggestionKind kind) {
        if (box == null || kind == SuggestionKind.NONE) return;
        suggestionBindings.add(new SuggestionBinding(box, kind));
    }

    private void registerTallSuggestions(MultiLineEditBox box, SuggestionKind kind) {
        if (box == null || kind == SuggestionKind.NONE) return;
        tallSuggestionBindings.add(new TallSuggestionBinding(box, kind));
    }

    /**
     * Maps a config key to a suggestion list by substring, testing objective, then team, then
     * holder. Examples: scorePoolObjective gives OBJECTIVE, observerTeam gives TEAM,
     * blueScoreHolder gives HOLDER, and redDisplayName or an empty key give NONE.
     */
    private SuggestionKind suggestionKindForKey(String key) {
        if (key == null || key.isBlank()) return SuggestionKind.NONE;
        String normalized = key.toLowerCase(Locale.ROOT);
        if (normalized.endsWith("objective") || normalized.contains("objective")) {
            return SuggestionKind.OBJECTIVE;
        }
        if (normalized.endsWith("team") || normalized.contains("team")) {
            return SuggestionKind.TEAM;
        }
        if (normalized.endsWith("holder") || normalized.contains("holder")) {
            return SuggestionKind.HOLDER;
        }
        return SuggestionKind.NONE;
    }

    /**
     * Collects candidates in a LinkedHashSet, so configured names come first and a repeated name
     * appears once. The input is trimmed and lower-cased. A blank filter keeps every value;
     * otherwise a case-insensitive substring match is required. Collection stops at limit.
     * Example: OBJECTIVE with input "KI" keeps "kills" and any configured objective containing
     * "ki".
     */
    private List<String> suggestions(SuggestionKind kind, String input, int limit) {
        Set<String> values = new LinkedHashSet<>();
        // currentConfig() includes unsaved edits, so names just typed elsewhere on the page are
        // offered. It is rebuilt on every call, and this runs every frame while a box is active.
        CasterHudConfig.Snapshot config = currentConfig();
        switch (kind) {
            case OBJECTIVE -> addObjectiveSuggestions(values, config);
            case CRITERIA -> {
                values.add("dummy");
                values.add("health");
                values.add("playerKillCount");
                values.add("deathCount");
                values.add("totalKillCount");
                values.add("minecraft.custom:minecraft.damage_dealt");
                values.add("minecraft.custom:minecraft.damage_taken");
            }
            case TEAM -> {
                addName(values, config.redTeam());
                addName(values, config.blueTeam());
                addName(values, config.observerTeam());
                values.add("red");
                values.add("blue");
                values.add("caster");
            }
            case HOLDER -> {
                addName(values, config.redScoreHolder());
                addName(values, config.blueScoreHolder());
                addName(values, config.mainHolder());
                addName(values, config.timeHolder());
                values.add("red");
                values.add("blue");
                values.add("round");
                values.add("time");
                values.add("@s");
                values.add("@a");
            }
            case POOL_EVENT -> {
                values.add("task_command");
                values.add("player_kill");
                values.add("entity_kill");
            }
            case ENTITY_CONDITION -> {
                values.add("*");
                values.add("minecraft:player");
                values.add("minecraft:zombie");
                values.add("minecraft:skeleton");
                values.add("minecraft:creeper");
                values.add("minecraft:pillager");
            }
            case POOL_TARGET -> {
                values.add("player_team");
                values.add("killer_team");
                values.add("submitter_team");
                values.add("red");
                values.add("blue");
                addName(values, config.redTeam());
                addName(values, config.blueTeam());
            }
            case COMMAND -> {
                values.add("doggiecasterhud scorepool add_player @s 10 round");
                values.add("doggiecasterhud scorepool reduce_player @s 10 round");
                values.add("doggiecasterhud scorepool set_player @s 100 round");
                values.add("doggiecasterhud scorepool add_team blue 10 round");
                values.add("doggiecasterhud scorepool set_team red 100 round");
                values.add("kill @e[type=minecraft:item]");
                values.add("effect clear @a");
            }
            case NONE -> {
            }
        }
        String filter = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        for (String value : values) {
            if (value.isBlank()) continue;
            String lower = value.toLowerCase(Locale.ROOT);
            if (filter.isBlank() || lower.startsWith(filter) || lower.contains(filter)) {
                matched.add(value);
            }
            if (matched.size() >= limit) break;
        }
        return matched;
    }

    /**
     * Adds configured objectives first, then fixed common names, then the tracked score columns,
     * and last every objective returned by objectives().
     */
    private void addObjectiveSuggestions(Set<String> values, CasterHudConfig.Snapshot config) {
        addName(values, config.healthObjective());
        addName(values, config.roundScoreObjective());
        addName(values, config.matchScoreObjective());
        addName(values, config.mainObjective());
        addName(values, config.timeObjective());
        addName(values, config.scorePoolObjective());
        values.add("hp");
        values.add("kills");
        values.add("deaths");
        values.add("match_score");
        values.add("round");
        values.add("match_time");
        values.add("team_pool");
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            addName(values, column.objective());
        }
        for (Objective objective : objectives()) {
            addName(values, objective.m_83320_());
        }
    }

    // Commands in a tall box are separated by ';'; only the last one is completed.
    private String activeCommandPart(String value) {
        // Example: "say hi; eff" gives "eff". Text without ';' is used whole, and null gives an
        // empty string.
        if (value == null) return "";
        int split = value.lastIndexOf(';');
        return split >= 0 ? value.substring(split + 1).trim() : value.trim();
    }

    private String withCommandSuggestion(String current, String suggestion) {
        String value = current == null ? "" : current;
        int split = value.lastIndexOf(';');
        if (split < 0) return suggestion;
        String prefix = value.substring(0, split + 1).trim();
        return prefix + " " + suggestion;
    }

    /**
     * Called twice per frame: once for fixed buttons outside the clip and once for scrollable ones
     * inside it. Scrollable buttons outside the content area are skipped, matching the click test.
     */
    private void drawButtons(GuiGraphics graphics, int mouseX, int mouseY, boolean scrollableOnly) {
        for (UiButton button : buttons) {
            if (button.scrollable != scrollableOnly) continue;
            int y = button.y(scroll);
            if (button.scrollable && !visibleContent(y, button.height)) continue;
            int x = button.x(hScroll);
            drawMcButton(graphics, x, y, button.width, button.height, button.label(), button.active, button.selected,
                    inside(mouseX, mouseY, x, y, button.width, button.height));
        }
    }

    /**
     * Lists the world's objectives 48 px apart, scrolled by queryScroll. Only rows whose top lies
     * between 46 px below the dialog top and 42 px above its bottom are drawn. The close and Fill
     * rectangles are recomputed the same way in the click handler.
     */
    private void drawObjectiveQuery(GuiGraphics graphics, int mouseX, int mouseY) {
        int w = Math.min(700, this.f_96543_ - 80);
        int h = Math.min(430, this.f_96544_ - 80);
        int x = (this.f_96543_ - w) / 2;
        int y = (this.f_96544_ - h) / 2;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 560.0F);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE6000000);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        graphics.m_280056_(this.f_96547_, t("参数名称查询", "Objective Lookup"), x + 18, y + 16, TEXT, false);
        drawMiniButton(graphics, x + w - 54, y + 10, 38, 22, "X", TEXT, true);
        int rowY = y + 52 - this.queryScroll;
        for (Objective objective : objectives()) {
            if (rowY >= y + 46 && rowY <= y + h - 42) {
                graphics.m_280509_(x + 16, rowY, x + w - 16, rowY + 42, ROW);
                graphics.m_280056_(this.f_96547_, objective.m_83320_(), x + 28, rowY + 8, TEXT, false);
                graphics.m_280056_(this.f_96547_, explainObjective(objective), x + 28, rowY + 25, MUTED, false);
                drawMiniButton(graphics, x + w - 92, rowY + 10, 64, 22, t("填入", "Fill"), GREEN, true);
            }
            rowY += 48;
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Commands are shown with a leading "/" for reading only; runConfirm sends them without it.
     * The Cancel and Execute rectangles are recomputed identically in the click handler.
     */
    private void drawConfirm(GuiGraphics graphics, int mouseX, int mouseY) {
        int w = Math.min(640, this.f_96543_ - 80);
        int h = Math.min(310, this.f_96544_ - 80);
        int x = (this.f_96543_ - w) / 2;
        int y = (this.f_96544_ - h) / 2;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 600.0F);
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE6000000);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        graphics.m_280056_(this.f_96547_, confirmDialog.title, x + 18, y + 16, TEXT, false);
        int lineY = y + 48;
        if (confirmDialog.commands.isEmpty()) {
            String note = confirmDialog.note.isBlank()
                    ? t("该操作只更新 DoggieCasterHud 配置，不发送服务器命令。",
                    "This only updates DoggieCasterHud config and sends no server command.")
                    : confirmDialog.note;
            lineY = drawWrapped(graphics, note, x + 18, lineY, w - 36, MUTED) + 4;
        } else {
            for (String command : confirmDialog.commands) {
                graphics.m_280056_(this.f_96547_, "/" + command, x + 18, lineY, TEXT, false);
                lineY += 16;
            }
        }
        graphics.m_280056_(this.f_96547_, t("需要 OP 权限的命令会直接发送到服务器，请确认无误。",
                "OP commands are sent directly to the server. Review them carefully."), x + 18, y + h - 66, MUTED, false);
        drawMiniButton(graphics, x + w - 190, y + h - 36, 78, 24, t("取消", "Cancel"), DISABLED, true);
        drawMiniButton(graphics, x + w - 98, y + h - 36, 78, 24, t("确认执行", "Execute"), GREEN, true);
        graphics.m_280168_().m_85849_();
    }

    /**
     * A 64 px card with the label at the top and the value 24 px below it.
     */
    private void drawStat(GuiGraphics graphics, int x, int y, int w, String label, String value) {
        drawCard(graphics, x, y, w, 64);
        graphics.m_280056_(this.f_96547_, label, x + 12, y + 12, MUTED, false);
        graphics.m_280056_(this.f_96547_, value, x + 12, y + 36, TEXT, false);
    }

    /**
     * Draws as many 18 px lines as fit, starting 50 px down. With the Info page's 180 px card that
     * is seven lines, and any further lines are not shown.
     */
    private void drawDiagnostics(GuiGraphics graphics, int x, int y, int w, int h) {
        drawCard(graphics, x, y, w, h);
        graphics.m_280056_(this.f_96547_, t("配置检查结果", "Config Check Results"), x + 150, y + 14, TEXT, false);
        int lineY = y + 50;
        List<String> lines = this.diagnostics.isEmpty()
                ? List.of(t("点击左上角按钮检查队伍、计分板和 OBS 配置。",
                "Click the button above to check teams, scoreboards, and OBS settings."))
                : this.diagnostics;
        for (String line : lines) {
            if (lineY > y + h - 18) {
                break;
            }
            graphics.m_280056_(this.f_96547_, trim(line, w - 28), x + 14, lineY, MUTED, false);
            lineY += 18;
        }
    }

    /**
     * Filled card with a light top edge and a dark bottom edge.
     */
    private void drawCard(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, ROW);
        graphics.m_280509_(x, y, x + w, y + 1, 0xFF4B5563);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0xFF111827);
    }

    /**
     * The title is drawn at (24, 12); the description wraps from 34 px down and is skipped when
     * blank.
     */
    private void drawModule(GuiGraphics graphics, int x, int y, int w, int h, String title, String desc) {
        drawCard(graphics, x, y, w, h);
        graphics.m_280056_(this.f_96547_, title, x + 24, y + 12, TEXT, false);
        if (!desc.isBlank()) {
            drawWrapped(graphics, desc, x + 24, y + 34, Math.max(80, w - 48), MUTED);
        }
    }

    /**
     * Two-tone fill. selected takes precedence over hover, and hover lightens only active buttons.
     * The label is trimmed to width - 10 and centred; it turns grey only when the button is
     * neither active nor selected.
     */
    private void drawMcButton(GuiGraphics graphics, int x, int y, int w, int h, String label, boolean active, boolean selected, boolean hover) {
        int top = selected ? 0xFF5B78B8 : (hover && active ? 0xFFB5B5B5 : (active ? 0xFF979797 : 0xFF555555));
        int bottom = selected ? 0xFF264C9A : (hover && active ? 0xFF777777 : (active ? 0xFF656565 : 0xFF3A3A3A));
        graphics.m_280509_(x, y, x + w, y + h, STROKE);
        graphics.m_280509_(x + 2, y + 2, x + w - 2, y + h / 2, top);
        graphics.m_280509_(x + 2, y + h / 2, x + w - 2, y + h - 2, bottom);
        graphics.m_280137_(this.f_96547_, trim(label, w - 10), x + w / 2, y + (h - 8) / 2, active || selected ? 0xFFFFFFFF : 0xFFAAAAAA);
    }

    /**
     * Framed button whose label takes color when active and DISABLED otherwise.
     */
    private void drawMiniButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color, boolean active) {
        graphics.m_280509_(x, y, x + w, y + h, STROKE);
        graphics.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, active ? 0xFF777777 : 0xFF444444);
        graphics.m_280137_(this.f_96547_, trim(label, w - 8), x + w / 2, y + (h - 8) / 2, active ? color : DISABLED);
    }

    /**
     * A 16 x 16 box, filled green with a centred tick when value is true.
     */
    private void drawCheck(GuiGraphics graphics, int x, int y, boolean value) {
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFF05070C);
        graphics.m_280509_(x + 1, y + 1, x + 15, y + 15, value ? 0xFF315C38 : 0xFF2F3540);
        if (value) {
            graphics.m_280137_(this.f_96547_, "√", x + 8, y + 4, GREEN);
        }
    }

    /**
     * Handle height is contentHeight² / (contentHeight + maxScroll), at least 30, and its position
     * follows scroll / maxScroll. Example: 400 px visible and 400 px more give a 200 px handle,
     * centred when scroll is 200.
     */
    private void drawScrollbar(GuiGraphics graphics) {
        int contentHeight = contentBottom() - contentY();
        int maxScroll = maxScroll();
        if (maxScroll <= 0) {
            return;
        }
        int x = panelX() + panelW() - 28;
        int y = contentY();
        graphics.m_280509_(x, y, x + 4, y + contentHeight, 0x66000000);
        int handleH = Math.max(30, contentHeight * contentHeight / Math.max(contentHeight + maxScroll, 1));
        int handleY = y + Math.round((contentHeight - handleH) * ((float) this.scroll / maxScroll));
        graphics.m_280509_(x - 1, handleY, x + 5, handleY + handleH, MUTED);
    }

    /**
     * The track is contentW - 36 wide (at least 40) and sits 18 px above the content. The handle
     * is track * contentW / layoutW wide, at least 42. Example: track 666, contentW 702 and layout
     * 980 give a 477 px handle.
     */
    private void drawHorizontalScrollbar(GuiGraphics graphics) {
        int max = maxHorizontalScroll();
        if (max <= 0) {
            return;
        }
        int x = contentX();
        int y = horizontalScrollbarY();
        int trackW = Math.max(40, contentW() - 36);
        graphics.m_280509_(x, y, x + trackW, y + 4, 0x66000000);
        int handleW = Math.max(42, trackW * contentW() / Math.max(contentLayoutW(), 1));
        int handleX = x + Math.round((trackW - handleW) * ((float) this.hScroll / max));
        graphics.m_280509_(handleX, y - 1, handleX + handleW, y + 5, MUTED);
    }

    /**
     * Resolves a click in a fixed order: confirm dialog, lookup, suggestion popup, horizontal bar,
     * buttons, toggles, score rows, pool rows, and finally the base screen's widgets. Each stage
     * returns as soon as it handles the click, so where areas overlap the earlier stage wins.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the dialog is open every click is consumed, including clicks outside it; only
        // Cancel and Execute act.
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
        // The lookup also consumes every click. Fill passes the objective to fillObjective and
        // closes the overlay.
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
        // The bar's hit area is 12 px tall around its 4 px track, which makes it easier to grab.
        if (maxHorizontalScroll() > 0 && inside(mouseX, mouseY, contentX(), horizontalScrollbarY() - 4, Math.max(40, contentW() - 36), 12)) {
            draggingHScroll = true;
            updateHorizontalScrollFromMouse(mouseX);
            updateWidgetPositions();
            return true;
        }
        // Scrollable buttons outside the content area cannot be clicked, even though they stay in
        // the list.
        for (UiButton uiButton : this.buttons) {
            int y = uiButton.y(this.scroll);
            int x = uiButton.x(this.hScroll);
            if (uiButton.active && (!uiButton.scrollable || visibleContent(y, uiButton.height)) && inside(mouseX, mouseY, x, y, uiButton.width, uiButton.height)) {
                uiButton.action.run();
                return true;
            }
        }
        for (Toggle toggle : this.toggles) {
            int y = toggle.baseY - this.scroll;
            int x = toggle.x - this.hScroll;
            if (visibleContent(y, 28) && inside(mouseX, mouseY, x + 180, y, 70, 24)) {
                toggle.value = !toggle.value;
                return true;
            }
        }
        // The layout is recomputed with hScroll already applied to x, so the checkbox and delete
        // positions match what drawScores shows.
        for (ScoreRow row : this.scores) {
            int y = row.baseY - this.scroll;
            int x = contentX() + MODULE_INSET - this.hScroll;
            ScoreLayout layout = scoreLayout(x, contentLayoutW() - 48);
            if (!visibleContent(y, 32)) {
                continue;
            }
            if (inside(mouseX, mouseY, layout.cardX, y + 3, 16, 16)) {
                // A fourth player-card score is refused with a message. Turning a card off is
                // always allowed.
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
            int x = contentX() + MODULE_INSET - this.hScroll;
            int w = contentLayoutW() - 48;
            int deleteX = x + w - 84;
            int enabledX = x + 800;
            for (ScorePoolRuleRow row : this.scorePoolRows) {
                int y = row.baseY - this.scroll;
                if (!visibleContent(y, 28)) {
                    continue;
                }
                if (inside(mouseX, mouseY, enabledX, y, 16, 16)) {
                    // Rules are records, so toggling replaces the rule with a copy whose enabled
                    // flag is inverted. The change is saved together with the page.
                    row.rule = new CasterHudConfig.ScorePoolRule(row.rule.label(), row.rule.event(), row.rule.condition(), row.rule.target(), row.rule.amount(), !row.rule.enabled());
                    return true;
                }
                if (inside(mouseX, mouseY, deleteX, y - 2, 54, 22)) {
                    // Returns right after the removal so the loop does not go on over the changed
                    // list. Reindexing closes the gap in positions and row colours. The deletion
                    // stays in memory until the page is saved.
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
        // Tab fills in the first suggestion when there is one and is otherwise passed on
        // unchanged.
        if (keyCode == GLFW.GLFW_KEY_TAB && applyFirstSuggestion()) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Drag events move hScroll only after the press started on the horizontal bar.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingHScroll) {
            updateHorizontalScrollFromMouse(mouseX);
            updateWidgetPositions();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Any release ends a horizontal-bar drag.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingHScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Each wheel unit moves 24 px; example: scroll 30 and delta 1 give 6. The content scroll is
     * clamped to 0..maxScroll(), while the lookup scroll is only kept from going below 0. With the
     * confirm dialog open the wheel does nothing.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.confirmDialog != null) {
            return true;
        }
        if (this.queryOpen) {
            this.queryScroll = Math.max(0, this.queryScroll - (int) (delta * 24));
            return true;
        }
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - (int) (delta * 24)));
        updateWidgetPositions();
        return true;
    }

    /**
     * Moves each widget to its base position minus the scroll offsets and sets two flags per box.
     * f_93624_ follows visibility in the content area. f_93623_ also requires that no dialog or
     * lookup is open and, for fields, that the field is editable. hScroll is clamped first because
     * the layout width can shrink.
     */
    private void updateWidgetPositions() {
        boolean blocked = this.confirmDialog != null || this.queryOpen;
        this.hScroll = Math.max(0, Math.min(maxHorizontalScroll(), this.hScroll));
        for (TextField field : this.fields) {
            int y = field.baseY - this.scroll;
            field.box.m_252865_(field.baseX - this.hScroll);
            field.box.m_253211_(y);
            boolean visible = visibleContent(y, field.height);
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
            boolean visible = visibleContent(y, FIELD_H);
            row.labelBox.f_93624_ = visible;
            row.objectiveBox.f_93624_ = visible;
            row.criteriaBox.f_93624_ = visible;
            row.labelBox.f_93623_ = !blocked && visible;
            row.objectiveBox.f_93623_ = !blocked && visible;
            row.criteriaBox.f_93623_ = !blocked && visible;
        }
    }

    /**
     * Counts the rows on screen, including unsaved flag changes; the three-card limit is checked
     * against this count.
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

    /**
     * Validates the Add form: the objective is required, blank criteria fall back to criteriaFor,
     * and a blank label falls back to the objective. Example: objective "kills" with label and
     * criteria blank gives the label "kills". The config is updated only after the user confirms.
     */
    private void confirmAddScore() {
        String label = addScoreLabel == null ? "" : addScoreLabel.m_94155_().trim();
        String objective = addScoreObjective == null ? "" : addScoreObjective.m_94155_().trim();
        String criteria = addScoreCriteria == null ? "" : addScoreCriteria.m_94155_().trim();
        if (objective.isEmpty()) {
            message(t("分数项目不能为空", "Score objective cannot be empty"));
            return;
        }
        if (criteria.isEmpty()) {
            criteria = criteriaFor(objective);
        }
        if (label.isEmpty()) {
            label = objective;
        }
        String finalLabel = label;
        String finalCriteria = criteria;
        List<String> commands = new ArrayList<>();
        // an existing objective is recreated so the new criteria take effect
        if (objectiveExists(objective)) {
            commands.add("scoreboard objectives remove " + objective);
        }
        commands.add("scoreboard objectives add " + objective + " " + criteria);
        confirmCommands(t("添加分数项目", "Add Score Objective"), commands, () -> {
            upsertScore(objective, finalLabel, finalCriteria);
            message(t("已添加分数项目：", "Added score objective: ") + objective);
        });
    }

    /**
     * One reset per on-screen row that has an objective, using the unsaved rows. With no rows, the
     * dialog shows the default note and sends nothing.
     */
    private void confirmClearScoreValues() {
        List<String> commands = new ArrayList<>();
        for (CasterHudConfig.ScoreColumn column : readScoreRows()) {
            if (!column.objective().isBlank()) {
                commands.add("scoreboard players reset * " + column.objective());
            }
        }
        confirmCommands(t("一键清空目前所有积分", "Clear All Score Values"), commands,
                () -> message(t("已发送清空积分命令", "Clear score commands sent")));
    }

    /**
     * A row with a blank objective opens no dialog.
     */
    private void confirmDeleteScore(ScoreRow row) {
        String objective = row.objectiveBox.m_94155_().trim();
        if (objective.isEmpty()) {
            return;
        }
        confirmCommands(t("\u5220\u9664\u5206\u6570\u9879\u76ee", "Delete Score Objective"), List.of("scoreboard objectives remove " + objective), () -> {
            removeScore(objective);
            message(t("\u5df2\u5220\u9664\u5206\u6570\u9879\u76ee\uff1a", "Deleted score objective: ") + objective);
        });
    }

    /**
     * Appends the form's rule, saves the page with the updated rules, then opens a new Score Pool
     * screen whose rows come from the saved config. An amount that does not parse counts as 0 and
     * is refused.
     */
    private void addScorePoolRule() {
        String event = boxValue(scorePoolRuleEvent);
        int amount = parseInt(boxValue(scorePoolRuleAmount), 0);
        if (event.isBlank() || amount == 0) {
            message(t("\u5956\u52b1\u7c7b\u578b\u548c\u5206\u503c\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u5206\u503c\u4e0d\u80fd\u4e3a 0", "Event and non-zero amount are required"));
            return;
        }
        String label = boxValue(scorePoolRuleLabel);
        if (label.isBlank()) {
            label = event;
        }
        String condition = boxValue(scorePoolRuleCondition);
        String target = boxValue(scorePoolRuleTarget);
        if (target.isBlank()) {
            target = "player_team";
        }
        // The row's baseY uses the same contentY() + 526 + index * 34 formula as the page builder.
        scorePoolRows.add(new ScorePoolRuleRow(scorePoolRows.size(), new CasterHudConfig.ScorePoolRule(label, event, condition, target, amount, true), contentY() + 526 + scorePoolRows.size() * 34));
        Properties values = savePropertiesFromPage();
        values.setProperty("scorePoolRules", CasterHudConfig.Snapshot.scorePoolRulesToText(readScorePoolRows()));
        saveProperties(values);
        open(Page.SCORE_POOL);
    }

    /**
     * Empties the in-memory rows and the saved rules, then reopens the page.
     */
    private void clearScorePoolRules() {
        scorePoolRows.clear();
        Properties values = savePropertiesFromPage();
        values.setProperty("scorePoolRules", "");
        saveProperties(values);
        open(Page.SCORE_POOL);
    }

    /**
     * Gives rows consecutive indexes and the builder's y positions, which keeps alternating
     * colours and hit tests consistent after a deletion.
     */
    private void reindexScorePoolRows() {
        int baseY = contentY() + 526;
        for (int i = 0; i < scorePoolRows.size(); i++) {
            ScorePoolRuleRow row = scorePoolRows.get(i);
            row.index = i;
            row.baseY = baseY + i * 34;
        }
    }

    /**
     * Builds a trigger from the form, appends it to the triggers from currentConfig() and saves. A
     * non-numeric value becomes 0. The label is stored as "holder objective op value", with
     * opLabel in the current language, e.g. "red kills >= 1".
     */
    private void addCustomTrigger() {
        String holder = boxValue(customTriggerHolder);
        String objective = boxValue(customTriggerObjective);
        int value = parseInt(boxValue(customTriggerValue), 0);
        if (holder.isBlank() || objective.isBlank()) {
            message(t("\u89e6\u53d1\u5bf9\u8c61\u548c\u89e6\u53d1\u5206\u6570\u4e0d\u80fd\u4e3a\u7a7a", "Trigger holder and score cannot be empty"));
            return;
        }
        CasterHudConfig.Snapshot config = currentConfig();
        List<CasterHudConfig.CustomTrigger> triggers = new ArrayList<>(config.customTriggers());
        String label = holder + " " + objective + " " + opLabel(customTriggerOp) + " " + value;
        triggers.add(new CasterHudConfig.CustomTrigger(label, objective, holder, customTriggerOp, value));
        Properties values = savePropertiesFromPage();
        values.setProperty("customTriggers", CasterHudConfig.Snapshot.customTriggersToText(triggers));
        saveProperties(values);
        message(t("\u5df2\u6dfb\u52a0\u81ea\u5b9a\u4e49\u89e6\u53d1\u6761\u4ef6", "Custom trigger added"));
        open(Page.GLOBAL);
    }

    /**
     * Stores Team B and its objective together in the target as "teamB@scoreB" through
     * targetTeamScore; formatRule splits them again. Priority falls back to 5 when it is not a
     * number. The winner comes from customTeamOutcome applied to Team A and Team B.
     */
    private void addCustomTeamRule() {
        String teamA = boxValue(customTeamA);
        String scoreA = boxValue(customTeamScoreA);
        String teamB = boxValue(customTeamB);
        String scoreB = boxValue(customTeamScoreB);
        int priority = parseInt(boxValue(customTeamPriority), 5);
        if (teamA.isBlank() || scoreA.isBlank() || teamB.isBlank() || scoreB.isBlank()) {
            message(t("\u961f\u4f0d\u6bd4\u8f83\u89c4\u5219\u7684\u961f\u4f0d\u548c\u5206\u6570\u4e0d\u80fd\u4e3a\u7a7a", "Team compare rule needs both teams and scores"));
            return;
        }
        CasterHudConfig.Snapshot config = currentConfig();
        List<CasterHudConfig.CustomRule> rules = new ArrayList<>(config.customRules());
        rules.add(new CasterHudConfig.CustomRule(CasterHudConfig.CustomRuleType.TEAM_COMPARE, teamA, scoreA, customTeamOp, targetTeamScore(teamB, scoreB), customTeamOutcome.winner(teamA, teamB), priority));
        Properties values = savePropertiesFromPage();
        values.setProperty("customRules", CasterHudConfig.Snapshot.customRulesToText(rules));
        saveProperties(values);
        message(t("\u5df2\u6dfb\u52a0\u961f\u4f0d\u6bd4\u8f83\u89c4\u5219", "Team compare rule added"));
        open(Page.GLOBAL);
    }

    /**
     * For a threshold, otherTeam infers the opposing team, so a LOSE outcome names the other
     * configured team. The target holds the number as text.
     */
    private void addCustomThresholdRule() {
        String team = boxValue(customThresholdTeam);
        String score = boxValue(customThresholdScore);
        int value = parseInt(boxValue(customThresholdValue), 0);
        int priority = parseInt(boxValue(customThresholdPriority), 5);
        if (team.isBlank() || score.isBlank()) {
            message(t("\u5206\u6570\u9608\u503c\u89c4\u5219\u7684\u961f\u4f0d\u548c\u5206\u6570\u4e0d\u80fd\u4e3a\u7a7a", "Threshold rule needs a team and score"));
            return;
        }
        CasterHudConfig.Snapshot config = currentConfig();
        String other = otherTeam(config, team);
        List<CasterHudConfig.CustomRule> rules = new ArrayList<>(config.customRules());
        rules.add(new CasterHudConfig.CustomRule(CasterHudConfig.CustomRuleType.SCORE_THRESHOLD, team, score, customThresholdOp, Integer.toString(value), customThresholdOutcome.winner(team, other), priority));
        Properties values = savePropertiesFromPage();
        values.setProperty("customRules", CasterHudConfig.Snapshot.customRulesToText(rules));
        saveProperties(values);
        message(t("\u5df2\u6dfb\u52a0\u5206\u6570\u9608\u503c\u89c4\u5219", "Score threshold rule added"));
        open(Page.GLOBAL);
    }

    /**
     * Saves the page with an empty trigger list and reopens Global.
     */
    private void clearCustomTriggers() {
        Properties values = savePropertiesFromPage();
        values.setProperty("customTriggers", "");
        saveProperties(values);
        message(t("\u5df2\u6e05\u7a7a\u81ea\u5b9a\u4e49\u89e6\u53d1\u6761\u4ef6", "Custom triggers cleared"));
        open(Page.GLOBAL);
    }

    /**
     * Saves the page with an empty rule list and reopens Global.
     */
    private void clearCustomRules() {
        Properties values = savePropertiesFromPage();
        values.setProperty("customRules", "");
        saveProperties(values);
        message(t("\u5df2\u6e05\u7a7a\u81ea\u5b9a\u4e49\u80dc\u8d1f\u89c4\u5219", "Custom rules cleared"));
        open(Page.GLOBAL);
    }

    /**
     * Uses the names and colours typed on the Teams page and falls back to saved values when a box
     * is blank or absent. Colours are parsed and mapped to the nearest chat colour name for team
     * modify. Friendly fire is read from currentConfig().
     */
    private void confirmTeamCommands(TeamAction action) {
        CasterHudConfig.Snapshot config = currentConfig();
        String one = textValue("redTeam", config.redTeam());
        String two = textValue("blueTeam", config.blueTeam());
        String obs = textValue("observerTeam", config.observerTeam());
        String redColor = colorName(parseColor(textValue("redColor", hex(config.redColor())), config.redColor()));
        String blueColor = colorName(parseColor(textValue("blueColor", hex(config.blueColor())), config.blueColor()));
        String friendlyFire = Boolean.toString(config.friendlyFire());
        List<String> commands = switch (action) {
            case CREATE -> List.of(
                    "team add " + one,
                    "team add " + two,
                    "team add " + obs,
                    "team modify " + one + " color " + redColor,
                    "team modify " + two + " color " + blueColor,
                    "team modify " + one + " friendlyFire " + friendlyFire,
                    "team modify " + two + " friendlyFire " + friendlyFire,
                    "team modify " + one + " nametagVisibility hideForOtherTeams",
                    "team modify " + two + " nametagVisibility hideForOtherTeams");
            case REMOVE -> List.of("team remove " + one, "team remove " + two, "team remove " + obs);
            case CLEAR_MEMBERS -> List.of("team leave @a[team=" + one + "]", "team leave @a[team=" + two + "]", "team leave @a[team=" + obs + "]");
        };
        confirmCommands(action.label(en()), commands, () -> message(t("\u961f\u4f0d\u547d\u4ee4\u5df2\u53d1\u9001", "Team commands sent")));
    }

    /**
     * Creates health, kills, deaths, round, match, main and time objectives plus every tracked
     * column, then sets baseline scores: match 0, main 1, time 0. The LinkedHashSet drops
     * identical commands; for example, a tracked "kills" column with playerKillCount repeats the
     * earlier kills line and appears once.
     */
    private List<String> setupCommands() {
        CasterHudConfig.Snapshot config = currentConfig();
        Set<String> commands = new LinkedHashSet<>();
        addObjective(commands, config.healthObjective(), "health");
        addObjective(commands, "kills", "playerKillCount");
        addObjective(commands, "deaths", "deathCount");
        addObjective(commands, config.roundScoreObjective(), criteriaFor(config.roundScoreObjective()));
        addObjective(commands, config.matchScoreObjective(), "dummy");
        addObjective(commands, config.mainObjective(), "dummy");
        addObjective(commands, config.timeObjective(), "dummy");
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            addObjective(commands, column.objective(), column.criteria());
        }
        commands.add("scoreboard players set " + config.redScoreHolder() + " " + config.matchScoreObjective() + " 0");
        commands.add("scoreboard players set " + config.blueScoreHolder() + " " + config.matchScoreObjective() + " 0");
        commands.add("scoreboard players set " + config.mainHolder() + " " + config.mainObjective() + " 1");
        commands.add("scoreboard players set " + config.timeHolder() + " " + config.timeObjective() + " 0");
        return new ArrayList<>(commands);
    }

    /**
     * Runs after the setup commands. It merges Health, Kills and Deaths columns into the on-screen
     * rows, saves, and reopens Scores. Kills and Deaths get player-card display, and all three get
     * OBS display.
     */
    private void applyBaseScoreSetup() {
        CasterHudConfig.Snapshot config = currentConfig();
        Properties values = savePropertiesFromPage();
        List<CasterHudConfig.ScoreColumn> columns = new ArrayList<>(readScoreRows());
        upsertBaseScore(columns, t("\u8840\u91cf", "Health"), config.healthObjective(), "health", false, false, true);
        upsertBaseScore(columns, t("\u51fb\u6740", "Kills"), "kills", "playerKillCount", true, false, true);
        upsertBaseScore(columns, t("\u6b7b\u4ea1", "Deaths"), "deaths", "deathCount", true, false, true);
        values.setProperty("scoreColumns", CasterHudConfig.Snapshot.scoreColumnsToText(columns));
        saveProperties(values);
        message(t("\u57fa\u7840\u5206\u6570\u547d\u4ee4\u5df2\u53d1\u9001\uff0c\u5e76\u5df2\u5237\u65b0\u5df2\u6709\u5206\u6570\u5217\u8868", "Setup commands sent and tracked score list refreshed"));
        open(Page.SCORES);
    }

    /**
     * Matches the objective case-insensitively. A match gets the new label and criteria, and each
     * display flag is OR-ed with the requested one, so a flag that is already on stays on. Blank
     * objectives are ignored.
     */
    private void upsertBaseScore(List<CasterHudConfig.ScoreColumn> columns, String label, String objective, String criteria, boolean playerCard, boolean topBar, boolean obs) {
        if (objective == null || objective.isBlank()) {
            return;
        }
        String trimmed = objective.trim();
        for (int i = 0; i < columns.size(); i++) {
            CasterHudConfig.ScoreColumn column = columns.get(i);
            if (column.objective().equalsIgnoreCase(trimmed)) {
                columns.set(i, new CasterHudConfig.ScoreColumn(trimmed, label, criteria, column.playerCard() || playerCard, column.topBar() || topBar, column.obs() || obs));
                return;
            }
        }
        columns.add(new CasterHudConfig.ScoreColumn(trimmed, label, criteria, playerCard, topBar, obs));
    }

    /**
     * One remove command per distinct configured objective name, in insertion order.
     */
    private List<String> clearScoreboardCommands() {
        CasterHudConfig.Snapshot config = currentConfig();
        Set<String> objectives = new LinkedHashSet<>();
        addName(objectives, config.healthObjective());
        addName(objectives, config.roundScoreObjective());
        addName(objectives, config.matchScoreObjective());
        addName(objectives, config.mainObjective());
        addName(objectives, config.timeObjective());
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            addName(objectives, column.objective());
        }
        List<String> commands = new ArrayList<>();
        for (String objective : objectives) {
            commands.add("scoreboard objectives remove " + objective);
        }
        return commands;
    }

    /**
     * Blank criteria fall back to criteriaFor(objective); names and criteria are trimmed.
     */
    private void addObjective(Set<String> commands, String objective, String criteria) {
        if (objective != null && !objective.isBlank()) {
            String safeCriteria = criteria == null || criteria.isBlank() ? criteriaFor(objective) : criteria.trim();
            commands.add("scoreboard objectives add " + objective.trim() + " " + safeCriteria);
        }
    }

    /**
     * Trims the value and skips blanks, so empty config entries never become suggestions or
     * commands.
     */
    private void addName(Set<String> names, String value) {
        if (value != null && !value.isBlank()) {
            names.add(value.trim());
        }
    }

    private String criteriaFor(String objective) {
        return CasterHudConfig.criteriaForObjective(objective);
    }

    private String boxValue(EditBox box) {
        return box == null ? "" : box.m_94155_().trim();
    }

    /**
     * Catches RuntimeException, so a null value gives the fallback as well as malformed text.
     * Example: " 12 " gives 12, and "abc" gives fallback.
     */
    private int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Example: "blue " and " deaths" give "blue@deaths".
     */
    private String targetTeamScore(String team, String score) {
        return team.trim() + "@" + score.trim();
    }

    /**
     * Example: "blue@deaths" gives "blue". Text without '@' is returned trimmed, and null gives
     * "".
     */
    private String targetTeam(String target) {
        int split = target == null ? -1 : target.indexOf('@');
        return split >= 0 ? target.substring(0, split).trim() : target == null ? "" : target.trim();
    }

    /**
     * Example: "blue@deaths" gives "deaths". A null target, a target without '@', or a blank part
     * after '@' gives fallback.
     */
    private String targetScore(String fallback, String target) {
        int split = target == null ? -1 : target.indexOf('@');
        if (split >= 0 && split + 1 < target.length()) {
            String score = target.substring(split + 1).trim();
            if (!score.isBlank()) {
                return score;
            }
        }
        return fallback;
    }

    /**
     * Names for the red team, "red", "team1" or the Chinese "team 1" word, compared
     * case-insensitively, give the blue team's name; any other name gives the red team's name.
     */
    private String otherTeam(CasterHudConfig.Snapshot config, String team) {
        String normalized = team == null ? "" : team.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals(config.redTeam().toLowerCase(Locale.ROOT))
                || normalized.equals("red")
                || normalized.equals("team1")
                || normalized.equals("\u961f\u4f0d1")) {
            return config.blueTeam();
        }
        return config.redTeam();
    }

    /**
     * Symbols in English, Chinese words otherwise. Also used inside stored trigger labels.
     */
    private String opLabel(CasterHudConfig.CompareOp op) {
        if (en()) {
            return switch (op) {
                case GREATER -> ">";
                case LESS -> "<";
                case EQUAL -> "=";
                case GREATER_OR_EQUAL -> ">=";
                case LESS_OR_EQUAL -> "<=";
            };
        }
        return switch (op) {
            case GREATER -> "\u5927\u4e8e";
            case LESS -> "\u5c0f\u4e8e";
            case EQUAL -> "\u7b49\u4e8e";
            case GREATER_OR_EQUAL -> "\u5927\u4e8e\u7b49\u4e8e";
            case LESS_OR_EQUAL -> "\u5c0f\u4e8e\u7b49\u4e8e";
        };
    }

    /**
     * Cycles >, <, = for team comparisons. The inclusive operators jump back to >.
     */
    private CasterHudConfig.CompareOp nextCompareOp(CasterHudConfig.CompareOp op) {
        return switch (op) {
            case GREATER -> CasterHudConfig.CompareOp.LESS;
            case LESS -> CasterHudConfig.CompareOp.EQUAL;
            case EQUAL, GREATER_OR_EQUAL, LESS_OR_EQUAL -> CasterHudConfig.CompareOp.GREATER;
        };
    }

    /**
     * Cycles through all five operators: >= to >, =, <, <= and back to >=.
     */
    private CasterHudConfig.CompareOp nextThresholdOp(CasterHudConfig.CompareOp op) {
        return switch (op) {
            case GREATER -> CasterHudConfig.CompareOp.EQUAL;
            case GREATER_OR_EQUAL -> CasterHudConfig.CompareOp.GREATER;
            case EQUAL -> CasterHudConfig.CompareOp.LESS;
            case LESS -> CasterHudConfig.CompareOp.LESS_OR_EQUAL;
            case LESS_OR_EQUAL -> CasterHudConfig.CompareOp.GREATER_OR_EQUAL;
        };
    }

    /**
     * Opens a dialog that lists commands. An empty list falls back to the note text in
     * drawConfirm.
     */
    private void confirmCommands(String title, List<String> commands, Runnable after) {
        confirmDialog = new ConfirmDialog(title, commands, "", after);
    }

    /**
     * Opens a dialog with no commands, showing note instead.
     */
    private void confirmAction(String title, String note, Runnable after) {
        confirmDialog = new ConfirmDialog(title, List.of(), note, after);
    }

    /**
     * Clears the dialog before running anything, so the after action can open another dialog or
     * screen. Commands are passed in order to m_246623_ on minecraft.f_91074_.f_108617_, only when
     * both of those exist. after runs in either case.
     */
    private void runConfirm() {
        ConfirmDialog dialog = confirmDialog;
        confirmDialog = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.f_108617_ != null) {
            for (String command : dialog.commands) {
                minecraft.f_91074_.f_108617_.m_246623_(command);
            }
        }
        dialog.after.run();
    }

    /**
     * Matches case-insensitively. An existing column gets the new label and criteria but keeps its
     * flags. A new column shows on OBS, and on player cards only if fewer than three already do;
     * otherwise a message explains. Saves and reopens Scores.
     */
    private void upsertScore(String objective, String label, String criteria) {
        Properties properties = savePropertiesFromPage();
        List<CasterHudConfig.ScoreColumn> columns = readScoreRows();
        boolean found = false;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).objective().equalsIgnoreCase(objective)) {
                CasterHudConfig.ScoreColumn old = columns.get(i);
                columns.set(i, new CasterHudConfig.ScoreColumn(objective, label, criteria, old.playerCard(), old.topBar(), old.obs()));
                found = true;
            }
        }
        if (!found) {
            long playerCount = columns.stream().filter(CasterHudConfig.ScoreColumn::playerCard).count();
            boolean playerCard = playerCount < 3L;
            columns.add(new CasterHudConfig.ScoreColumn(objective, label, criteria, playerCard, false, true));
            if (!playerCard) {
                message(t("玩家卡片最多同时显示 3 个分数项目，新分数已添加但未启用玩家卡片显示。", "Player cards can show at most 3 score items. The score was added, but card display is off."));
            }
        }
        properties.setProperty("scoreColumns", CasterHudConfig.Snapshot.scoreColumnsToText(columns));
        saveProperties(properties);
        open(Page.SCORES);
    }

    /**
     * Keeps every on-screen row whose objective differs, ignoring case, then saves and reopens.
     */
    private void removeScore(String objective) {
        Properties properties = savePropertiesFromPage();
        List<CasterHudConfig.ScoreColumn> kept = new ArrayList<>();
        for (CasterHudConfig.ScoreColumn column : readScoreRows()) {
            if (!column.objective().equalsIgnoreCase(objective)) {
                kept.add(column);
            }
        }
        properties.setProperty("scoreColumns", CasterHudConfig.Snapshot.scoreColumnsToText(kept));
        saveProperties(properties);
        open(Page.SCORES);
    }

    /**
     * Saves an empty column list; the scoreboard commands have already been sent by the dialog.
     */
    private void clearTrackedScores() {
        Properties properties = savePropertiesFromPage();
        properties.setProperty("scoreColumns", "");
        saveProperties(properties);
        message(t("已删除并清空已配置分数项目", "Deleted and cleared configured score items"));
        open(Page.SCORES);
    }

    /**
     * Reopening rebuilds from what was written. If saving failed, saveProperties has already shown
     * a message and the page shows the old values.
     */
    private void savePage() {
        saveProperties(savePropertiesFromPage());
        message(t("配置已保存", "Config saved"));
        open(page);
    }

    /**
     * Captures the page's properties when the button is clicked. After confirmation they are saved
     * locally and sent through CasterHudNetwork.
     */
    private void confirmServerSync() {
        Properties properties = savePropertiesFromPage();
        confirmAction(t("同步配置到服务器", "Sync Config To Server"), t("将同步队伍、颜色、比赛规则、分数项目、OBS、回合传送和公共显示设置。队友标记位置、HUD 布局、透明度等个人本地设置不会上传。", "Syncs teams, colors, match rules, score items, OBS, round teleports, and shared display settings. Personal HUD layout and local marker style are not uploaded."), () -> {
            saveProperties(properties);
            CasterHudNetwork.sendConfigToServer(properties);
            message(t("已发送服务器同步请求", "Server sync request sent"));
            open(page);
        });
    }

    /**
     * Only sends the request through CasterHudNetwork; the local config is not changed here.
     */
    private void confirmServerPull() {
        confirmAction(t("从服务器同步配置", "Pull Config From Server"), t("将从服务器下载队伍、颜色、比赛规则、积分项目、OBS、回合传送和公共显示配置，并覆盖本地对应项目。HUD 布局和队友标记样式等个人设置不会被覆盖。", "Downloads teams, colors, match rules, score items, OBS, round teleports, and shared display settings from the server. Personal HUD layout and marker style are not overwritten."), () -> {
            CasterHudNetwork.requestConfigFromServer();
            message(t("已发送从服务器同步请求", "Server config download requested"));
        });
    }

    /**
     * Same flow as confirmServerSync, with a page-specific title and note.
     */
    private void confirmSaveAndPushPage() {
        Properties properties = savePropertiesFromPage();
        confirmAction(t("保存并同步本页", "Save And Push Page"), t("保存当前页面修改，并将服务端共享配置同步到服务器。用于确认比赛模式、积分池、分数显示等关键设置已经由服务器接管。", "Saves this page and pushes shared server config. Use this to confirm match mode, score pool, and score display settings are controlled by the server."), () -> {
            saveProperties(properties);
            CasterHudNetwork.sendConfigToServer(properties);
            message(t("本页配置已保存并发送到服务器", "Page saved and pushed to server"));
            open(page);
        });
    }

    /**
     * Starts from the saved config's properties, so keys not shown on this page keep their values.
     * It then overwrites them with trimmed keyed editable fields, multi-line fields and toggles.
     */
    private Properties savePropertiesFromPage() {
        Properties properties = CasterHudConfig.get().toProperties();
        for (TextField field : fields) {
            if (!field.key.isEmpty() && field.editable) {
                properties.setProperty(field.key, field.box.m_94155_().trim());
            }
        }
        for (TallTextField field : tallFields) {
            if (!field.key.isEmpty() && field.editable) {
                properties.setProperty(field.key, field.box.m_239249_().trim());
            }
        }
        for (Toggle toggle : toggles) {
            properties.setProperty(toggle.key, Boolean.toString(toggle.value));
        }
        // Score columns are rewritten only on the Scores page or when rows exist, so other pages
        // do not clear them. The first column marked for the top bar also becomes the round score
        // objective and label.
        if (page == Page.SCORES || !scores.isEmpty()) {
            List<CasterHudConfig.ScoreColumn> rows = readScoreRows();
            properties.setProperty("scoreColumns", CasterHudConfig.Snapshot.scoreColumnsToText(rows));
            for (CasterHudConfig.ScoreColumn column : rows) {
                if (column.topBar()) {
                    properties.setProperty("roundScoreObjective", column.objective());
                    properties.setProperty("roundScoreLabel", column.label());
                    break;
                }
            }
        }
        // Pool rules follow the same condition and come from the in-memory rows, including toggles
        // and deletions.
        if (page == Page.SCORE_POOL || !scorePoolRows.isEmpty()) {
            properties.setProperty("scorePoolRules", CasterHudConfig.Snapshot.scorePoolRulesToText(readScorePoolRows()));
        }
        return properties;
    }

    /**
     * Rows with a blank objective are dropped. A blank label becomes the objective, and blank
     * criteria become criteriaFor(objective).
     */
    private List<CasterHudConfig.ScoreColumn> readScoreRows() {
        List<CasterHudConfig.ScoreColumn> columns = new ArrayList<>();
        for (ScoreRow row : scores) {
            String objective = row.objectiveBox.m_94155_().trim();
            String label = row.labelBox.m_94155_().trim();
            String criteria = row.criteriaBox.m_94155_().trim();
            if (!objective.isEmpty()) {
                columns.add(new CasterHudConfig.ScoreColumn(objective, label.isEmpty() ? objective : label, criteria.isEmpty() ? criteriaFor(objective) : criteria, row.playerCard, row.topBar, row.obs));
            }
        }
        return columns;
    }

    private List<CasterHudConfig.ScorePoolRule> readScorePoolRows() {
        List<CasterHudConfig.ScorePoolRule> rules = new ArrayList<>();
        for (ScorePoolRuleRow row : scorePoolRows) {
            rules.add(row.rule);
        }
        return rules;
    }

    /**
     * Failures are reported as a message and not thrown, so callers carry on and reopen the page.
     */
    private void saveProperties(Properties properties) {
        try {
            CasterHudConfig.save(properties);
        } catch (IOException exception) {
            message(t("保存失败：", "Save failed: ") + exception.getMessage());
        }
    }

    /**
     * The page is reopened only when the reset succeeds; a failure leaves this screen as it was.
     */
    private void resetDefaults() {
        try {
            CasterHudConfig.reset();
            message(t("已重置为默认值", "Reset to defaults"));
            open(page);
        } catch (IOException exception) {
            message(t("重置失败：", "Reset failed: ") + exception.getMessage());
        }
    }

    /**
     * The next mode is computed from the saved mode, not from any edit, and is written together
     * with the page's edits.
     */
    private void cycleMode() {
        Properties properties = savePropertiesFromPage();
        CasterHudConfig.MatchMode next = CasterHudConfig.get().matchMode().next();
        properties.setProperty("matchMode", next.name());
        saveProperties(properties);
        open(Page.GLOBAL);
    }

    /**
     * Flips to the language en() does not currently report.
     */
    private void toggleLanguage() {
        Properties properties = savePropertiesFromPage();
        properties.setProperty("language", en() ? "zh_cn" : "en_us");
        saveProperties(properties);
        open(Page.EXTRA);
    }

    /**
     * Saved config with the on-screen edits applied. It builds new Properties on every call.
     */
    private CasterHudConfig.Snapshot currentConfig() {
        Properties properties = savePropertiesFromPage();
        return CasterHudConfig.Snapshot.from(properties);
    }

    /**
     * Uses the first field with the key. A blank value or a missing field gives fallback.
     */
    private String textValue(String key, String fallback) {
        for (TextField field : fields) {
            if (field.key.equals(key)) {
                String value = field.box.m_94155_().trim();
                return value.isEmpty() ? fallback : value;
            }
        }
        return fallback;
    }

    /**
     * On Scores it fills the Add form the same way applySuggestion does. Elsewhere the first field
     * for which m_93696_ holds receives the name; score-row boxes and multi-line boxes are not
     * searched.
     */
    private void fillObjective(String objective) {
        if (page == Page.SCORES && addScoreObjective != null) {
            addScoreObjective.m_94144_(objective);
            if (addScoreCriteria != null) {
                addScoreCriteria.m_94144_(criteriaFor(objective));
            }
            if (addScoreLabel != null && addScoreLabel.m_94155_().isBlank()) {
                addScoreLabel.m_94144_(guessLabel(objective));
            }
            return;
        }
        for (TextField field : fields) {
            if (field.box.m_93696_()) {
                field.box.m_94144_(objective);
                return;
            }
        }
    }

    /**
     * Case-insensitive name match against objectives().
     */
    private boolean objectiveExists(String name) {
        for (Objective objective : objectives()) {
            if (objective.m_83320_().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty when minecraft.f_91073_ is null. Otherwise it returns a new list built from the
     * scoreboard's objectives.
     */
    private List<Objective> objectives() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return List.of();
        }
        return new ArrayList<>(minecraft.f_91073_.m_6188_().m_83466_());
    }

    /**
     * Rebuilds the lines on every click: team status with player counts from the match cache, the
     * OBS address, the mode, the four binding objectives and every tracked column. Without a world
     * it adds a single line and stops.
     */
    private void runDiagnostics() {
        diagnostics.clear();
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            diagnostics.add(t("未进入世界，无法读取计分板。", "Not in a world; scoreboard is unavailable."));
            return;
        }
        Scoreboard scoreboard = minecraft.f_91073_.m_6188_();
        MatchStatePacket state = ClientMatchCache.latest();
        diagnostics.add(t("队伍1：", "Team 1: ") + config.redTeam() + teamStatus(scoreboard, config.redTeam()) + " / " + state.red().size() + t(" 人", " players"));
        diagnostics.add(t("队伍2：", "Team 2: ") + config.blueTeam() + teamStatus(scoreboard, config.blueTeam()) + " / " + state.blue().size() + t(" 人", " players"));
        diagnostics.add(t("观察者：", "Observer: ") + config.observerTeam() + teamStatus(scoreboard, config.observerTeam()));
        diagnostics.add(t("OBS 地址：http://服务器IP:", "OBS URL: http://SERVER_IP:") + config.obsPort() + "/");
        diagnostics.add(t("比赛模式：", "Mode: ") + (en() ? config.matchMode().en() : config.matchMode().zh()) + " / " + t("胜利回合 ", "rounds to win ") + config.matchWinRounds());
        diagnostics.add(objectiveStatus(scoreboard, config.healthObjective(), t("血量", "Health")));
        diagnostics.add(objectiveStatus(scoreboard, config.matchScoreObjective(), t("整局比分", "Match score")));
        diagnostics.add(objectiveStatus(scoreboard, config.mainObjective(), t("当前回合", "Round")));
        diagnostics.add(objectiveStatus(scoreboard, config.timeObjective(), t("时间", "Time")));
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            diagnostics.add(objectiveStatus(scoreboard, column.objective(), column.label() + " / " + column.criteria()));
        }
        message(t("配置检查完成", "Config check complete"));
    }

    /**
     * A null result from m_83489_ is reported as missing.
     */
    private String teamStatus(Scoreboard scoreboard, String teamName) {
        return scoreboard.m_83489_(teamName) == null ? t("（缺失）", " (missing)") : t("（存在）", " (ok)");
    }

    /**
     * Prefixes "[!] " when m_83477_ returns null for the name and "[OK] " otherwise.
     */
    private String objectiveStatus(Scoreboard scoreboard, String objectiveName, String label) {
        return (scoreboard.m_83477_(objectiveName) == null ? "[!] " : "[OK] ") + label + " -> " + objectiveName;
    }

    /**
     * Checks the lower-cased name for kill, death, hp or health, round, and score, in that order;
     * the first hit wins. Example: "round_score" matches round before score. Other names fall back
     * to a generic line built with m_83321_.
     */
    private String explainObjective(Objective objective) {
        String name = objective.m_83320_().toLowerCase(Locale.ROOT);
        if (name.contains("kill")) {
            return t("击杀数，可用于玩家卡片/OBS/积分判定", "Kills, useful for player cards/OBS/scoring");
        }
        if (name.contains("death")) {
            return t("死亡数", "Death count");
        }
        if (name.equals("hp") || name.contains("health")) {
            return t("生命值，可用于血量显示", "Health, useful for HP display");
        }
        if (name.contains("round")) {
            return t("回合信息，可用于顶部回合", "Round info, useful for top HUD");
        }
        if (name.contains("score")) {
            return t("积分或比分，可用于比赛结算", "Score value, useful for match results");
        }
        return t("计分板项目：", "Scoreboard objective: ") + objective.m_83321_();
    }

    /**
     * Example: holder "red", objective "kills", op >= and value 1 give "If red kills >= 1 then
     * settle".
     */
    private String formatTrigger(CasterHudConfig.CustomTrigger trigger) {
        return t("若 ", "If ") + trigger.holder() + " " + trigger.objective() + " " + opLabel(trigger.op()) + " " + trigger.value()
                + t(" 则结算", " then settle");
    }

    /**
     * Example TEAM_COMPARE: team red, objective kills, op >, target "blue@deaths", winner red and
     * priority 5 give "If red kills > blue deaths, then red wins; priority 5". A target with
     * nothing after '@' falls back to the rule's own objective.
     */
    private String formatRule(CasterHudConfig.CustomRule rule) {
        String result = winnerLabel(rule.winner());
        if (rule.type() == CasterHudConfig.CustomRuleType.TEAM_COMPARE) {
            String targetTeam = targetTeam(rule.target());
            String targetScore = targetScore(rule.objective(), rule.target());
            return t("若 ", "If ") + rule.team() + " " + rule.objective() + " " + opLabel(rule.op()) + " " + targetTeam + " " + targetScore
                    + t("，则 ", ", then ") + result + t("；优先级 ", "; priority ") + rule.priority();
        }
        return t("若 ", "If ") + rule.team() + " " + rule.objective() + " " + opLabel(rule.op()) + " " + rule.target()
                + t("，则 ", ", then ") + result + t("；优先级 ", "; priority ") + rule.priority();
    }

    /**
     * Null, blank, "draw" in any case, and the Chinese draw word are all shown as a draw.
     */
    private String winnerLabel(String winner) {
        if (winner == null || winner.isBlank() || winner.equalsIgnoreCase("draw") || winner.equals("平局")) {
            return t("平局", "draw");
        }
        return winner + t(" 获胜", " wins");
    }

    /**
     * Same keyword order as explainObjective without round and score. Names with no match are
     * returned unchanged.
     */
    private String guessLabel(String objective) {
        String lower = objective.toLowerCase(Locale.ROOT);
        if (lower.contains("kill")) {
            return t("击杀", "Kills");
        }
        if (lower.contains("death")) {
            return t("死亡", "Deaths");
        }
        if (lower.equals("hp") || lower.contains("health")) {
            return t("血量", "HP");
        }
        return objective;
    }

    /**
     * Each call creates a new screen instance, which builds from the saved config.
     */
    private void open(Page target) {
        Minecraft.m_91087_().m_91152_(new CasterHudConfigScreen(target));
    }

    /**
     * Static entry that opens the screen directly on the Layout page.
     */
    static void openLayoutPage() {
        Minecraft.m_91087_().m_91152_(new CasterHudConfigScreen(Page.LAYOUT));
    }

    /**
     * Saves first so the layout editor starts from the values typed here.
     */
    private void openLayoutEditor() {
        saveProperties(savePropertiesFromPage());
        Minecraft.m_91087_().m_91152_(new CasterHudLayoutEditorScreen());
    }

    /**
     * Navigation path that keeps the current page's edits before leaving.
     */
    private void openSaving(Page target) {
        saveProperties(savePropertiesFromPage());
        open(target);
    }

    /**
     * Sends the text through m_5661_ with false as the second argument. When there is no player,
     * nothing is shown.
     */
    private void message(String message){Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null)mc.f_91074_.m_5661_(Component.m_237113_(message),false);}

    /**
     * True when any part of [y, y + h] overlaps the content area, edges included. Example: with
     * content from 66 to 488, a 20 px box at y = 50 counts as visible because 70 >= 66.
     */
    private boolean visibleContent(int y, int h){return y + h >= contentY() && y <= contentBottom();}

    /**
     * Edges are inclusive, so a rectangle w wide accepts w + 1 pixel columns.
     */
    private boolean inside(double mx,double my,int x,int y,int w,int h){return mx>=x&&mx<=x+w&&my>=y&&my<=y+h;}

    /**
     * Zero when the page fits; builders raise it by setting maxContentY.
     */
    private int maxScroll(){return Math.max(0,maxContentY-contentBottom());}

    /**
     * Example: layout 980 with contentW 702 allows 278 px of horizontal scroll.
     */
    private int maxHorizontalScroll(){return Math.max(0,contentLayoutW()-contentW());}

    /**
     * Width the page is laid out for: the larger of the visible width and a per-page minimum.
     * Custom mode on Global needs 1120 for its wide forms. Other pages use 720.
     */
    private int contentLayoutW(){
        int min=switch(page){
            case GLOBAL->CasterHudConfig.get().matchMode() == CasterHudConfig.MatchMode.CUSTOM ? 1120 : 760;
            case TEAMS->900;
            case SCORES->980;
            case SCORE_POOL->1060;
            case LAYOUT,MARKERS->760;
            default->720;
        };
        return Math.max(contentW(), min);
    }

    /**
     * The horizontal bar sits 18 px above the content, just below the page title.
     */
    private int horizontalScrollbarY(){return contentY()-18;}

    /**
     * Maps the mouse position along the track to a fraction of the range. Example: track starting
     * at 184 and 666 wide, range 278, mouse at 517 gives 0.5 and hScroll 139. Positions off the
     * track clamp to 0 or the range.
     */
    private void updateHorizontalScrollFromMouse(double mx){
        int max=maxHorizontalScroll();
        if(max<=0){hScroll=0;return;}
        int x=contentX(),w=Math.max(40,contentW()-36);
        float frac=(float)((mx-x)/Math.max(1.0,w));
        hScroll=Math.max(0,Math.min(max,Math.round(max*frac)));
    }

    /**
     * Centres the panel but never closer than 10 px to the left edge or 8 px to the top. Example:
     * on a 960 x 540 GUI the 940 x 524 panel sits at (10, 8).
     */
    private int panelX(){return Math.max(10,(f_96543_-panelW())/2);}private int panelY(){return Math.max(8,(f_96544_-panelH())/2);}

    /**
     * Width is the GUI width minus 20, capped at 1280 and at least 360. Height is the GUI height
     * minus 16, capped at 720 and at least 260.
     */
    private int panelW(){return Math.max(360,Math.min(f_96543_-20,1280));}private int panelH(){return Math.max(260,Math.min(f_96544_-16,720));}

    /**
     * Content starts 24 px right of the navigation and 58 px below the panel top; with the panel
     * at (10, 8) that is (184, 66).
     */
    private int contentX(){return panelX()+NAV_WIDTH+24;}private int contentY(){return panelY()+58;}

    /**
     * Visible content width leaves room for the navigation and the vertical scrollbar: 940 - 150 -
     * 88 = 702.
     */
    private int contentW(){return panelW()-NAV_WIDTH-88;}private int contentH(){return panelH()-90;}

    /**
     * Bottom of the clip, 44 px above the panel bottom, so the footer buttons stay outside it.
     */
    private int contentBottom(){return panelY()+panelH()-44;}

    /**
     * Wraps to at least 20 px, draws 12 px per line and returns the y below the last line, which
     * callers use to chain paragraphs.
     */
    private int drawWrapped(GuiGraphics g,String text,int x,int y,int width,int color){
        int lineY=y;for(FormattedCharSequence line:f_96547_.m_92923_(Component.m_237113_(text),Math.max(20,width))){g.m_280649_(f_96547_,line,x,lineY,color,false);lineY+=12;}return lineY;
    }

    /**
     * Text wider than width is cut so that it plus "..." fits; narrower text is returned
     * unchanged.
     */
    private String trim(String text,int width){if(f_96547_.m_92895_(text)<=width)return text;return f_96547_.m_92834_(text,Math.max(0,width-f_96547_.m_92895_("..."))) + "...";}

    /**
     * English when the saved language starts with "en" in any case, Chinese otherwise.
     */
    private boolean en(){return CasterHudConfig.get().language().toLowerCase(Locale.ROOT).startsWith("en");}

    /**
     * Re-reads the language on every call, so labels follow the saved setting.
     */
    private String t(String zh,String en){return en()?en:zh;}

    /**
     * Eight hex digits including alpha; for example 0xFFAA0000 becomes "#FFAA0000".
     */
    private static String hex(int argb){return String.format("#%08X",argb);}

    /**
     * Six digits get an opaque alpha added. Any other length is parsed as a long and narrowed to
     * int, so eight digits keep their alpha. Example: "#AA0000" gives 0xFFAA0000. Null, empty or
     * malformed text gives fallback.
     */
    private static int parseColor(String value,int fallback){String digits=value==null?"":value.trim().replace("#","");try{return digits.length()==6?0xFF000000|Integer.parseUnsignedInt(digits,16):(int)Long.parseLong(digits,16);}catch(RuntimeException ignored){return fallback;}}

    // Nearest vanilla chat colour name by squared RGB distance.
    private static String colorName(int rgb){String[]names={"black","dark_blue","dark_green","dark_aqua","dark_red","dark_purple","gold","gray","dark_gray","blue","green","aqua","red","light_purple","yellow","white"};int[]colors={0,0xAA,0xAA00,0xAAAA,0xAA0000,0xAA00AA,0xFFAA00,0xAAAAAA,0x555555,0x5555FF,0x55FF55,0x55FFFF,0xFF5555,0xFF55FF,0xFFFF55,0xFFFFFF};int r=(rgb>>16)&255,g=(rgb>>8)&255,b=rgb&255;int best=15,diff=Integer.MAX_VALUE;for(int i=0;i<colors.length;i++){int dr=r-((colors[i]>>16)&255),dg=g-((colors[i]>>8)&255),db=b-(colors[i]&255),d=dr*dr+dg*dg+db*db;if(d<diff){diff=d;best=i;}}return names[best];}
}
