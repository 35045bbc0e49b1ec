package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public final class CasterHudConfigScreen extends Screen {
    private int maxContentY;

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
     * Draft selections for the custom rule rows. They live on the screen, not in the config
     * snapshot, so they stay as picked while the widgets are rebuilt.
     */
    private CasterHudConfig.CompareOp customTriggerOp = CasterHudConfig.CompareOp.GREATER_OR_EQUAL;

    private CasterHudConfig.CompareOp customTeamOp = CasterHudConfig.CompareOp.GREATER;

    private CasterHudConfig.CompareOp customThresholdOp = CasterHudConfig.CompareOp.GREATER_OR_EQUAL;

    private CustomOutcome customTeamOutcome = CustomOutcome.WIN;

    private CustomOutcome customThresholdOutcome = CustomOutcome.WIN;

    private void buildGlobal(CasterHudConfig.Snapshot config) {
        int x = contentX() + 24;
        int y = contentY() + 22;
        // Each round command goes through confirmCommands with the command string, and the message
        // lambda reports that it was sent.
        addButton(this.t("开始当前回合", "Start Round"), x + 14, y + 48, 136, 28, true, true, () -> confirmCommands(this.t("开始当前回合", "Start Round"), List.of("doggiecasterhud start_round"), () -> message(this.t("已发送开始回合命令", "Start round command sent"))));
        addButton(this.t("暂停/继续当前回合", "Pause/Resume Round"), x + 166, y + 48, 160, 28, true, true, () -> confirmCommands(this.t("暂停/继续当前回合", "Pause/Resume Round"), List.of("doggiecasterhud pause_round"), () -> message(this.t("已发送暂停/继续命令", "Pause/resume command sent"))));
        addButton(this.t("清空对局数据", "Clear Match Data"), x + 342, y + 48, 150, 28, true, true, () -> confirmCommands(this.t("清空对局数据", "Clear Match Data"), List.of("doggiecasterhud clear_match"), () -> message(this.t("已发送清空对局命令", "Clear match command sent"))));
        addButton(this.t("保存并同步本页", "Save & Push Page"), x + 508, y + 48, 138, 28, true, true, this::confirmSaveAndPushPage);
        y += 124;
        // The mode button text picks the English or Chinese name from the current mode. cycleMode
        // changes it, and the mode decides which branch below is built.
        addButton(this.t("比赛模式：", "Match Mode: ") + (en() ? config.matchMode().en() : config.matchMode().zh()), x + 14, y + 42, 230, 28, true, true, this::cycleMode);
        y += 140;
        int modeSpecificY = y;
        int modeSpecificH = modeSpecificHeight(config.matchMode());
        // In SCORE mode, the objective and target fields only appear while the pool is off. When
        // the pool is on, only the settings button is shown under the toggle.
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
            // In TIMED mode the toggle moves to x+320, because the objective field takes x+14 on
            // the same row when the pool is off.
            addToggle("scorePoolEnabled", this.t("使用队伍积分池结算", "Use team score pool"), config.scorePoolEnabled(), x + 320, y + 48);
            if (config.scorePoolEnabled()) {
                addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 14, y + 96, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            } else {
                addText("roundScoreObjective", this.t("判定积分项目", "Scoring objective"), config.roundScoreObjective(), x + 14, y + 48);
                addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 14, y + 96, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            }
        } else if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM) {
            // CUSTOM puts the time-settlement toggle at x+14, the pool toggle at x+300 and the
            // pool button at x+570, all on the y+48 row.
            addToggle("scorePoolEnabled", this.t("启用积分池回合判定", "Use score pool judgement"), config.scorePoolEnabled(), x + 300, y + 48);
            addButton(this.t("打开积分池详细设置", "Open Score Pool Settings"), x + 570, y + 48, 180, 26, true, true, () -> openSaving(Page.SCORE_POOL));
            addToggle("customTimeSettlement", this.t("启用时间结算", "Use time settlement"), config.customTimeSettlement(), x + 14, y + 48);
            // The custom rows start at y+120, y+220 and y+328. Buttons sit 18 below each row's y,
            // level with the stacked boxes placed at that y.
            int triggerY = y + 120;
            // In CUSTOM mode the draft boxes are kept in fields so the add and clear actions can
            // read them after layout. Their first values come from the current red and blue teams,
            // the score holder and the objective.
            this.customTriggerHolder = addStackedBox(this.t("触发对象", "Trigger holder"), config.redScoreHolder(), x + 14, triggerY, 120);
            this.customTriggerObjective = addStackedBox(this.t("触发分数", "Trigger score"), config.roundScoreObjective(), x + 150, triggerY, 140);
            registerSuggestions(this.customTriggerHolder, SuggestionKind.HOLDER);
            registerSuggestions(this.customTriggerObjective, SuggestionKind.OBJECTIVE);
            // Trigger and threshold ops cycle with nextThresholdOp, while the two-team comparison
            // uses nextCompareOp. The two sets of operators are kept apart on purpose here.
            addDynamicButton(() -> this.t("比较：", "Op: ") + opLabel(this.customTriggerOp), x + 306, triggerY + 18, 82, 22, true, true, () -> this.customTriggerOp = nextThresholdOp(this.customTriggerOp));
            // The trigger value starts at "1" rather than a config value, while the threshold
            // value starts from roundWinScore.
            this.customTriggerValue = addStackedBox(this.t("触发数值", "Trigger value"), "1", x + 404, triggerY, 100);
            addButton(this.t("添加触发", "Add Trigger"), x + 520, triggerY + 18, 92, 22, true, true, this::addCustomTrigger);
            addButton(this.t("清空触发", "Clear Triggers"), x + 626, triggerY + 18, 92, 22, true, true, this::clearCustomTriggers);
            int compareY = y + 220;
            this.customTeamA = addStackedBox(this.t("队伍A", "Team A"), config.redTeam(), x + 14, compareY, 110);
            this.customTeamScoreA = addStackedBox(this.t("分数A", "Score A"), config.roundScoreObjective(), x + 140, compareY, 130);
            registerSuggestions(this.customTeamA, SuggestionKind.TEAM);
            registerSuggestions(this.customTeamScoreA, SuggestionKind.OBJECTIVE);
            // The team-versus-team op cycles through nextCompareOp and starts at GREATER rather
            // than GREATER_OR_EQUAL.
            addDynamicButton(() -> this.t("比较：", "Op: ") + opLabel(this.customTeamOp), x + 286, compareY + 18, 78, 22, true, true, () -> this.customTeamOp = nextCompareOp(this.customTeamOp));
            this.customTeamB = addStackedBox(this.t("队伍B", "Team B"), config.blueTeam(), x + 380, compareY, 110);
            this.customTeamScoreB = addStackedBox(this.t("分数B", "Score B"), config.roundScoreObjective(), x + 506, compareY, 130);
            registerSuggestions(this.customTeamB, SuggestionKind.TEAM);
            registerSuggestions(this.customTeamScoreB, SuggestionKind.OBJECTIVE);
            addDynamicButton(() -> this.t("结果：", "Result: ") + this.customTeamOutcome.label(en()), x + 652, compareY + 18, 118, 22, true, true, () -> this.customTeamOutcome = this.customTeamOutcome.next());
            // A new team comparison gets priority "5" unless edited. The threshold row below uses
            // the same default.
            this.customTeamPriority = addStackedBox(this.t("优先级", "Priority"), "5", x + 786, compareY, 70);
            addButton(this.t("添加队伍比较", "Add Compare"), x + 872, compareY + 18, 108, 22, true, true, this::addCustomTeamRule);
            int thresholdY = y + 328;
            this.customThresholdTeam = addStackedBox(this.t("队伍", "Team"), config.redTeam(), x + 14, thresholdY, 110);
            this.customThresholdScore = addStackedBox(this.t("分数项目", "Score"), config.roundScoreObjective(), x + 140, thresholdY, 150);
            registerSuggestions(this.customThresholdTeam, SuggestionKind.TEAM);
            registerSuggestions(this.customThresholdScore, SuggestionKind.OBJECTIVE);
            addDynamicButton(() -> this.t("比较：", "Op: ") + opLabel(this.customThresholdOp), x + 306, thresholdY + 18, 88, 22, true, true, () -> this.customThresholdOp = nextThresholdOp(this.customThresholdOp));
            this.customThresholdValue = addStackedBox(this.t("数值", "Value"), Integer.toString(config.roundWinScore()), x + 410, thresholdY, 100);
            addDynamicButton(() -> this.t("结果：", "Result: ") + this.customThresholdOutcome.label(en()), x + 526, thresholdY + 18, 118, 22, true, true, () -> this.customThresholdOutcome = this.customThresholdOutcome.next());
            this.customThresholdPriority = addStackedBox(this.t("优先级", "Priority"), "5", x + 660, thresholdY, 70);
            addButton(this.t("添加分数阈值", "Add Threshold"), x + 746, thresholdY + 18, 112, 22, true, true, this::addCustomThresholdRule);
            addButton(this.t("清空规则", "Clear Rules"), x + 872, thresholdY + 18, 92, 22, true, true, this::clearCustomRules);
        }
        // Every later field starts a fixed 28 below the height reserved for the current mode, not
        // below whatever the branch drew. If a branch gains rows, modeSpecificHeight must grow
        // with it or the fields overlap.
        y = modeSpecificY + modeSpecificH + 28;
        // Numeric settings are shown as text via Integer.toString, so the boxes hold strings and
        // any parsing happens on save.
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
        // This jumps past the last toggle at y+390 plus a 74 margin (390 + 74 = 464) before the
        // command sections start.
        y += 464;
        addToggle("roundStartCommandsEnabled", this.t("回合开始执行额外指令", "Run commands at round start"), config.roundStartCommandsEnabled(), x + 14, y + 52);
        // The commands are a single string split by ';'. The tall box is 560 by 88.
        addTallText("roundStartCommands", this.t("开始指令（;分隔）", "Start commands separated by ;"), config.roundStartCommands(), x + 14, y + 100, 560, 88);
        // Each command section takes 248: the toggle at +52, the 88-tall box at +100, and a
        // margin.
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
        // maxContentY records the bottom of the page content. Each page builder overwrites it with
        // its own extent.
        maxContentY = y + 450;
    }

    /**
     * Layout and marker pages start at y+24 and use x directly, while the global page starts at
     * y+22 with a further x+14 indent.
     */
    private void buildLayout(CasterHudConfig.Snapshot config) {
        int x = contentX() + 24;
        int y = contentY() + 24;
        addToggle("autoGuiScale", this.t("按 MC 界面尺寸自动补偿", "Auto compensate GUI scale"), config.autoGuiScale(), x, y);
        // Float values such as scale and opacity are shown through Float.toString, so a scale of 1
        // appears as "1.0".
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

    private void buildMarkers(CasterHudConfig.Snapshot config) {
        int x = contentX() + 24;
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
     * Each page carries both labels, and label(true) returns the English one.
     */
    private static enum Page {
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
            return english ? this.en : this.zh;
        }
    }

    /**
     * The kinds of completion a text box can be registered for. NONE is a kind of its own,
     * separate from the others.
     */
    private static enum SuggestionKind {
        NONE,
        OBJECTIVE,
        CRITERIA,
        TEAM,
        HOLDER,
        POOL_EVENT,
        ENTITY_CONDITION,
        POOL_TARGET,
        COMMAND;
    }
}
