package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CasterHudConfigScreen extends Screen {
    private static final String VERSION = "0.136";
    private static final int NAV_WIDTH = 150;
    private static final int PANEL = 285212672;
    private static final int NAV = -804910833;
    private static final int CONTENT = 0x00000000;
    private static final int ROW = -1291252460;
    private static final int ROW_LIGHT = -1441457372;
    private static final int STROKE = 0xFF000000;
    private static final int TEXT = -1250068;
    private static final int MUTED = -4668980;
    private static final int DISABLED = -9405817;
    private static final int GREEN = -10234767;
    private static final int RED = -38037;
    private static final int FIELD_H = 20;
    private static final int MODULE_GAP = 28;
    private static final int MODULE_INSET = 24;

    /**
     * Declaration order is the navigation order, top to bottom.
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

    private record UiButton(Supplier<String> labelSupplier, int x, int baseY, int width, int height, boolean scrollable,
            boolean active, Runnable action, boolean selected) {
        private String label() {
            return labelSupplier.get();
        }

        /**
         * Only scrollable buttons follow the scroll offsets; navigation, Close and footer buttons
         * keep their fixed position.
         */
        private int x(int hScroll) {
            return scrollable ? x - hScroll : x;
        }

        private int y(int scroll) {
            return scrollable ? baseY - scroll : baseY;
        }
    }

    private record TextField(String key, String label, EditBox box, int baseX, int baseY, int height, boolean editable,
            boolean stacked) {}

    private record TallTextField(String key, String label, MultiLineEditBox box, int baseX, int baseY, int height,
            boolean editable) {}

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

    private record SuggestionBinding(EditBox box, SuggestionKind kind) {}

    private record TallSuggestionBinding(MultiLineEditBox box, SuggestionKind kind) {}

    /**
     * Key, label and position are fixed; only value changes after construction.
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
     * The edit boxes and positions are fixed per row; the three display flags stay mutable.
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
     * All fields are mutable so a row can be renumbered or repositioned in place.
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
     * after runs only once the listed commands are confirmed.
     */
    private record ConfirmDialog(String title, List<String> commands, String note, Runnable after) {}

    private final Page page;
    private final List<UiButton> buttons = new ArrayList<>();
    private final List<TextField> fields = new ArrayList<>();
    private final List<TallTextField> tallFields = new ArrayList<>();
    private final List<SuggestionBinding> suggestionBindings = new ArrayList<>();
    private final List<TallSuggestionBinding> tallSuggestionBindings = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();
    private final List<ScoreRow> scores = new ArrayList<>();
    private final List<ScorePoolRuleRow> scorePoolRows = new ArrayList<>();
    private int scroll;
    private int hScroll;
    private int maxContentY;
    private boolean draggingHScroll;
    private ConfirmDialog confirmDialog;
    private boolean queryOpen;
    private int queryScroll;
    private EditBox addScoreLabel;
    private EditBox addScoreObjective;
    private EditBox addScoreCriteria;
    private EditBox scorePoolRuleLabel;
    private EditBox scorePoolRuleEvent;
    private EditBox scorePoolRuleCondition;
    private EditBox scorePoolRuleTarget;
    private EditBox scorePoolRuleAmount;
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
    private CasterHudConfig.CompareOp customTriggerOp = CasterHudConfig.CompareOp.GREATER_OR_EQUAL;
    private CasterHudConfig.CompareOp customTeamOp = CasterHudConfig.CompareOp.GREATER;
    private CasterHudConfig.CompareOp customThresholdOp = CasterHudConfig.CompareOp.GREATER_OR_EQUAL;
    private CustomOutcome customTeamOutcome = CustomOutcome.WIN;
    private CustomOutcome customThresholdOutcome = CustomOutcome.WIN;
    private final List<String> diagnostics = new ArrayList<>();

    public CasterHudConfigScreen() {
        this(Page.INTRO);
    }

    /**
     * Each page is its own screen instance; the public constructor always opens the About page.
     */
    private CasterHudConfigScreen(Page page) {
        super(Component.m_237113_("DoggieCasterHud"));
        this.page = page;
    }

    @Override
    protected void m_7856_() {
        rebuild();
    }

    /**
     * Clears every widget list before the page builder refills them, so repeated rebuilds never
     * stack duplicate buttons or fields; it also drops any open confirm dialog and the query
     * popup, and scrolls back to the top.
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
        // Default scroll bottom equals the visible content bottom, giving no scroll range; each
        // page builder overrides it with its own height.
        maxContentY = contentY() + contentH();

        addNavigation();
        addButton(t("关闭", "Close"), panelX() + panelW() - 72, panelY() + 12, 54, 22, false, true, this::m_7379_);

        // Values come from the stored config at rebuild time, so any unsaved edits in the old
        // boxes are discarded.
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
        addButton(t("从服务器同步", "Pull Server"), panelX() + panelW() - 408, panelY() + panelH() - 34, 104, 24, false, true, this::confirmServerPull);
        addButton(t("同步到服务器", "Push Server"), panelX() + panelW() - 296, panelY() + panelH() - 34, 104, 24, false, true, this::confirmServerSync);
        addButton(t("保存配置", "Save"), panelX() + panelW() - 184, panelY() + panelH() - 34, 72, 24, false, true, this::savePage);
        addButton(t("重置默认", "Reset"), panelX() + panelW() - 104, panelY() + panelH() - 34, 72, 24, false, true, this::resetDefaults);
        // Runs after the footer buttons are added so every registered widget, not just the page
        // content, gets placed.
        updateWidgetPositions();
    }

    /**
     * Rebuilding re-reads the config, so the current page shows the pulled values and loses
     * unsaved input.
     */
    public void reloadFromExternalConfig() {
        rebuild();
        message(t("已从服务器同步配置", "Downloaded server config"));
    }

    /**
     * Nine pages at a 34 px step with 26 px buttons leave an 8 px gap; the last button starts at
     * panelY + 330 and ends at panelY + 356.
     */
    private void addNavigation() {
        int y = panelY() + 58;
        for (Page item : Page.values()) {
            // The current page's button is inactive and marked selected; the others switch page
            // through openSaving. The width 150 - 36 = 114 leaves an 18 px margin on each side.
            addButton(item.label(en()), panelX() + 18, y, NAV_WIDTH - 36, 26, false, item != page, () -> openSaving(item), item == page);
            y += 34;
        }
    }

    private void buildIntro() {
        int y = contentY() + 18;
        // This page has no widgets; a fixed 800 px height sets its scroll range.
        maxContentY = y + 800;
    }

    private void buildInfo() {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + MODULE_INSET - 2;
        // These steps reserve 92 + 138 + 176 = 406 px, so the check button sits at contentY + 428.
        y += 92;
        y += 138;
        y += 160 + 16;
        addButton(t("一键检查配置", "Check Config"), x + 14, y, 120, 24, true, true, this::runDiagnostics);
        // Scroll height is fixed and does not follow the button position.
        maxContentY = contentY() + 620;
    }
    private void buildTeams(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int identityY = contentY() + 18;
        addText("redTeam", t("队伍1名称", "Team 1 name"), config.redTeam(), x, identityY + 46);
        addText("redDisplayName", t("队伍1展板显示名", "Team 1 display name"), config.redDisplayName(), x, identityY + 84);
        addText("blueTeam", t("队伍2名称", "Team 2 name"), config.blueTeam(), x, identityY + 122);
        addText("blueDisplayName", t("队伍2展板显示名", "Team 2 display name"), config.blueDisplayName(), x, identityY + 160);
        addText("observerTeam", t("观察者队伍名称", "Observer team name"), config.observerTeam(), x, identityY + 198);

        // Each block starts MODULE_GAP below the end of the previous one; team text fields are 38
        // px apart.
        int colorY = identityY + 226 + MODULE_GAP;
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
        int buttonW = compactButtonWidth(3, gap, 150, 280);
        int buttonX = x + 24;
        // Buttons sit buttonW + gap apart, so the third one starts at buttonX + 2 * (buttonW +
        // gap).
        addButton(t("一键创建当前队伍", "Create Teams"), buttonX, buttonY, buttonW, 26, true, true,
                () -> confirmTeamCommands(TeamAction.CREATE));
        addButton(t("一键清除当前队伍", "Remove Teams"), buttonX + buttonW + gap, buttonY, buttonW, 26, true, true,
                () -> confirmTeamCommands(TeamAction.REMOVE));
        addButton(t("清除当前队伍成员", "Clear Members"), buttonX + (buttonW + gap) * 2, buttonY, buttonW, 26, true, true,
                () -> confirmTeamCommands(TeamAction.CLEAR_MEMBERS));
        maxContentY = commandY + 100;
    }

    private void buildScores(CasterHudConfig.Snapshot config) {
        int x = contentX() + MODULE_INSET;
        int y = contentY() + MODULE_INSET - 2;
        addScoreLabel = addStackedBox(t("显示名", "Label"), "", x + 18, y + 62, 260);
        addScoreObjective = addStackedBox(t("分数项目", "Objective"), "", x + 18, y + 120, 260);
        // Criteria starts as "dummy"; label and objective start empty.
        addScoreCriteria = addStackedBox(t("统计类型", "Criteria"), "dummy", x + 18, y + 178, 260);
        // The add-score boxes are kept in fields so the add action can read them later.
        registerSuggestions(addScoreObjective, SuggestionKind.OBJECTIVE);
        registerSuggestions(addScoreCriteria, SuggestionKind.CRITERIA);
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
        // At least one row of height is reserved, so with no columns the tools start at tableY +
        // 124; with three columns they start at tableY + 212.
        int visibleRows = Math.max(1, index);
        int toolsY = tableY + 36 + visibleRows * 44 + 44;
        int buttonY = toolsY + 42;
        int gap = 16;
        int toolButtonW = compactButtonWidth(3, gap, 180, 300);
        int toolButtonX = x + 24;
        // The command list is built when the button is pressed, not when the page is built.
        addButton(t("一键配置基础分数设置", "Setup Base Scores"), toolButtonX, buttonY, toolButtonW, 28, true, true,
                () -> confirmCommands(t("一键配置基础分数设置", "Setup Base Scores"), setupCommands(), this::applyBaseScoreSetup));
        addButton(t("删除已配置积分板项目", "Delete Configured Objectives"), toolButtonX + toolButtonW + gap, buttonY, toolButtonW, 28, true, true,
                () -> confirmCommands(t("删除已配置积分板项目", "Delete Configured Objectives"), clearScoreboardCommands(), this::clearTrackedScores));
        addButton(t("清空已配置积分数值", "Clear Configured Score Values"), toolButtonX + (toolButtonW + gap) * 2, buttonY, toolButtonW, 28, true, true,
                this::confirmClearScoreValues);
        maxContentY = toolsY + 284;
    }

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
        // Row index is the rule's position in the config list at build time.
        for (CasterHudConfig.ScorePoolRule rule : config.scorePoolRules()) {
            scorePoolRows.add(new ScorePoolRuleRow(index++, rule, rowY));
            rowY += 34;
        }
        // An empty rule list still reserves one 34 px row; with two rules toolsY = tableY + 70 +
        // 68 + 28 = tableY + 166.
        int visibleRows = Math.max(1, scorePoolRows.size());
        int toolsY = tableY + 70 + visibleRows * 34 + 28;
        int gap = 16;
        int toolW = compactButtonWidth(3, gap, 170, 300);
        int toolX = x + 24;
        // The objective and holder names are read through currentConfig() when the button is
        // pressed, so the commands use the values at that moment.
        addButton(t("一键创建积分池计分板", "Create Pool Objective"), toolX, toolsY + 42, toolW, 28, true, true,
                () -> confirmCommands(t("创建积分池计分板", "Create Pool Objective"), List.of(
                        "scoreboard objectives add " + currentConfig().scorePoolObjective() + " dummy",
                        "scoreboard players set " + currentConfig().redScoreHolder() + " " + currentConfig().scorePoolObjective() + " 0",
                        "scoreboard players set " + currentConfig().blueScoreHolder() + " " + currentConfig().scorePoolObjective() + " 0"
                ), () -> message(t("积分池计分板命令已发送", "Pool objective commands sent"))));
        addButton(t("清空队伍积分池", "Clear Team Pool"), toolX + toolW + gap, toolsY + 42, toolW, 28, true, true,
                () -> confirmCommands(t("清空队伍积分池", "Clear Team Pool"), List.of("doggiecasterhud scorepool clear"), () -> message(t("已发送清空积分池命令", "Clear pool command sent"))));
        // These three buttons pass a fixed example string to message and go through no
        // confirmation dialog.
        addButton(t("复制增加积分示例", "Copy Add Example"), toolX + (toolW + gap) * 2, toolsY + 42, toolW, 28, true, true,
                () -> message("/doggiecasterhud scorepool add_player @s 10 round"));
        addButton(t("复制减少积分示例", "Copy Reduce Example"), toolX, toolsY + 82, toolW, 28, true, true,
                () -> message("/doggiecasterhud scorepool reduce_player @s 10 round"));
        addButton(t("复制设置积分示例", "Copy Set Example"), toolX + toolW + gap, toolsY + 82, toolW, 28, true, true,
                () -> message("/doggiecasterhud scorepool set_team blue 100 round"));
        maxContentY = toolsY + 184;
    }
}
