/*
 * Builds the match-state packet for HUD clients from the server scoreboard, one config snapshot
 * and the match controller's round state. Both entry points gather the red and blue player lists
 * through players, which calls player for each team member, then hand both lists to packet, which
 * adds team scores, round scores, labels and timer fields. forViewer hides health and position
 * detail for teams other than the viewer's own unless the viewer is on an observer team; full
 * marks everything visible and also includes obs-only score columns. Missing objectives, teams or
 * score entries read as zero or as empty lists rather than failing.
 */
package com.telrelin.casterhud.server;

import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.network.MatchStatePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class MatchStateBuilder {
    /**
     * Given as the uuid of members with no ServerPlayer found, so PlayerView never receives a null
     * UUID.
     */
    private static final UUID EMPTY_UUID = new UUID(0L, 0L);

    private MatchStateBuilder() {
    }

    /**
     * The config is read once, so both team lists and the packet see the same snapshot. The
     * viewer's team decides the observer flag, and includeObsScores is false here, so obs-only
     * columns stay out even for observers.
     */
    public static MatchStatePacket forViewer(MinecraftServer server, ServerPlayer viewer) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        Scoreboard scoreboard = server.m_129896_();
        PlayerTeam viewerTeam = scoreboard.m_83500_(viewer.m_6302_());
        boolean observer = isObserverTeam(viewerTeam, config);
        List<MatchStatePacket.PlayerView> red = players(server, scoreboard, config, config.redTeam(), "red", viewerTeam, observer, false);
        List<MatchStatePacket.PlayerView> blue = players(server, scoreboard, config, config.blueTeam(), "blue", viewerTeam, observer, false);
        return packet(scoreboard, config, red, blue, observer);
    }

    /**
     * Passing a null viewer team with observer set to true makes every card fully visible;
     * obs-only columns are added and the packet is flagged as an observer view.
     */
    public static MatchStatePacket full(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        Scoreboard scoreboard = server.m_129896_();
        return packet(scoreboard, config,
                players(server, scoreboard, config, config.redTeam(), "red", null, true, true),
                players(server, scoreboard, config, config.blueTeam(), "blue", null, true, true), true);
    }

    private static MatchStatePacket packet(
            Scoreboard scoreboard,
            CasterHudConfig.Snapshot config,
            List<MatchStatePacket.PlayerView> red,
            List<MatchStatePacket.PlayerView> blue,
            boolean observerView
    ) {
        int redScore = score(scoreboard, config.redScoreHolder(), config.matchScoreObjective());
        int blueScore = score(scoreboard, config.blueScoreHolder(), config.matchScoreObjective());
        // The pool drives the top bar only when it is enabled and either the mode judges rounds by
        // pool or the top-bar option is set. Example: pool enabled in ELIMINATION with the top-bar
        // option off gives false, so the alive counts are used.
        boolean poolTopBar = config.scorePoolEnabled() && (usesScorePoolRoundJudgement(config) || config.scorePoolTopBar());
        boolean elimination = config.matchMode() == CasterHudConfig.MatchMode.ELIMINATION;
        // The pool reads the team holder's pool score, elimination counts living players, and
        // otherwise the team's members' round scores are summed.
        int redRoundScore = poolTopBar ? score(scoreboard, config.redScoreHolder(), config.scorePoolObjective())
                : elimination ? aliveCount(red)
                : aggregateTeamScore(scoreboard, config.redTeam(), config.roundScoreObjective());
        int blueRoundScore = poolTopBar ? score(scoreboard, config.blueScoreHolder(), config.scorePoolObjective())
                : elimination ? aliveCount(blue)
                : aggregateTeamScore(scoreboard, config.blueTeam(), config.roundScoreObjective());
        // The round number is the main holder's score on the main objective, and mainValue is that
        // same number as text.
        int round = score(scoreboard, config.mainHolder(), config.mainObjective());
        String mainValue = Integer.toString(round);
        String timeValue = CasterHudMatchController.displayTime(scoreboard, config);
        // Any language code starting with "en" in any case, such as "en_us" or "EN", picks English
        // strings; every other code picks the Chinese ones.
        boolean english = config.language().toLowerCase(Locale.ROOT).startsWith("en");
        String roundScoreLabel = poolTopBar ? config.scorePoolLabel()
                : elimination ? (english ? "Alive" : "存活")
                : config.roundScoreLabel();
        String victoryCondition = victoryCondition(config, roundScoreLabel, english);
        // A configured win-round count of zero or below is sent as 1.
        return new MatchStatePacket(
                redScore,
                blueScore,
                redRoundScore,
                blueRoundScore,
                round,
                Math.max(1, config.matchWinRounds()),
                victoryCondition,
                english ? config.matchMode().en() : config.matchMode().zh(),
                roundScoreLabel,
                config.mainLabel(),
                mainValue,
                config.timeLabel(),
                timeValue,
                config.timerEnabled(),
                CasterHudMatchController.phaseKey(),
                CasterHudMatchController.timerColor(),
                displayName(config.redDisplayName(), config.redTeam()),
                displayName(config.blueDisplayName(), config.blueTeam()),
                config.redColor(),
                config.blueColor(),
                observerView,
                config.casterSeeAllGlow(),
                config.language(),
                red,
                blue
        );
    }

    /**
     * The English branch handles all four modes in one switch; the Chinese branch tests TIMED and
     * CUSTOM with the pool first, then falls back to a switch. The pool target is raised to at
     * least 1 but roundWinScore is not. Example: SCORE with the pool on, label "Points" and target
     * 0 gives "Round: Points reaches 1".
     */
    private static String victoryCondition(CasterHudConfig.Snapshot config, String roundLabel, boolean english) {
        if (english) {
            return switch (config.matchMode()) {
                case TIMED -> config.scorePoolEnabled()
                        ? "Win: higher " + config.scorePoolLabel() + " when time ends"
                        : "Win: higher " + roundLabel + " when time ends";
                case ELIMINATION -> "Win: eliminate the enemy team";
                case SCORE -> config.scorePoolEnabled()
                        ? "Round: " + config.scorePoolLabel() + " reaches " + Math.max(1, config.scorePoolTarget())
                        : "Round: " + roundLabel + " reaches " + config.roundWinScore();
                case CUSTOM -> config.scorePoolEnabled()
                        ? "Round: " + config.scorePoolLabel() + " reaches " + Math.max(1, config.scorePoolTarget())
                        : "Win: custom rules";
            };
        }
        if (config.matchMode() == CasterHudConfig.MatchMode.TIMED && config.scorePoolEnabled()) {
            return "胜利条件：时间结束时 " + config.scorePoolLabel() + " 更高";
        }
        if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM && config.scorePoolEnabled()) {
            return "本回合条件：" + config.scorePoolLabel() + " 达到 " + Math.max(1, config.scorePoolTarget());
        }
        return switch (config.matchMode()) {
            case TIMED -> "胜利条件：时间结束时 " + roundLabel + " 更高";
            case ELIMINATION -> "胜利条件：全歼敌方队伍";
            case SCORE -> config.scorePoolEnabled()
                    ? "本回合条件：" + config.scorePoolLabel() + " 达到 " + Math.max(1, config.scorePoolTarget())
                    : "本回合条件：" + roundLabel + " 达到 " + config.roundWinScore();
            case CUSTOM -> "胜利条件：自定义规则";
        };
    }

    /**
     * Because the switches above cover exactly four modes, this is false only for ELIMINATION.
     */
    private static boolean usesScorePoolRoundJudgement(CasterHudConfig.Snapshot config) {
        return config.matchMode() == CasterHudConfig.MatchMode.SCORE
                || config.matchMode() == CasterHudConfig.MatchMode.TIMED
                || config.matchMode() == CasterHudConfig.MatchMode.CUSTOM;
    }

    /**
     * Counts the alive flags that player already computed, so online, active-round and elimination
     * checks are not repeated here.
     */
    private static int aliveCount(List<MatchStatePacket.PlayerView> players) {
        int count = 0;
        for (MatchStatePacket.PlayerView player : players) {
            if (player.alive()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null, empty or whitespace-only configured name falls back to the scoreboard team name.
     */
    private static String displayName(String configured, String fallback) {
        return configured == null || configured.isBlank() ? fallback : configured;
    }

    /**
     * Compares team names ignoring case; a viewer with no team never matches.
     */
    private static boolean isTeam(PlayerTeam team, String expected) {
        return team != null && team.m_5758_().equalsIgnoreCase(expected);
    }

    /**
     * The team name is trimmed before both the configured-name match and the fixed-name match.
     * Example: a team named " Caster " trims to "Caster", lowercases to "caster" and counts as an
     * observer team.
     */
    private static boolean isObserverTeam(PlayerTeam team, CasterHudConfig.Snapshot config) {
        if (team == null) {
            return false;
        }
        String name = team.m_5758_().trim();
        if (name.equalsIgnoreCase(config.observerTeam())) {
            return true;
        }
        String normalized = name.toLowerCase(Locale.ROOT);
        return normalized.equals("caster")
                || normalized.equals("observer")
                || normalized.equals("spectator")
                || normalized.equals("解说")
                || normalized.equals("观察者")
                || normalized.equals("观战")
                || normalized.equals("解说阵营");
    }

    private static List<MatchStatePacket.PlayerView> players(
            MinecraftServer server,
            Scoreboard scoreboard,
            CasterHudConfig.Snapshot config,
            String teamName,
            String teamKey,
            PlayerTeam viewerTeam,
            boolean observer,
            boolean includeObsScores
    ) {
        // A team missing from the scoreboard yields an empty list, so that side of the packet
        // shows no players.
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (team == null) {
            return List.of();
        }
        // Member names are copied into a new list so sorting does not touch the team's own
        // collection.
        List<String> names = new ArrayList<>(team.m_6809_());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        List<MatchStatePacket.PlayerView> players = new ArrayList<>();
        for (String name : names) {
            // sameTeam depends only on the viewer and teamName, so visibility is the same for
            // every card of a team. With a null viewer team it is false and only the observer flag
            // grants visibility.
            boolean sameTeam = isTeam(viewerTeam, teamName);
            boolean hpVisible = observer || sameTeam;
            boolean tacticalVisible = observer || sameTeam;
            players.add(player(server, scoreboard, config, name, teamKey, hpVisible, tacticalVisible, includeObsScores));
        }
        players.sort(Comparator.comparing(MatchStatePacket.PlayerView::name, String.CASE_INSENSITIVE_ORDER));
        return players;
    }

    private static MatchStatePacket.PlayerView player(
            MinecraftServer server,
            Scoreboard scoreboard,
            CasterHudConfig.Snapshot config,
            String name,
            String teamKey,
            boolean hpVisible,
            boolean tacticalVisible,
            boolean includeObsScores
    ) {
        // A null result marks the member offline, which zeroes coordinates, empties the dimension
        // and gives the empty UUID.
        ServerPlayer player = server.m_6846_().m_11255_(name);
        boolean activeRoundPlayer = CasterHudMatchController.activeInCurrentRound(name);
        boolean eliminated = CasterHudMatchController.eliminatedInCurrentRound(name);
        // Health comes from the health objective when no ServerPlayer exists or m_5833_ is true,
        // and otherwise from rounding m_21223_. The override below then zeroes it for inactive,
        // eliminated or m_5833_ players, so the objective value survives only for an offline
        // member who is active and not eliminated. Example: such a member with objective score 14
        // keeps hp 14.
        int hp = player == null || player.m_5833_() ? score(scoreboard, name, config.healthObjective()) : Math.round(player.m_21223_());
        if (!activeRoundPlayer || eliminated || player != null && player.m_5833_()) {
            hp = 0;
        }
        // Being alive needs a ServerPlayer that is active in the round, not eliminated, with
        // m_5833_ false, m_6084_ true and m_21223_ above zero; an offline member is therefore
        // never alive even with a nonzero objective hp.
        boolean alive = player != null
                && activeRoundPlayer
                && !eliminated
                && !player.m_5833_()
                && player.m_6084_()
                && player.m_21223_() > 0.0F;
        boolean online = player != null;
        UUID uuid = player == null ? EMPTY_UUID : player.m_20148_();
        // Coordinates are rounded to one decimal and become zero, with an empty dimension, when
        // the player is offline or tactical data is hidden.
        double x = player != null && tacticalVisible ? round(player.m_20185_()) : 0.0;
        double y = player != null && tacticalVisible ? round(player.m_20186_()) : 0.0;
        double z = player != null && tacticalVisible ? round(player.m_20189_()) : 0.0;
        String dimension = player != null && tacticalVisible ? player.m_9236_().m_46472_().m_135782_().toString() : "";
        List<String> extras = new ArrayList<>();
        // A column is included when it is a player-card column, or when it is an obs column and
        // obs scores were requested. A column whose objective is missing is dropped rather than
        // shown as zero; others are sent as "label:score", such as "Kills:3".
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            if (!column.playerCard() && (!includeObsScores || !column.obs())) {
                continue;
            }
            Objective objective = scoreboard.m_83477_(column.objective());
            if (objective != null) {
                extras.add(column.label() + ":" + score(scoreboard, name, column.objective()));
            }
        }
        // Hidden health only reveals whether the player is alive, shown as full or zero.
        int publicHp = hpVisible ? hp : (alive ? 20 : 0);
        return new MatchStatePacket.PlayerView(uuid, name, teamKey, publicHp, hpVisible, tacticalVisible, alive, online, x, y, z, dimension, extras);
    }

    /**
     * Sums the objective score of each team member who has an entry; members without one add
     * nothing. Example: members with 3, no entry and 2 give 5. A missing team or objective gives
     * 0.
     */
    private static int aggregateTeamScore(Scoreboard scoreboard, String teamName, String objectiveName) {
        Objective objective = scoreboard.m_83477_(objectiveName);
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (objective == null || team == null) {
            return 0;
        }
        int sum = 0;
        for (String name : team.m_6809_()) {
            if (scoreboard.m_83461_(name, objective)) {
                sum += scoreboard.m_83471_(name, objective).m_83400_();
            }
        }
        return sum;
    }

    /**
     * Returns 0 both when the objective is missing and when the holder has no entry, so an absent
     * score and a real zero look the same.
     */
    private static int score(Scoreboard scoreboard, String holder, String objectiveName) {
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null || !scoreboard.m_83461_(holder, objective)) {
            return 0;
        }
        return scoreboard.m_83471_(holder, objective).m_83400_();
    }

    /**
     * Scales by ten, rounds to the nearest whole number and scales back. Example: 12.36 becomes
     * 123.6, rounds to 124 and returns 12.4.
     */
    private static double round(double value) {
        return Math.round(value * 10.0) / 10.0;
    }
}
