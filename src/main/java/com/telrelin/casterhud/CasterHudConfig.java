/*
 * Loads, caches and writes match-rule and layout settings kept as a UTF-8 properties file in the
 * Forge config directory. Readers call get(), which compares the file's modification time with the
 * one last loaded and re-parses the file when it differs, so edits made outside the game apply on
 * the next call. The first access creates the file, copying values from an older file name when
 * that exists or writing defaults otherwise. Snapshot is the record of settings: from() turns
 * properties into it, falling back per key to defaults, and toProperties() turns it back, packing
 * list settings into delimited strings. The public methods that touch the cached state are
 * synchronized on the class.
 */
package com.telrelin.casterhud;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

public final class CasterHudConfig {
    /**
     * The current file. Every read and write targets it, while LEGACY_PATH is only read, to seed
     * this file when it is missing.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("doggiecasterhud-layout.properties");
    private static final Path LEGACY_PATH = FMLPaths.CONFIGDIR.get().resolve("casterhud-layout.properties");
    /**
     * Modification time in milliseconds of the file last parsed successfully. The -1 start value
     * makes the first get() parse the file.
     */
    private static long lastModified = -1L;
    /**
     * Cached result handed out by get(). It starts as defaults and is only ever replaced as a
     * whole by load, never edited in place.
     */
    private static Snapshot snapshot = Snapshot.defaults();

    private CasterHudConfig() {
    }

    /**
     * Returns the cached settings after a cheap staleness check: reloadIfNeeded reads only the
     * file's modification time and re-parses only when it changed. Because this is synchronized
     * with load, a caller never receives a snapshot while it is being replaced.
     */
    public static synchronized Snapshot get() {
        reloadIfNeeded();
        return snapshot;
    }

    /**
     * ensureFile runs first so the reader has a file to open on a fresh install or after the file
     * was deleted.
     */
    public static synchronized void load() {
        ensureFile();
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
            properties.load(reader);
            snapshot = Snapshot.from(properties);
            // Recorded only after a successful parse. On a read error, the cache falls back to
            // defaults and the old timestamp stays, so the next get() tries the load again.
            lastModified = Files.getLastModifiedTime(PATH).toMillis();
        } catch (IOException exception) {
            CasterHud.LOGGER.warn("Failed to load DoggieCasterHud config", exception);
            snapshot = Snapshot.defaults();
        }
    }

    /**
     * Writes the given properties over the file, then calls load so the cache and lastModified
     * match what was just written. Without that reload, the snapshot would stay stale until the
     * next get() noticed the new timestamp. A write failure propagates before load runs, leaving
     * the cache unchanged.
     */
    public static synchronized void save(Properties properties) throws IOException {
        // The writer does not create parent directories, so they are made first.
        Files.createDirectories(PATH.getParent());
        try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
            properties.store(writer, "DoggieCasterHud layout");
        }
        load();
    }

    /**
     * Overwrites the file with the built-in defaults. Only keys produced by toProperties are
     * written, so any other keys in the file are dropped.
     */
    public static synchronized void reset() throws IOException {
        save(Snapshot.defaults().toProperties());
    }

    public static Path path() {
        return PATH;
    }

    /**
     * Polls the modification time. If the file was deleted, ensureFile recreates it, and the new
     * timestamp then differs, so the recreated content is loaded. Errors reading the time are
     * logged and the cached snapshot is kept.
     */
    private static void reloadIfNeeded() {
        try {
            ensureFile();
            long modified = Files.getLastModifiedTime(PATH).toMillis();
            // Any difference, older or newer, triggers a reload, so restoring an older copy of the
            // file is also picked up.
            if (modified != lastModified) {
                load();
            }
        } catch (IOException exception) {
            CasterHud.LOGGER.warn("Failed to watch DoggieCasterHud config", exception);
        }
    }

    /**
     * Creates the config file only when it is missing. Failures are only logged; load then meets
     * its own read error and falls back to defaults.
     */
    private static void ensureFile() {
        if (Files.exists(PATH)) {
            return;
        }
        try {
            Files.createDirectories(PATH.getParent());
            // When the older file exists, its values are migrated through loadLegacy; otherwise
            // the full default set is written.
            Properties properties = Files.exists(LEGACY_PATH)
                    ? loadLegacy()
                    : Snapshot.defaults().toProperties();
            try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                properties.store(writer, "DoggieCasterHud layout. Edit with CasterHudEditor.exe or the in-game I key panel.");
            }
        } catch (IOException exception) {
            CasterHud.LOGGER.warn("Failed to create default DoggieCasterHud config", exception);
        }
    }

    /**
     * Starts from the full default property set and loads the legacy file on top. Keys the older
     * file lacks still get default values, and every key it does contain is carried into the new
     * file.
     */
    private static Properties loadLegacy() throws IOException {
        Properties properties = Snapshot.defaults().toProperties();
        try (Reader reader = Files.newBufferedReader(LEGACY_PATH, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    /**
     * Match type, stored in the config by its constant name and read back with parse.
     */
    public enum MatchMode {
        ELIMINATION,
        SCORE,
        TIMED,
        CUSTOM;

        /**
         * Cycles to the following constant in declaration order and wraps, so CUSTOM.next() is
         * ELIMINATION. A new constant joins the cycle automatically.
         */
        public MatchMode next() {
            MatchMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        /**
         * Chinese display name. The switch has no default branch, so a new constant must be
         * handled here or the switch no longer compiles; the same holds for the other switches in
         * this enum.
         */
        public String zh() {
            return switch (this) {
                case ELIMINATION -> "歼灭战";
                case SCORE -> "积分战";
                case TIMED -> "时间赛";
                case CUSTOM -> "自定义";
            };
        }

        /**
         * English display name for each mode.
         */
        public String en() {
            return switch (this) {
                case ELIMINATION -> "Elimination";
                case SCORE -> "Score Race";
                case TIMED -> "Timed Score";
                case CUSTOM -> "Custom";
            };
        }

        /**
         * Chinese explanation of how each mode decides a round.
         */
        public String descriptionZh() {
            return switch (this) {
                case ELIMINATION -> "消灭敌方全部成员即可赢下回合。死亡玩家进入旁观，回合结束后恢复生存。时间结束双方仍有人存活则平局，双方各加 1 分。";
                case SCORE -> "先达到指定积分的队伍赢下回合；时间结束无人达标时，积分更高者获胜。";
                case TIMED -> "在规定时间内取得更多积分的队伍赢下回合。";
                case CUSTOM -> "按自定义触发条件和胜负规则判定回合。若未启用时间结算且没有自定义触发条件，将禁止开始对局。";
            };
        }

        /**
         * English explanation of each mode. The TIMED and CUSTOM texts also mention the team score
         * pool, which the Chinese TIMED text does not.
         */
        public String descriptionEn() {
            return switch (this) {
                case ELIMINATION -> "Eliminate the opposing team to win the round. Dead players become spectators until the round ends. If time expires with both teams alive, both teams gain one round point.";
                case SCORE -> "The first team to reach the target score wins the round. If time expires, the higher score wins.";
                case TIMED -> "The team with the higher score when time expires wins the round. When the team score pool is enabled, the pool is compared instead of the legacy score objective.";
                case CUSTOM -> "Resolve rounds using custom triggers, custom rules, or the team score pool target.";
            };
        }

        /**
         * Lookup by constant name after trimming and upper-casing in the root locale, so " timed "
         * gives TIMED. Any text that names no constant gives fallback.
         */
        public static MatchMode parse(String value, MatchMode fallback) {
            try {
                return MatchMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                return fallback;
            }
        }
    }

    /**
     * One scoreboard column. Its text form is objective:label:criteria:playerCard:topBar:obs, with
     * columns joined by commas. The first column with topBar set also seeds roundScoreObjective
     * and roundScoreLabel in Snapshot.from.
     */
    public record ScoreColumn(String objective, String label, String criteria, boolean playerCard, boolean topBar, boolean obs) {
    }

    /**
     * Comparison used by triggers and rules. It is written by constant name but parsed from
     * several spellings.
     */
    public enum CompareOp {
        GREATER,
        LESS,
        EQUAL,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL;

        /**
         * Evaluates left OP right. For example, GREATER_OR_EQUAL.test(5, 5) is true and
         * LESS.test(5, 5) is false.
         */
        public boolean test(int left, int right) {
            return switch (this) {
                case GREATER -> left > right;
                case LESS -> left < right;
                case EQUAL -> left == right;
                case GREATER_OR_EQUAL -> left >= right;
                case LESS_OR_EQUAL -> left <= right;
            };
        }

        /**
         * Matches symbols, English words or Chinese words after trimming and lower-casing. Every
         * constant name in lower case is in the list, so the name() values written by the *ToText
         * helpers parse back. Null or unrecognised text gives fallback.
         */
        public static CompareOp parse(String value, CompareOp fallback) {
            String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
            return switch (normalized) {
                case ">", "gt", "greater", "大于" -> GREATER;
                case "<", "lt", "less", "小于" -> LESS;
                case "=", "==", "eq", "equal", "等于" -> EQUAL;
                case ">=", "ge", "gte", "greater_or_equal", "大于等于" -> GREATER_OR_EQUAL;
                case "<=", "le", "lte", "less_or_equal", "小于等于" -> LESS_OR_EQUAL;
                default -> fallback;
            };
        }
    }

    /**
     * Kind of custom rule, written by constant name in the customRules text.
     */
    public enum CustomRuleType {
        TEAM_COMPARE,
        SCORE_THRESHOLD;

        /**
         * Maps aliases to a type. Both lower-cased constant names are among them, so values
         * written by customRulesToText parse back. Null or unknown text gives fallback.
         */
        public static CustomRuleType parse(String value, CustomRuleType fallback) {
            String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
            return switch (normalized) {
                case "team", "team_compare", "队伍比较" -> TEAM_COMPARE;
                case "threshold", "score_threshold", "分数阈值" -> SCORE_THRESHOLD;
                default -> fallback;
            };
        }
    }

    /**
     * Condition on one score holder in one objective. Text form is
     * label|objective|holder|op|value, with triggers separated by semicolons.
     */
    public record CustomTrigger(String label, String objective, String holder, CompareOp op, int value) {
    }

    /**
     * Round-deciding rule. Text form is type|team|objective|op|target|winner|priority, with rules
     * separated by semicolons.
     */
    public record CustomRule(CustomRuleType type, String team, String objective, CompareOp op, String target, String winner, int priority) {
    }

    /**
     * Score-pool award. Text form is label|event|condition|target|amount|enabled, with rules
     * separated by semicolons.
     */
    public record ScorePoolRule(String label, String event, String condition, String target, int amount, boolean enabled) {
    }

    /**
     * Every setting as one record. The component order is shared by the positional constructor
     * calls in defaults() and from(). A new setting must sit at the same position in both calls
     * and get a key in from() and in toProperties(); a component missing from toProperties is lost
     * on save.
     */
    public record Snapshot(
            boolean enabled,
            boolean obsEnabled,
            int obsPort,
            String healthObjective,
            String redTeam,
            String redDisplayName,
            String blueTeam,
            String blueDisplayName,
            String observerTeam,
            String matchScoreObjective,
            String redScoreHolder,
            String blueScoreHolder,
            String roundScoreObjective,
            String roundScoreLabel,
            String mainObjective,
            String mainHolder,
            String mainLabel,
            String timeObjective,
            String timeHolder,
            String timeLabel,
            List<ScoreColumn> scoreColumns,
            MatchMode matchMode,
            int roundSeconds,
            int matchWinRounds,
            int roundWinScore,
            int countdownSeconds,
            boolean autoNextRound,
            int betweenRoundSeconds,
            int settlementSeconds,
            int drawPoints,
            boolean timerEnabled,
            boolean friendlyFire,
            boolean respawnAtTeamSpawn,
            boolean casterSeeAllGlow,
            boolean customTimeSettlement,
            List<CustomTrigger> customTriggers,
            List<CustomRule> customRules,
            boolean scorePoolEnabled,
            String scorePoolObjective,
            String scorePoolLabel,
            int scorePoolTarget,
            boolean scorePoolResetEachRound,
            boolean scorePoolTopBar,
            List<ScorePoolRule> scorePoolRules,
            boolean roundStartCommandsEnabled,
            String roundStartCommands,
            boolean roundEndCommandsEnabled,
            String roundEndCommands,
            boolean autoGuiScale,
            float scale,
            int panelWidth,
            int rowHeight,
            int redX,
            int redY,
            int blueX,
            int blueY,
            int playerX,
            int playerY,
            int topX,
            int topY,
            float topScale,
            float topOpacity,
            int backgroundColor,
            int redColor,
            int blueColor,
            int textColor,
            int mutedColor,
            boolean teammateMarkers,
            boolean teammateMarkersThroughWalls,
            boolean teammateMarkerName,
            boolean teammateMarkerDistance,
            boolean teammateMarkerAvatar,
            float teammateMarkerOpacity,
            float teammateMarkerScale,
            int teammateMarkerMaxDistance,
            boolean redTeleportEnabled,
            String redSpawn,
            boolean blueTeleportEnabled,
            String blueSpawn,
            String language
    ) {
        // Built-in values, passed positionally in component order. They seed a fresh file, supply
        // each per-key fallback in from(), and form the base that legacy files are layered onto.
        static Snapshot defaults() {
            return new Snapshot(
                    true, true, 3011,
                    "hp",
                    "red", "red", "blue", "blue", "caster",
                    "match_score", "red", "blue",
                    "kills", "击杀",
                    "round", "round", "回合",
                    "match_time", "time", "时间",
                    List.of(
                            new ScoreColumn("kills", "击杀", "playerKillCount", true, false, true),
                            new ScoreColumn("deaths", "死亡", "deathCount", true, false, true)
                    ),
                    MatchMode.ELIMINATION,
                    300, 15, 100, 10, true, 10, 20, 1,
                    true, false, false, false, true, List.of(), List.of(),
                    false, "team_pool", "队伍积分", 100, true, true, List.of(),
                    false, "", false, "",
                    true, 0.85F, 190, 32,
                    12, 76, -12, 76, 12, 76,
                    0, 18, 0.82F, 0.88F,
                    0xCC080D14, 0xFFE5484D, 0xFF3B82F6, 0xFFFFFFFF, 0xFFB9C3D0,
                    true, true, true, true, true, 0.42F, 0.65F, 300,
                    true, "100 64 100 0 0",
                    true, "-100 64 -100 180 0",
                    "zh_cn"
            );
        }

        // Builds a snapshot with one lookup per key. Each lookup falls back to the matching
        // default when the key is absent, and numbers and colours also fall back when the text
        // does not parse. The display names fall back to the team keys first: redTeam=crimson with
        // no redDisplayName gives the display name crimson, and blue works the same way.
        public static Snapshot from(Properties properties) {
            Snapshot defaults = defaults();
            // The older keys roundObjective and roundHolder are read only as fallbacks for
            // mainObjective and mainHolder, so files using the old names still fill those
            // settings.
            String roundObjective = text(properties, "roundObjective", defaults.mainObjective);
            String roundHolder = text(properties, "roundHolder", defaults.mainHolder);
            // roundScoreObjective and roundScoreLabel default to the first scoreColumns entry
            // flagged topBar. No built-in column is flagged, so by default they fall back to the
            // default values. customTriggers, customRules and scorePoolRules default to an empty
            // string, which their parsers turn into empty lists.
            return new Snapshot(
                    bool(properties, "enabled", defaults.enabled),
                    bool(properties, "obsEnabled", defaults.obsEnabled),
                    integer(properties, "obsPort", defaults.obsPort),
                    text(properties, "healthObjective", defaults.healthObjective),
                    text(properties, "redTeam", defaults.redTeam),
                    text(properties, "redDisplayName", text(properties, "redTeam", defaults.redDisplayName)),
                    text(properties, "blueTeam", defaults.blueTeam),
                    text(properties, "blueDisplayName", text(properties, "blueTeam", defaults.blueDisplayName)),
                    text(properties, "observerTeam", defaults.observerTeam),
                    text(properties, "matchScoreObjective", defaults.matchScoreObjective),
                    text(properties, "redScoreHolder", defaults.redScoreHolder),
                    text(properties, "blueScoreHolder", defaults.blueScoreHolder),
                    text(properties, "roundScoreObjective", firstTopScoreObjective(properties, defaults)),
                    text(properties, "roundScoreLabel", firstTopScoreLabel(properties, defaults)),
                    text(properties, "mainObjective", roundObjective),
                    text(properties, "mainHolder", roundHolder),
                    text(properties, "mainLabel", defaults.mainLabel),
                    text(properties, "timeObjective", defaults.timeObjective),
                    text(properties, "timeHolder", defaults.timeHolder),
                    text(properties, "timeLabel", defaults.timeLabel),
                    scoreColumns(text(properties, "scoreColumns", "kills:击杀:playerKillCount:true:false:true,deaths:死亡:deathCount:true:false:true")),
                    MatchMode.parse(text(properties, "matchMode", defaults.matchMode.name()), defaults.matchMode),
                    integer(properties, "roundSeconds", defaults.roundSeconds),
                    integer(properties, "matchWinRounds", defaults.matchWinRounds),
                    integer(properties, "roundWinScore", defaults.roundWinScore),
                    integer(properties, "countdownSeconds", defaults.countdownSeconds),
                    bool(properties, "autoNextRound", defaults.autoNextRound),
                    integer(properties, "betweenRoundSeconds", defaults.betweenRoundSeconds),
                    integer(properties, "settlementSeconds", defaults.settlementSeconds),
                    integer(properties, "drawPoints", defaults.drawPoints),
                    bool(properties, "timerEnabled", defaults.timerEnabled),
                    bool(properties, "friendlyFire", defaults.friendlyFire),
                    bool(properties, "respawnAtTeamSpawn", defaults.respawnAtTeamSpawn),
                    bool(properties, "casterSeeAllGlow", defaults.casterSeeAllGlow),
                    bool(properties, "customTimeSettlement", defaults.customTimeSettlement),
                    customTriggers(text(properties, "customTriggers", "")),
                    customRules(text(properties, "customRules", "")),
                    bool(properties, "scorePoolEnabled", defaults.scorePoolEnabled),
                    text(properties, "scorePoolObjective", defaults.scorePoolObjective),
                    text(properties, "scorePoolLabel", defaults.scorePoolLabel),
                    integer(properties, "scorePoolTarget", defaults.scorePoolTarget),
                    bool(properties, "scorePoolResetEachRound", defaults.scorePoolResetEachRound),
                    bool(properties, "scorePoolTopBar", defaults.scorePoolTopBar),
                    scorePoolRules(text(properties, "scorePoolRules", "")),
                    bool(properties, "roundStartCommandsEnabled", defaults.roundStartCommandsEnabled),
                    text(properties, "roundStartCommands", defaults.roundStartCommands),
                    bool(properties, "roundEndCommandsEnabled", defaults.roundEndCommandsEnabled),
                    text(properties, "roundEndCommands", defaults.roundEndCommands),
                    bool(properties, "autoGuiScale", defaults.autoGuiScale),
                    decimal(properties, "scale", defaults.scale),
                    integer(properties, "panelWidth", defaults.panelWidth),
                    integer(properties, "rowHeight", defaults.rowHeight),
                    integer(properties, "redX", defaults.redX),
                    integer(properties, "redY", defaults.redY),
                    integer(properties, "blueX", defaults.blueX),
                    integer(properties, "blueY", defaults.blueY),
                    integer(properties, "playerX", defaults.playerX),
                    integer(properties, "playerY", defaults.playerY),
                    integer(properties, "topX", defaults.topX),
                    integer(properties, "topY", defaults.topY),
                    decimal(properties, "topScale", defaults.topScale),
                    decimal(properties, "topOpacity", defaults.topOpacity),
                    color(properties, "backgroundColor", defaults.backgroundColor),
                    color(properties, "redColor", defaults.redColor),
                    color(properties, "blueColor", defaults.blueColor),
                    color(properties, "textColor", defaults.textColor),
                    color(properties, "mutedColor", defaults.mutedColor),
                    bool(properties, "teammateMarkers", defaults.teammateMarkers),
                    bool(properties, "teammateMarkersThroughWalls", defaults.teammateMarkersThroughWalls),
                    bool(properties, "teammateMarkerName", defaults.teammateMarkerName),
                    bool(properties, "teammateMarkerDistance", defaults.teammateMarkerDistance),
                    bool(properties, "teammateMarkerAvatar", defaults.teammateMarkerAvatar),
                    decimal(properties, "teammateMarkerOpacity", defaults.teammateMarkerOpacity),
                    decimal(properties, "teammateMarkerScale", defaults.teammateMarkerScale),
                    integer(properties, "teammateMarkerMaxDistance", defaults.teammateMarkerMaxDistance),
                    bool(properties, "redTeleportEnabled", defaults.redTeleportEnabled),
                    text(properties, "redSpawn", defaults.redSpawn),
                    bool(properties, "blueTeleportEnabled", defaults.blueTeleportEnabled),
                    text(properties, "blueSpawn", defaults.blueSpawn),
                    text(properties, "language", defaults.language)
            );
        }

        // Inverse of from(): writes every component under the key from() reads. Lists are packed
        // by the *ToText helpers and colours are written through hex. The old roundObjective and
        // roundHolder keys are not written, so after a save only mainObjective and mainHolder
        // remain.
        public Properties toProperties() {
            Properties properties = new Properties();
            properties.setProperty("enabled", Boolean.toString(enabled));
            properties.setProperty("obsEnabled", Boolean.toString(obsEnabled));
            properties.setProperty("obsPort", Integer.toString(obsPort));
            properties.setProperty("healthObjective", healthObjective);
            properties.setProperty("redTeam", redTeam);
            properties.setProperty("redDisplayName", redDisplayName);
            properties.setProperty("blueTeam", blueTeam);
            properties.setProperty("blueDisplayName", blueDisplayName);
            properties.setProperty("observerTeam", observerTeam);
            properties.setProperty("matchScoreObjective", matchScoreObjective);
            properties.setProperty("redScoreHolder", redScoreHolder);
            properties.setProperty("blueScoreHolder", blueScoreHolder);
            properties.setProperty("roundScoreObjective", roundScoreObjective);
            properties.setProperty("roundScoreLabel", roundScoreLabel);
            properties.setProperty("mainObjective", mainObjective);
            properties.setProperty("mainHolder", mainHolder);
            properties.setProperty("mainLabel", mainLabel);
            properties.setProperty("timeObjective", timeObjective);
            properties.setProperty("timeHolder", timeHolder);
            properties.setProperty("timeLabel", timeLabel);
            // Columns always go out in the six-field form, so reading them back never takes the
            // older-format branch in scoreColumns.
            properties.setProperty("scoreColumns", scoreColumnsToText(scoreColumns));
            properties.setProperty("matchMode", matchMode.name());
            properties.setProperty("roundSeconds", Integer.toString(roundSeconds));
            properties.setProperty("matchWinRounds", Integer.toString(matchWinRounds));
            properties.setProperty("roundWinScore", Integer.toString(roundWinScore));
            properties.setProperty("countdownSeconds", Integer.toString(countdownSeconds));
            properties.setProperty("autoNextRound", Boolean.toString(autoNextRound));
            properties.setProperty("betweenRoundSeconds", Integer.toString(betweenRoundSeconds));
            properties.setProperty("settlementSeconds", Integer.toString(settlementSeconds));
            properties.setProperty("drawPoints", Integer.toString(drawPoints));
            properties.setProperty("timerEnabled", Boolean.toString(timerEnabled));
            properties.setProperty("friendlyFire", Boolean.toString(friendlyFire));
            properties.setProperty("respawnAtTeamSpawn", Boolean.toString(respawnAtTeamSpawn));
            properties.setProperty("casterSeeAllGlow", Boolean.toString(casterSeeAllGlow));
            properties.setProperty("customTimeSettlement", Boolean.toString(customTimeSettlement));
            properties.setProperty("customTriggers", customTriggersToText(customTriggers));
            properties.setProperty("customRules", customRulesToText(customRules));
            properties.setProperty("scorePoolEnabled", Boolean.toString(scorePoolEnabled));
            properties.setProperty("scorePoolObjective", scorePoolObjective);
            properties.setProperty("scorePoolLabel", scorePoolLabel);
            properties.setProperty("scorePoolTarget", Integer.toString(scorePoolTarget));
            properties.setProperty("scorePoolResetEachRound", Boolean.toString(scorePoolResetEachRound));
            properties.setProperty("scorePoolTopBar", Boolean.toString(scorePoolTopBar));
            properties.setProperty("scorePoolRules", scorePoolRulesToText(scorePoolRules));
            properties.setProperty("roundStartCommandsEnabled", Boolean.toString(roundStartCommandsEnabled));
            properties.setProperty("roundStartCommands", roundStartCommands);
            properties.setProperty("roundEndCommandsEnabled", Boolean.toString(roundEndCommandsEnabled));
            properties.setProperty("roundEndCommands", roundEndCommands);
            properties.setProperty("autoGuiScale", Boolean.toString(autoGuiScale));
            properties.setProperty("scale", Float.toString(scale));
            properties.setProperty("panelWidth", Integer.toString(panelWidth));
            properties.setProperty("rowHeight", Integer.toString(rowHeight));
            properties.setProperty("redX", Integer.toString(redX));
            properties.setProperty("redY", Integer.toString(redY));
            properties.setProperty("blueX", Integer.toString(blueX));
            properties.setProperty("blueY", Integer.toString(blueY));
            properties.setProperty("playerX", Integer.toString(playerX));
            properties.setProperty("playerY", Integer.toString(playerY));
            properties.setProperty("topX", Integer.toString(topX));
            properties.setProperty("topY", Integer.toString(topY));
            properties.setProperty("topScale", Float.toString(topScale));
            properties.setProperty("topOpacity", Float.toString(topOpacity));
            // Colours are written as # plus eight hex digits, which color() reads back through its
            // long-parsing path.
            properties.setProperty("backgroundColor", hex(backgroundColor));
            properties.setProperty("redColor", hex(redColor));
            properties.setProperty("blueColor", hex(blueColor));
            properties.setProperty("textColor", hex(textColor));
            properties.setProperty("mutedColor", hex(mutedColor));
            properties.setProperty("teammateMarkers", Boolean.toString(teammateMarkers));
            properties.setProperty("teammateMarkersThroughWalls", Boolean.toString(teammateMarkersThroughWalls));
            properties.setProperty("teammateMarkerName", Boolean.toString(teammateMarkerName));
            properties.setProperty("teammateMarkerDistance", Boolean.toString(teammateMarkerDistance));
            properties.setProperty("teammateMarkerAvatar", Boolean.toString(teammateMarkerAvatar));
            properties.setProperty("teammateMarkerOpacity", Float.toString(teammateMarkerOpacity));
            properties.setProperty("teammateMarkerScale", Float.toString(teammateMarkerScale));
            properties.setProperty("teammateMarkerMaxDistance", Integer.toString(teammateMarkerMaxDistance));
            properties.setProperty("redTeleportEnabled", Boolean.toString(redTeleportEnabled));
            properties.setProperty("redSpawn", redSpawn);
            properties.setProperty("blueTeleportEnabled", Boolean.toString(blueTeleportEnabled));
            properties.setProperty("blueSpawn", blueSpawn);
            properties.setProperty("language", language);
            return properties;
        }

        // Each column becomes six colon-separated fields, and the columns are joined with commas.
        // The boolean flags come out as true or false through string concatenation.
        public static String scoreColumnsToText(List<ScoreColumn> columns) {
            List<String> values = new ArrayList<>();
            for (ScoreColumn column : columns) {
                values.add(column.objective() + ":" + column.label() + ":" + column.criteria() + ":" + column.playerCard() + ":" + column.topBar() + ":" + column.obs());
            }
            return String.join(",", values);
        }

        // Parses comma-separated column entries, skipping blank entries and those with an empty
        // objective. A missing label defaults to the objective name. The number of fields decides
        // between the six-field form and an older form without criteria.
        private static List<ScoreColumn> scoreColumns(String raw) {
            List<ScoreColumn> columns = new ArrayList<>();
            for (String item : raw.split(",")) {
                String trimmed = item.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                // The limit of 6 keeps any extra colons inside the last field instead of producing
                // more parts.
                String[] parts = trimmed.split(":", 6);
                String objective = parts[0].trim();
                String label = parts.length > 1 ? parts[1].trim() : objective;
                if (objective.isEmpty()) {
                    continue;
                }
                String criteria;
                boolean playerCard;
                boolean topBar;
                boolean obs;
                if (parts.length >= 6) {
                    // An empty criteria field is inferred from the objective name. For example,
                    // kills:Kills::true:false:true gets playerKillCount.
                    criteria = parts[2].trim().isEmpty() ? criteriaForObjective(objective) : parts[2].trim();
                    playerCard = Boolean.parseBoolean(parts[3].trim());
                    topBar = Boolean.parseBoolean(parts[4].trim());
                    obs = Boolean.parseBoolean(parts[5].trim());
                } else {
                    // Older format without a criteria field: objective:label:playerCard:topBar:obs
                    criteria = criteriaForObjective(objective);
                    // In the older form, missing fields default to playerCard true, topBar false
                    // and obs true. Trace for hp:Health:false:true: four parts, so playerCard is
                    // false, topBar is true, obs is true because there is no fifth part, and
                    // criteria becomes health.
                    playerCard = parts.length <= 2 || Boolean.parseBoolean(parts[2].trim());
                    topBar = parts.length > 3 && Boolean.parseBoolean(parts[3].trim());
                    obs = parts.length <= 4 || Boolean.parseBoolean(parts[4].trim());
                }
                columns.add(new ScoreColumn(objective, label, criteria, playerCard, topBar, obs));
            }
            return columns;
        }

        // clean strips both delimiters from the text fields, so one trigger cannot turn into extra
        // fields or extra entries when read back.
        public static String customTriggersToText(List<CustomTrigger> triggers) {
            List<String> values = new ArrayList<>();
            for (CustomTrigger trigger : triggers) {
                values.add(clean(trigger.label()) + "|" + clean(trigger.objective()) + "|" + clean(trigger.holder()) + "|" + trigger.op().name() + "|" + trigger.value());
            }
            return String.join(";", values);
        }

        // Reads semicolon-separated triggers. Entries with fewer than five fields or a blank
        // objective or holder are dropped. An unknown operator becomes EQUAL and a non-numeric
        // value becomes 0.
        private static List<CustomTrigger> customTriggers(String raw) {
            List<CustomTrigger> triggers = new ArrayList<>();
            if (raw == null || raw.isBlank()) {
                return triggers;
            }
            for (String item : raw.split(";")) {
                // With the limit of 5, extra pipes stay in the value field. For example,
                // a|obj|h|>|5|x has the value 5|x, which fails to parse and yields 0.
                String[] parts = item.trim().split("\\|", 5);
                if (parts.length < 5 || parts[1].isBlank() || parts[2].isBlank()) {
                    continue;
                }
                triggers.add(new CustomTrigger(
                        parts[0].trim(),
                        parts[1].trim(),
                        parts[2].trim(),
                        CompareOp.parse(parts[3], CompareOp.EQUAL),
                        integerValue(parts[4], 0)
                ));
            }
            return triggers;
        }

        // Seven pipe-separated fields per rule, with text fields passed through clean and type and
        // operator written by constant name.
        public static String customRulesToText(List<CustomRule> rules) {
            List<String> values = new ArrayList<>();
            for (CustomRule rule : rules) {
                values.add(rule.type().name() + "|"
                        + clean(rule.team()) + "|"
                        + clean(rule.objective()) + "|"
                        + rule.op().name() + "|"
                        + clean(rule.target()) + "|"
                        + clean(rule.winner()) + "|"
                        + rule.priority());
            }
            return String.join(";", values);
        }

        // Reads semicolon-separated rules. Each needs all seven fields and a non-blank team and
        // objective. An unrecognised type falls back to SCORE_THRESHOLD, an unrecognised operator
        // to GREATER_OR_EQUAL, and a bad priority to 0. Target and winner may be empty.
        private static List<CustomRule> customRules(String raw) {
            List<CustomRule> rules = new ArrayList<>();
            if (raw == null || raw.isBlank()) {
                return rules;
            }
            for (String item : raw.split(";")) {
                String[] parts = item.trim().split("\\|", 7);
                if (parts.length < 7 || parts[1].isBlank() || parts[2].isBlank()) {
                    continue;
                }
                rules.add(new CustomRule(
                        CustomRuleType.parse(parts[0], CustomRuleType.SCORE_THRESHOLD),
                        parts[1].trim(),
                        parts[2].trim(),
                        CompareOp.parse(parts[3], CompareOp.GREATER_OR_EQUAL),
                        parts[4].trim(),
                        parts[5].trim(),
                        integerValue(parts[6], 0)
                ));
            }
            return rules;
        }

        // Six pipe-separated fields per rule, with the amount as a decimal number and the enabled
        // flag as true or false.
        public static String scorePoolRulesToText(List<ScorePoolRule> rules) {
            List<String> values = new ArrayList<>();
            for (ScorePoolRule rule : rules) {
                values.add(clean(rule.label()) + "|"
                        + clean(rule.event()) + "|"
                        + clean(rule.condition()) + "|"
                        + clean(rule.target()) + "|"
                        + rule.amount() + "|"
                        + rule.enabled());
            }
            return String.join(";", values);
        }

        // Reads semicolon-separated pool rules. At least five fields are needed. Rules with a
        // blank event, or with an amount that is 0 or fails to parse, are discarded, so no stored
        // rule has a zero amount.
        private static List<ScorePoolRule> scorePoolRules(String raw) {
            List<ScorePoolRule> rules = new ArrayList<>();
            if (raw == null || raw.isBlank()) {
                return rules;
            }
            for (String item : raw.split(";")) {
                String[] parts = item.trim().split("\\|", 6);
                if (parts.length < 5) {
                    continue;
                }
                String event = parts[1].trim();
                int amount = integerValue(parts[4], 0);
                if (event.isBlank() || amount == 0) {
                    continue;
                }
                // A missing sixth field counts as enabled: Kill|kill||player_team|5 gives an
                // enabled rule worth 5. A present flag stays on only if it is the word true in any
                // case.
                rules.add(new ScorePoolRule(
                        parts[0].trim(),
                        event,
                        parts.length > 2 ? parts[2].trim() : "",
                        parts.length > 3 ? parts[3].trim() : "player_team",
                        amount,
                        parts.length < 6 || Boolean.parseBoolean(parts[5].trim())
                ));
            }
            return rules;
        }

        // Removes the pipe and semicolon delimiters and trims, turning null into an empty string,
        // so the output of a text field never contains an entry delimiter.
        private static String clean(String value) {
            return value == null ? "" : value.replace("|", "").replace(";", "").trim();
        }

        // Parses a trimmed integer and returns fallback for empty, non-numeric or out-of-range
        // text. For example, " 12 " gives 12 and 3.5 gives fallback.
        private static int integerValue(String value, int fallback) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }

        // Reads a key and trims the value. The fallback applies only when the key is absent, so a
        // present but empty key yields an empty string rather than the default.
        private static String text(Properties properties, String key, String fallback) {
            return properties.getProperty(key, fallback).trim();
        }

        // Finds the objective of the first column flagged topBar. It parses the stored
        // scoreColumns, or the default columns when that value is blank, and returns the default
        // round-score objective when no column is flagged.
        private static String firstTopScoreObjective(Properties properties, Snapshot defaults) {
            String raw = properties.getProperty("scoreColumns", "");
            for (ScoreColumn column : scoreColumns(raw.isBlank() ? scoreColumnsToText(defaults.scoreColumns()) : raw)) {
                if (column.topBar()) {
                    return column.objective();
                }
            }
            return defaults.roundScoreObjective();
        }

        // Runs the same search as firstTopScoreObjective on the same text but returns the label,
        // so the objective and label come from the same column.
        private static String firstTopScoreLabel(Properties properties, Snapshot defaults) {
            String raw = properties.getProperty("scoreColumns", "");
            for (ScoreColumn column : scoreColumns(raw.isBlank() ? scoreColumnsToText(defaults.scoreColumns()) : raw)) {
                if (column.topBar()) {
                    return column.label();
                }
            }
            return defaults.roundScoreLabel();
        }

        // Only the word true, in any case, reads as true. Any other present value, such as yes or
        // 1, reads as false rather than as the fallback.
        private static boolean bool(Properties properties, String key, boolean fallback) {
            return Boolean.parseBoolean(properties.getProperty(key, Boolean.toString(fallback)).trim());
        }

        // Absent or non-integer values give fallback, so abc or 1e3 returns the default.
        private static int integer(Properties properties, String key, int fallback) {
            try {
                return Integer.parseInt(properties.getProperty(key, Integer.toString(fallback)).trim());
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }

        // Float.parseFloat also accepts forms such as 1e-1 or NaN; only unparseable text gives
        // fallback.
        private static float decimal(Properties properties, String key, float fallback) {
            try {
                return Float.parseFloat(properties.getProperty(key, Float.toString(fallback)).trim());
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }

        // Strips every # and parses the rest as hex, keeping fallback for bad text. A missing key
        // yields hex(fallback), which takes the eight-digit path and returns the fallback
        // unchanged.
        private static int color(Properties properties, String key, int fallback) {
            String value = properties.getProperty(key, hex(fallback)).trim().replace("#", "");
            try {
                // RRGGBB is treated as fully opaque; anything else is read as AARRGGBB
                if (value.length() == 6) {
                    // Six digits get an opaque alpha byte ORed on, so 112233 becomes 0xFF112233.
                    return 0xFF000000 | Integer.parseUnsignedInt(value, 16);
                }
                // Other lengths are parsed as a long, so eight digits with the top bit set still
                // fit, and the result is then cast to int. For example, 80112233 becomes
                // 0x80112233, while a short value such as 1234 gives 0x1234 with zero alpha.
                return (int) Long.parseLong(value, 16);
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }

        // Formats as # and eight uppercase hex digits. For a negative int, Formatter prints the
        // unsigned 32-bit value, so 0xFF112233 comes out as #FF112233.
        private static String hex(int color) {
            return String.format(Locale.ROOT, "#%08X", color);
        }
    }

    /**
     * Maps an objective name to a vanilla scoreboard criterion by substring, checked in order: any
     * name containing kill gives playerKillCount, then death gives deathCount, then health or
     * exactly hp gives health, and anything else gives dummy. Order matters, so killdeath matches
     * kill first. A null name is treated as empty and gives dummy.
     */
    public static String criteriaForObjective(String objective) {
        String lower = objective == null ? "" : objective.toLowerCase(Locale.ROOT);
        if (lower.equals("kills") || lower.contains("kill")) {
            return "playerKillCount";
        }
        if (lower.equals("death") || lower.equals("deaths") || lower.contains("death")) {
            return "deathCount";
        }
        if (lower.equals("hp") || lower.equals("health") || lower.contains("health")) {
            return "health";
        }
        return "dummy";
    }
}
