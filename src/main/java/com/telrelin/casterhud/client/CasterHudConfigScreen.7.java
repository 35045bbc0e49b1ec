package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public final class CasterHudConfigScreen extends Screen {
    /**
     * List order is display order, and each row's index must equal its position.
     */
    private final List<ScorePoolRuleRow> scorePoolRows = new ArrayList<>();
    private ConfirmDialog confirmDialog;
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

    private enum Page {
        INTRO("\u6a21\u7ec4\u4ecb\u7ecd", "About"),
        INFO("\u4fe1\u606f\u603b\u89c8", "Overview"),
        TEAMS("\u961f\u4f0d\u8bbe\u7f6e", "Teams"),
        SCORES("\u5206\u6570\u914d\u7f6e", "Scores"),
        SCORE_POOL("\u79ef\u5206\u6c60", "Score Pool"),
        GLOBAL("\u5168\u5c40\u914d\u7f6e", "Global"),
        LAYOUT("\u754c\u9762\u914d\u7f6e", "Layout"),
        MARKERS("\u961f\u53cb\u6807\u8bb0", "Markers"),
        EXTRA("\u62d3\u5c55\u8bbe\u7f6e", "Advanced");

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
     * confirmCommands leaves the note empty, and confirmAction leaves the command list empty.
     */
    private record ConfirmDialog(String title, List<String> commands, String note, Runnable after) {
    }

    private void confirmDeleteScore(ScoreRow row) {
        String objective = row.objectiveBox.m_94155_().trim();
        // A blank objective opens no dialog at all.
        if (objective.isEmpty()) {
            return;
        }
        // removeScore runs only from the confirm callback, so cancelling leaves the column in
        // place.
        confirmCommands(t("\u5220\u9664\u5206\u6570\u9879\u76ee", "Delete Score Objective"), List.of("scoreboard objectives remove " + objective), () -> {
            removeScore(objective);
            message(t("\u5df2\u5220\u9664\u5206\u6570\u9879\u76ee\uff1a", "Deleted score objective: ") + objective);
        });
    }

    private void addScorePoolRule() {
        String event = boxValue(scorePoolRuleEvent);
        int amount = parseInt(boxValue(scorePoolRuleAmount), 0);
        // Unparseable input also falls back to 0, so a non-numeric amount gets the same rejection
        // as an explicit 0.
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
        // The row's y position is contentY() + 526 + 34 per row. For example, the third rule
        // (index 2) sits at contentY() + 594. This must stay in step with reindexScorePoolRows.
        scorePoolRows.add(new ScorePoolRuleRow(scorePoolRows.size(), new CasterHudConfig.ScorePoolRule(label, event, condition, target, amount, true), contentY() + 526 + scorePoolRows.size() * 34));
        Properties values = savePropertiesFromPage();
        // This key is set after savePropertiesFromPage, so the rebuilt rule text replaces whatever
        // that call stored under the same key.
        values.setProperty("scorePoolRules", CasterHudConfig.Snapshot.scorePoolRulesToText(readScorePoolRows()));
        saveProperties(values);
        open(Page.SCORE_POOL);
    }

    private void clearScorePoolRules() {
        // The in-memory rows and the saved text are cleared together, so reopening the page shows
        // no stale rules.
        scorePoolRows.clear();
        Properties values = savePropertiesFromPage();
        values.setProperty("scorePoolRules", "");
        saveProperties(values);
        open(Page.SCORE_POOL);
    }

    /**
     * This keeps each row's index equal to its list position and spaces rows 34 apart from
     * contentY() + 526, using the same formula as addScorePoolRule.
     */
    private void reindexScorePoolRows() {
        int baseY = contentY() + 526;
        for (int i = 0; i < scorePoolRows.size(); i++) {
            ScorePoolRuleRow row = scorePoolRows.get(i);
            row.index = i;
            row.baseY = baseY + i * 34;
        }
    }

    private void addCustomTrigger() {
        String holder = boxValue(customTriggerHolder);
        String objective = boxValue(customTriggerObjective);
        // Unlike the pool amount, 0 is accepted here. A non-numeric value is silently saved as 0.
        int value = parseInt(boxValue(customTriggerValue), 0);
        if (holder.isBlank() || objective.isBlank()) {
            message(t("\u89e6\u53d1\u5bf9\u8c61\u548c\u89e6\u53d1\u5206\u6570\u4e0d\u80fd\u4e3a\u7a7a", "Trigger holder and score cannot be empty"));
            return;
        }
        CasterHudConfig.Snapshot config = currentConfig();
        List<CasterHudConfig.CustomTrigger> triggers = new ArrayList<>(config.customTriggers());
        // The label is built in the language active at creation. For example, holder "#m",
        // objective "time", op GREATER_OR_EQUAL and value 3 give "#m time >= 3" in English.
        String label = holder + " " + objective + " " + opLabel(customTriggerOp) + " " + value;
        triggers.add(new CasterHudConfig.CustomTrigger(label, objective, holder, customTriggerOp, value));
        Properties values = savePropertiesFromPage();
        values.setProperty("customTriggers", CasterHudConfig.Snapshot.customTriggersToText(triggers));
        saveProperties(values);
        message(t("\u5df2\u6dfb\u52a0\u81ea\u5b9a\u4e49\u89e6\u53d1\u6761\u4ef6", "Custom trigger added"));
        open(Page.GLOBAL);
    }

    private void addCustomTeamRule() {
        String teamA = boxValue(customTeamA);
        String scoreA = boxValue(customTeamScoreA);
        String teamB = boxValue(customTeamB);
        String scoreB = boxValue(customTeamScoreB);
        // A missing or unparseable priority becomes 5. The threshold rule uses the same default.
        int priority = parseInt(boxValue(customTeamPriority), 5);
        if (teamA.isBlank() || scoreA.isBlank() || teamB.isBlank() || scoreB.isBlank()) {
            message(t("\u961f\u4f0d\u6bd4\u8f83\u89c4\u5219\u7684\u961f\u4f0d\u548c\u5206\u6570\u4e0d\u80fd\u4e3a\u7a7a", "Team compare rule needs both teams and scores"));
            return;
        }
        CasterHudConfig.Snapshot config = currentConfig();
        List<CasterHudConfig.CustomRule> rules = new ArrayList<>(config.customRules());
        // The second team and its score are packed as "team@score", which targetTeam and
        // targetScore split apart again.
        rules.add(new CasterHudConfig.CustomRule(CasterHudConfig.CustomRuleType.TEAM_COMPARE, teamA, scoreA, customTeamOp, targetTeamScore(teamB, scoreB), customTeamOutcome.winner(teamA, teamB), priority));
        Properties values = savePropertiesFromPage();
        values.setProperty("customRules", CasterHudConfig.Snapshot.customRulesToText(rules));
        saveProperties(values);
        message(t("\u5df2\u6dfb\u52a0\u961f\u4f0d\u6bd4\u8f83\u89c4\u5219", "Team compare rule added"));
        open(Page.GLOBAL);
    }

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
        // The losing side is inferred, because a threshold rule names only one team.
        String other = otherTeam(config, team);
        List<CasterHudConfig.CustomRule> rules = new ArrayList<>(config.customRules());
        rules.add(new CasterHudConfig.CustomRule(CasterHudConfig.CustomRuleType.SCORE_THRESHOLD, team, score, customThresholdOp, Integer.toString(value), customThresholdOutcome.winner(team, other), priority));
        Properties values = savePropertiesFromPage();
        values.setProperty("customRules", CasterHudConfig.Snapshot.customRulesToText(rules));
        saveProperties(values);
        message(t("\u5df2\u6dfb\u52a0\u5206\u6570\u9608\u503c\u89c4\u5219", "Score threshold rule added"));
        open(Page.GLOBAL);
    }

    private void clearCustomTriggers() {
        Properties values = savePropertiesFromPage();
        values.setProperty("customTriggers", "");
        saveProperties(values);
        message(t("\u5df2\u6e05\u7a7a\u81ea\u5b9a\u4e49\u89e6\u53d1\u6761\u4ef6", "Custom triggers cleared"));
        open(Page.GLOBAL);
    }

    private void clearCustomRules() {
        Properties values = savePropertiesFromPage();
        values.setProperty("customRules", "");
        saveProperties(values);
        message(t("\u5df2\u6e05\u7a7a\u81ea\u5b9a\u4e49\u80dc\u8d1f\u89c4\u5219", "Custom rules cleared"));
        open(Page.GLOBAL);
    }

    private void confirmTeamCommands(TeamAction action) {
        CasterHudConfig.Snapshot config = currentConfig();
        String one = textValue("redTeam", config.redTeam());
        String two = textValue("blueTeam", config.blueTeam());
        String obs = textValue("observerTeam", config.observerTeam());
        // A colour that cannot be parsed falls back to the configured colour before it is turned
        // into a name.
        String redColor = colorName(parseColor(textValue("redColor", hex(config.redColor())), config.redColor()));
        String blueColor = colorName(parseColor(textValue("blueColor", hex(config.blueColor())), config.blueColor()));
        String friendlyFire = Boolean.toString(config.friendlyFire());
        // The switch must cover every TeamAction. The observer team gets no colour, friendly-fire
        // or nametag settings on CREATE.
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

    private List<String> setupCommands() {
        CasterHudConfig.Snapshot config = currentConfig();
        // The insertion-ordered set drops exact duplicate commands, for example a score column
        // that repeats "kills playerKillCount". It keeps every objectives add ahead of the players
        // set lines. Entries with the same name but different criteria both stay.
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
        // These lines are added after every objective, so when the commands run in order the
        // objectives exist before their scores are set.
        commands.add("scoreboard players set " + config.redScoreHolder() + " " + config.matchScoreObjective() + " 0");
        commands.add("scoreboard players set " + config.blueScoreHolder() + " " + config.matchScoreObjective() + " 0");
        commands.add("scoreboard players set " + config.mainHolder() + " " + config.mainObjective() + " 1");
        commands.add("scoreboard players set " + config.timeHolder() + " " + config.timeObjective() + " 0");
        return new ArrayList<>(commands);
    }

    private void applyBaseScoreSetup() {
        CasterHudConfig.Snapshot config = currentConfig();
        Properties values = savePropertiesFromPage();
        // The columns start from the rows on the page, so edits there are merged with the base
        // scores instead of the saved config.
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
     * The objective is matched case-insensitively and stored trimmed. Label and criteria are
     * replaced, while display flags are OR-merged, so an existing column never loses a flag that
     * was already on.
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

    private List<String> clearScoreboardCommands() {
        CasterHudConfig.Snapshot config = currentConfig();
        // Names are deduplicated by their exact trimmed spelling, which is case-sensitive, unlike
        // the matching in upsertBaseScore.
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

    private void addObjective(Set<String> commands, String objective, String criteria) {
        if (objective != null && !objective.isBlank()) {
            // Blank or null criteria fall back to the name-based default from CasterHudConfig.
            String safeCriteria = criteria == null || criteria.isBlank() ? criteriaFor(objective) : criteria.trim();
            commands.add("scoreboard objectives add " + objective.trim() + " " + safeCriteria);
        }
    }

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
     * Catching RuntimeException covers both unparseable text and a null value. For example, " 12 "
     * gives 12 and "abc" gives the fallback.
     */
    private int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private String targetTeamScore(String team, String score) {
        return team.trim() + "@" + score.trim();
    }

    /**
     * For example, "red@kills" gives "red". Without '@' the whole trimmed string is returned, and
     * null gives "".
     */
    private String targetTeam(String target) {
        int split = target == null ? -1 : target.indexOf('@');
        return split >= 0 ? target.substring(0, split).trim() : target == null ? "" : target.trim();
    }

    /**
     * The fallback comes first in the parameter list. For example, "red@kills" gives "kills",
     * while "red@", "red@  ", a string with no '@', or null all give the fallback.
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
     * The configured red team matches case-insensitively, as do the fixed aliases. Every other
     * name, including the blue team or an unknown one, maps to the red team.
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
     * The team compare cycle covers only GREATER, LESS and EQUAL, in that order. The two "or
     * equal" ops fall back into it at GREATER.
     */
    private CasterHudConfig.CompareOp nextCompareOp(CasterHudConfig.CompareOp op) {
        return switch (op) {
            case GREATER -> CasterHudConfig.CompareOp.LESS;
            case LESS -> CasterHudConfig.CompareOp.EQUAL;
            case EQUAL, GREATER_OR_EQUAL, LESS_OR_EQUAL -> CasterHudConfig.CompareOp.GREATER;
        };
    }

    /**
     * The threshold cycle visits all five ops: GREATER, EQUAL, LESS, LESS_OR_EQUAL,
     * GREATER_OR_EQUAL, then back to GREATER.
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

    private void confirmCommands(String title, List<String> commands, Runnable after) {
        confirmDialog = new ConfirmDialog(title, commands, "", after);
    }

    private void confirmAction(String title, String note, Runnable after) {
        confirmDialog = new ConfirmDialog(title, List.of(), note, after);
    }

    /**
     * The dialog field is cleared before anything runs, so the after callback can open a new
     * dialog without it being wiped. A dialog must be pending when this is called. The callback
     * runs even when the player guard fails and no command is sent.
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

}
