package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.network.MatchStatePacket;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public final class CasterHudConfigScreen extends Screen {
    private final List<ScoreRow> scores = new ArrayList<>();
    private final List<ScorePoolRuleRow> scorePoolRows = new ArrayList<>();
    /**
     * Vertical and horizontal scroll offsets in pixels. Every draw method subtracts them from its
     * start position, and rows subtract scroll from their stored base Y.
     */
    private int scroll;
    private int hScroll;

    /**
     * Column x positions and widths for the score table, computed once per draw by scoreLayout so
     * the header labels, checkboxes, delete button and row stripe use the same columns.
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
     * One editable line of the score table. baseY is the unscrolled position, so scrolling never
     * has to rebuild the row. index decides the stripe colour.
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

        private ScoreRow(
                int index,
                EditBox labelBox,
                EditBox objectiveBox,
                EditBox criteriaBox,
                boolean playerCard,
                boolean topBar,
                boolean obs,
                int baseY,
                int labelX,
                int objectiveX,
                int criteriaX
        ) {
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
     * One reward-rule line of the score pool table. Like ScoreRow, baseY is unscrolled and index
     * picks the alternating stripe.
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

    private void drawInfo(GuiGraphics g) {
        MatchStatePacket state = ClientMatchCache.latest();
        int x = contentX() + 24 - hScroll;
        int y = contentY() + 22 - scroll;
        // The four stat cards share the width, but never go below 120 px. For example, a layout
        // width of 872 gives (872 - 72) / 4 = 200 px per card.
        int cardW = Math.max(120, (contentLayoutW() - 72) / 4);
        drawStat(g, x, y, cardW, t("队伍1人数", "Team 1"), Integer.toString(state.red().size()));
        drawStat(g, x + cardW + 10, y, cardW, t("队伍2人数", "Team 2"), Integer.toString(state.blue().size()));
        drawStat(g, x + (cardW + 10) * 2, y, cardW, t("当前比分", "Score"), state.redScore() + " : " + state.blueScore());
        drawStat(g, x + (cardW + 10) * 3, y, cardW, t("当前回合", "Round"), state.mainValue());

        y += 92;
        drawCard(g, x, y, contentLayoutW() - 48, 118);
        g.m_280056_(this.f_96547_, t("服务器信息", "Server Info"), x + 14, y + 14, 0xFFECECEC, false);
        g.m_280056_(this.f_96547_, t("OBS 地址：http://服务器IP:", "OBS URL: http://SERVER_IP:") + CasterHudConfig.get().obsPort() + "/", x + 14, y + 40, 0xFFB8C1CC, false);
        // drawWrapped returns the y below the wrapped path, so the time line moves down when a
        // long config path takes several lines.
        int infoLineY = drawWrapped(g, t("配置文件：", "Config file: ") + CasterHudConfig.path(), x + 14, y + 62, Math.max(80, contentLayoutW() - 76), 0xFFB8C1CC);
        g.m_280056_(this.f_96547_, t("时间：", "Time: ") + state.timeValue(), x + 14, infoLineY + 6, 0xFFB8C1CC, false);

        y += 138;
        drawCard(g, x, y, contentLayoutW() - 48, 140);
        g.m_280056_(this.f_96547_, t("当前正在记录的比分", "Tracked Scores"), x + 14, y + 14, 0xFFECECEC, false);
        int lineY = y + 42;
        // One 18 px line per configured score column, starting 42 px into a card of fixed height
        // 140.
        for (CasterHudConfig.ScoreColumn column : CasterHudConfig.get().scoreColumns()) {
            g.m_280056_(this.f_96547_, column.label() + " / " + column.objective(), x + 18, lineY, 0xFFB8C1CC, false);
            lineY += 18;
        }

        y += 160;
        drawDiagnostics(g, x, y, contentLayoutW() - 48, 180);
    }

    private void drawScores(GuiGraphics g) {
        int x = contentX() + 24 - hScroll;
        int w = contentLayoutW() - 48;
        int addY = contentY() + 22 - scroll;
        drawModule(g, x, addY, w, 252, t("添加分数项目", "Add Score Item"), t("确认添加会创建对应计分板项目；统计类型可填写 vanilla 或其他模组提供的类型。", "Adding creates the objective. Criteria may be vanilla or provided by another mod."));
        // The table header sits below the 252 px add module, which starts at contentY() + 22. The
        // table module itself is drawn 36 px above this header line.
        int y = contentY() + 314 - scroll;
        int rowStep = 44;
        // At least one row is reserved, so an empty table still has room for the "No score items"
        // placeholder. Every later offset depends on this value.
        int visibleRows = Math.max(1, this.scores.size());
        // For example, 3 rows give 64 + 3 * 44 = 196. The module is drawn 24 px taller, at 220.
        int tableH = 64 + visibleRows * rowStep;
        ScoreLayout layout = scoreLayout(x, w);
        drawModule(g, x, y - 36, w, tableH + 24, t("已有分数", "Tracked Scores"), "");
        g.m_280056_(this.f_96547_, t("显示名", "Label"), layout.labelX, y, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("分数项目", "Objective"), layout.objectiveX, y, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("统计类型", "Criteria"), layout.criteriaX, y, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("玩家卡片", "Card"), layout.cardX - 20, y, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("顶部栏", "Top"), layout.topX - 12, y, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, "OBS", layout.obsX - 4, y, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("删除", "Delete"), layout.deleteX, y, 0xFFB8C1CC, false);
        for (ScoreRow row : this.scores) {
            // Rows keep their unscrolled y. Scrolling is applied here, and rows outside the
            // content area are skipped before any drawing.
            int actualY = row.baseY - this.scroll;
            if (!visibleContent(actualY, 32)) continue;
            g.m_280509_(x + 2, actualY - 8, layout.rowRight, actualY + 32, row.index % 2 == 0 ? 0xB3090D14 : 0xAA151B24);
            drawCheck(g, layout.cardX, actualY + 3, row.playerCard);
            drawCheck(g, layout.topX, actualY + 3, row.topBar);
            drawCheck(g, layout.obsX, actualY + 3, row.obs);
            drawMiniButton(g, layout.deleteX, actualY, 54, 22, t("删除", "Delete"), 0xFFFF6B6B, true);
        }
        if (this.scores.isEmpty()) {
            int emptyY = y + 36;
            g.m_280509_(x + 2, emptyY - 8, layout.rowRight, emptyY + 32, 0xB3090D14);
            g.m_280056_(this.f_96547_, t("暂无分数项目", "No score items"), layout.labelX, emptyY + 5, 0xFFB8C1CC, false);
        }
        // The tools module follows the table, and the help card sits 128 px below it: the 104 px
        // module plus a 24 px gap. Changing rowStep or the table height means moving both.
        int toolsY = y + 80 + visibleRows * rowStep;
        drawModule(g, x, toolsY, w, 104, t("计分板工具", "Scoreboard Tools"), "");
        int helpY = toolsY + 128;
        drawCard(g, x, helpY, w, 150);
        g.m_280056_(this.f_96547_, t("常见可创建分数", "Common Score Objectives"), x + 14, helpY + 14, 0xFFECECEC, false);
        g.m_280056_(this.f_96547_, t("击杀 / 记录玩家击杀数 / /scoreboard objectives add kills playerKillCount", "Kills / player kills / /scoreboard objectives add kills playerKillCount"), x + 14, helpY + 42, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("死亡 / 记录玩家死亡数 / /scoreboard objectives add deaths deathCount", "Deaths / player deaths / /scoreboard objectives add deaths deathCount"), x + 14, helpY + 66, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("血量 / 记录玩家血量 / /scoreboard objectives add hp health", "Health / player health / /scoreboard objectives add hp health"), x + 14, helpY + 90, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("自定义积分 / 手动控制积分 / /scoreboard objectives add score dummy", "Custom / manual score / /scoreboard objectives add score dummy"), x + 14, helpY + 114, 0xFFB8C1CC, false);
    }

    private void drawScorePool(GuiGraphics g) {
        int x = contentX() + 24 - hScroll;
        int w = contentLayoutW() - 48;
        int y = contentY() + 22 - scroll;
        drawModule(g, x, y, w, 276, t("积分池基础设置", "Score Pool Settings"), t("队伍积分池用于任务书、击杀实体、手动指令等行为奖励。积分战可用队伍积分池作为单回合胜负条件。", "Team score pool powers quest rewards, entity kills, and manual score awards. Score Race can use it as the round win condition."));

        int addY = y + 304;
        drawModule(g, x, addY, w, 126, t("添加奖励规则", "Add Reward Rule"), t("事件类型：task_command / player_kill / entity_kill。entity_kill 的条件填写实体ID，例如 minecraft:zombie；留空或 * 表示任意实体。", "Event types: task_command / player_kill / entity_kill. For entity_kill, condition is an entity id such as minecraft:zombie; blank or * matches any entity."));

        // The rule table starts 146 px after the add module: its 126 px height plus a 20 px gap.
        int tableY = addY + 146;
        int visibleRows = Math.max(1, this.scorePoolRows.size());
        drawModule(g, x, tableY, w, 70 + visibleRows * 34, t("已生效奖励类型", "Active Reward Rules"), "");
        int labelX = x + 18;
        // Column positions are fixed offsets from the left edge. Only the delete button is placed
        // relative to the right edge, so narrow windows rely on horizontal scrolling.
        int eventX = x + 190;
        int conditionX = x + 330;
        int targetX = x + 560;
        int amountX = x + 720;
        int enabledX = x + 800;
        int deleteX = x + w - 84;
        int headerY = tableY + 36;
        g.m_280056_(this.f_96547_, t("规则名", "Rule"), labelX, headerY, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("类型", "Type"), eventX, headerY, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("条件", "Condition"), conditionX, headerY, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("目标", "Target"), targetX, headerY, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("分值", "Amount"), amountX, headerY, 0xFFB8C1CC, false);
        g.m_280056_(this.f_96547_, t("启用", "On"), enabledX, headerY, 0xFFB8C1CC, false);
        for (ScorePoolRuleRow row : this.scorePoolRows) {
            int actualY = row.baseY - this.scroll;
            if (!visibleContent(actualY, 28)) continue;
            CasterHudConfig.ScorePoolRule rule = row.rule;
            g.m_280509_(x + 2, actualY - 6, x + w - 8, actualY + 24, row.index % 2 == 0 ? 0xB3090D14 : 0xAA151B24);
            // A blank label falls back to the event type, so the row never shows an empty name.
            g.m_280056_(this.f_96547_, trim(rule.label().isBlank() ? rule.event() : rule.label(), 140), labelX, actualY + 3, 0xFFECECEC, false);
            g.m_280056_(this.f_96547_, trim(rule.event(), 110), eventX, actualY + 3, 0xFFB8C1CC, false);
            // A blank condition is shown as "*", because the add-rule help text treats blank and
            // "*" as the same "any entity" match.
            g.m_280056_(this.f_96547_, trim(rule.condition().isBlank() ? "*" : rule.condition(), 190), conditionX, actualY + 3, 0xFFB8C1CC, false);
            g.m_280056_(this.f_96547_, trim(rule.target(), 120), targetX, actualY + 3, 0xFFB8C1CC, false);
            g.m_280056_(this.f_96547_, Integer.toString(rule.amount()), amountX, actualY + 3, 0xFFECECEC, false);
            drawCheck(g, enabledX, actualY, rule.enabled());
            drawMiniButton(g, deleteX, actualY - 2, 54, 22, t("删除", "Delete"), 0xFFFF6B6B, true);
        }
        if (this.scorePoolRows.isEmpty()) {
            int emptyY = tableY + 54;
            g.m_280509_(x + 2, emptyY - 6, x + w - 8, emptyY + 24, 0xB3090D14);
            g.m_280056_(this.f_96547_, t("暂无奖励规则", "No reward rules"), labelX, emptyY + 3, 0xFFB8C1CC, false);
        }

        // This is the table height (70 + rows * 34) plus a 28 px gap. For example, an empty table
        // puts the tools at tableY + 132.
        int toolsY = tableY + 70 + visibleRows * 34 + 28;
        drawModule(g, x, toolsY, w, 146, t("积分池工具", "Score Pool Tools"), t("任务书奖励指令示例：add_player 增加，reduce_player 减少，set_team 设置队伍积分。", "Quest commands: add_player adds, reduce_player subtracts, set_team sets a team score."));
    }

    private void drawTeams(GuiGraphics g) {
        int x = contentX() + 24 - hScroll;
        int w = contentLayoutW() - 48;
        // Each module starts at the previous start plus its height plus a 28 px gap. The heights
        // here must match the heights passed to drawModule below.
        int identityY = contentY() + 18 - scroll;
        int colorY = identityY + 226 + 28;
        int spawnY = colorY + 116 + 28;
        int commandY = spawnY + 236 + 28;
        drawModule(g, x, identityY, w, 226, t("队伍身份", "Team Identity"), "");
        drawModule(g, x, colorY, w, 116, t("队伍颜色", "Team Colors"), "");
        drawModule(g, x, spawnY, w, 236, t("出生点与回合传送", "Spawns and Round Start Teleport"), "");
        drawModule(g, x, commandY, w, 82, t("队伍快捷命令", "Team Commands"), "");
    }

    private void drawGlobal(GuiGraphics g) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        int x = contentX() + 24 - hScroll;
        int w = contentLayoutW() - 48;
        int y = contentY() + 22 - scroll;
        drawModule(g, x, y, w, 96, t("回合控制", "Round Control"), t("开始、暂停或清空当前比赛数据。开始新回合前会重置当前回合数据。", "Start, pause, or clear the current match. Starting a round resets current round data first."));
        y += 96 + 28;
        String desc = en() ? config.matchMode().descriptionEn() : config.matchMode().descriptionZh();
        drawModule(g, x, y, w, 112, t("比赛模式", "Match Mode"), desc);
        y += 112 + 28;
        // The height of the mode module depends on the mode, so every module below shifts when the
        // mode changes.
        int modeSpecificH = modeSpecificHeight(config.matchMode());
        // These switch expressions cover every MatchMode constant with no default. A new mode will
        // not compile until both the title and the description switches handle it.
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
        // Only SCORE and CUSTOM draw extra controls inside the mode module. ELIMINATION and TIMED
        // show only the title and description.
        if (config.matchMode() == CasterHudConfig.MatchMode.SCORE) {
            drawScoreModeDetails(g, x, y, w, config);
        }
        if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM) {
            drawCustomModeDetails(g, x, y, w, config);
        }
        y += modeSpecificH + 28;
        drawModule(g, x, y, w, 436, t("通用回合设置", "General Round Settings"), t("所有比赛模式都会使用这些参数。", "These parameters apply to every match mode."));
        // This is the 436 px module height plus the usual 28 px gap, written as one number.
        y += 464;
        drawModule(g, x, y, w, 220, t("回合开始额外指令", "Round-Start Commands"), t("可在倒计时结束、回合正式开始时按顺序执行指令。多个指令用英文分号分隔。", "Optionally run commands when the countdown ends and the round starts. Separate multiple commands with semicolons."));
        y += 220 + 28;
        drawModule(g, x, y, w, 220, t("回合结束额外指令", "Round-End Commands"), t("可在回合结束后按顺序执行指令，例如清理战场实体。多个指令用英文分号分隔。", "Optionally run commands after each round, such as cleaning up entities. Separate multiple commands with semicolons."));
        y += 220 + 28;
        drawModule(g, x, y, w, 410, t("计分板绑定", "Scoreboard Bindings"), t("这里绑定血量、整局比分、回合和时间等底层计分板项目。", "Bind the underlying objectives used for health, match score, round, and time."));
    }

}
