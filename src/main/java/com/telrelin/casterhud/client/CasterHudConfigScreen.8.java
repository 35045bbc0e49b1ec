package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.CasterHudNetwork;
import com.telrelin.casterhud.network.MatchStatePacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Settings editor split into pages. Every action that changes or leaves the page first folds the
 * unsaved widget values into a copy of the saved config, so nothing typed is lost.
 */
public final class CasterHudConfigScreen extends Screen {
    private final Page page;
    private final List<TextField> fields = new ArrayList<>();
    private final List<TallTextField> tallFields = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();
    private final List<ScoreRow> scores = new ArrayList<>();
    private final List<ScorePoolRuleRow> scorePoolRows = new ArrayList<>();
    private EditBox addScoreLabel;
    private EditBox addScoreObjective;
    private EditBox addScoreCriteria;
    private final List<String> diagnostics = new ArrayList<>();

    /**
     * Each page carries a Chinese and an English title; label() picks one by the language flag.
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
     * A field is written back only when its key is non-empty and editable is true; any other field
     * is shown only.
     */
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

    /**
     * The three flags are kept on the row and read back by readScoreRows(); they are not held in
     * the edit boxes.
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
     * Replaces every column whose objective matches case-insensitively, keeping its playerCard,
     * topBar and obs flags. If none match, appends a new column with obs on and topBar off.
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
            // At most 3 columns may show on player cards. With 3 already on, the new column is
            // added with playerCard off and a notice is shown.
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
     * Drops every column whose objective matches case-insensitively. With no match, the page's
     * current columns are still saved.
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

    private void clearTrackedScores() {
        Properties properties = savePropertiesFromPage();
        properties.setProperty("scoreColumns", "");
        saveProperties(properties);
        message(t("已删除并清空已配置分数项目", "Deleted and cleared configured score items"));
        open(Page.SCORES);
    }

    private void savePage() {
        saveProperties(savePropertiesFromPage());
        message(t("配置已保存", "Config saved"));
        open(page);
    }

    /**
     * The page values are captured before the dialog opens, so what is saved and sent is what the
     * page held when the button was pressed.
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
     * Unsaved edits on this page are neither saved nor sent here.
     */
    private void confirmServerPull() {
        confirmAction(t("从服务器同步配置", "Pull Config From Server"), t("将从服务器下载队伍、颜色、比赛规则、积分项目、OBS、回合传送和公共显示配置，并覆盖本地对应项目。HUD 布局和队友标记样式等个人设置不会被覆盖。", "Downloads teams, colors, match rules, score items, OBS, round teleports, and shared display settings from the server. Personal HUD layout and marker style are not overwritten."), () -> {
            CasterHudNetwork.requestConfigFromServer();
            message(t("已发送从服务器同步请求", "Server config download requested"));
        });
    }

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
     * Starts from the saved config and overlays only what this page shows, so keys from other
     * pages keep their saved values.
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
        // Toggles have no editable flag and are always written.
        for (Toggle toggle : toggles) {
            properties.setProperty(toggle.key, Boolean.toString(toggle.value));
        }
        // With no score rows, readScoreRows() returns an empty list. Writing it from a page
        // without rows would erase the saved columns, hence the guard.
        if (page == Page.SCORES || !scores.isEmpty()) {
            List<CasterHudConfig.ScoreColumn> rows = readScoreRows();
            properties.setProperty("scoreColumns", CasterHudConfig.Snapshot.scoreColumnsToText(rows));
            // The first topBar column becomes the round score. If none is marked, the previous
            // roundScoreObjective and roundScoreLabel stay as saved.
            for (CasterHudConfig.ScoreColumn column : rows) {
                if (column.topBar()) {
                    properties.setProperty("roundScoreObjective", column.objective());
                    properties.setProperty("roundScoreLabel", column.label());
                    break;
                }
            }
        }
        // Same guard as for score columns, so the saved rules are not cleared from other pages.
        if (page == Page.SCORE_POOL || !scorePoolRows.isEmpty()) {
            properties.setProperty("scorePoolRules", CasterHudConfig.Snapshot.scorePoolRulesToText(readScorePoolRows()));
        }
        return properties;
    }

    /**
     * Rows with a blank objective are skipped. A blank label falls back to the objective and a
     * blank criteria to criteriaFor(objective).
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

    /**
     * Rules are passed on as the rows hold them; nothing is filtered.
     */
    private List<CasterHudConfig.ScorePoolRule> readScorePoolRows() {
        List<CasterHudConfig.ScorePoolRule> rules = new ArrayList<>();
        for (ScorePoolRuleRow row : scorePoolRows) {
            rules.add(row.rule);
        }
        return rules;
    }

    /**
     * A failed write is shown as a message, not thrown, so callers go on to reopen the page either
     * way.
     */
    private void saveProperties(Properties properties) {
        try {
            CasterHudConfig.save(properties);
        } catch (IOException exception) {
            message(t("保存失败：", "Save failed: ") + exception.getMessage());
        }
    }

    /**
     * The page is reopened only when the reset succeeded.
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
     * The next mode follows the saved mode, not the page values; the page edits are written in the
     * same save.
     */
    private void cycleMode() {
        Properties properties = savePropertiesFromPage();
        CasterHudConfig.MatchMode next = CasterHudConfig.get().matchMode().next();
        properties.setProperty("matchMode", next.name());
        saveProperties(properties);
        open(Page.GLOBAL);
    }

    private void toggleLanguage() {
        Properties properties = savePropertiesFromPage();
        properties.setProperty("language", en() ? "zh_cn" : "en_us");
        saveProperties(properties);
        open(Page.EXTRA);
    }

    /**
     * Builds a snapshot from the unsaved page values without writing anything.
     */
    private CasterHudConfig.Snapshot currentConfig() {
        Properties properties = savePropertiesFromPage();
        return CasterHudConfig.Snapshot.from(properties);
    }

    /**
     * Uses the first field with the key. An absent key or a blank value gives the fallback.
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
     * On the Scores page, the criteria is always overwritten, but the label is filled only when
     * blank. Elsewhere the value goes into the first text field whose box passes m_93696_(); if
     * none does, nothing changes.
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
     * Matches case-insensitively. Outside a world this is always false.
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
     * Outside a world this returns an empty list that cannot be modified; otherwise a new list
     * copied from the scoreboard.
     */
    private List<Objective> objectives() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return List.of();
        }
        return new ArrayList<>(minecraft.f_91073_.m_6188_().m_83466_());
    }

    /**
     * Replaces any earlier results. Outside a world only one line is produced.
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
        // The server IP is a placeholder; only the port comes from config.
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

    private String teamStatus(Scoreboard scoreboard, String teamName) {
        return scoreboard.m_83489_(teamName) == null ? t("（缺失）", " (missing)") : t("（存在）", " (ok)");
    }

    /**
     * "[!]" marks an objective name that is not on the scoreboard.
     */
    private String objectiveStatus(Scoreboard scoreboard, String objectiveName, String label) {
        return (scoreboard.m_83477_(objectiveName) == null ? "[!] " : "[OK] ") + label + " -> " + objectiveName;
    }

    /**
     * Checks run in order, so a name holding both "kill" and "death" counts as kills. "hp" must
     * match exactly, but "health" may be anywhere in the name. Locale.ROOT keeps lowercasing the
     * same in every locale.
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

    private String formatTrigger(CasterHudConfig.CustomTrigger trigger) {
        return t("若 ", "If ") + trigger.holder() + " " + trigger.objective() + " " + opLabel(trigger.op()) + " " + trigger.value()
                + t(" 则结算", " then settle");
    }

    /**
     * TEAM_COMPARE rules show their target through targetTeam and targetScore; every other type
     * prints the target as is.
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
     * Null, blank, "draw" in any case, or "平局" all read as a draw.
     */
    private String winnerLabel(String winner) {
        if (winner == null || winner.isBlank() || winner.equalsIgnoreCase("draw") || winner.equals("平局")) {
            return t("平局", "draw");
        }
        return winner + t(" 获胜", " wins");
    }

    /**
     * Uses the same order as explainObjective; names with no match are kept as they are.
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
     * Opens a new screen instance, so the widget lists start empty and anything not saved
     * beforehand is dropped.
     */
    private void open(Page target) {
        Minecraft.m_91087_().m_91152_(new CasterHudConfigScreen(target));
    }

    static void openLayoutPage() {
        Minecraft.m_91087_().m_91152_(new CasterHudConfigScreen(Page.LAYOUT));
    }

    /**
     * Saves first, because leaving this screen discards the unsaved page values.
     */
    private void openLayoutEditor() {
        saveProperties(savePropertiesFromPage());
        Minecraft.m_91087_().m_91152_(new CasterHudLayoutEditorScreen());
    }

    private void openSaving(Page target) {
        saveProperties(savePropertiesFromPage());
        open(target);
    }
}
