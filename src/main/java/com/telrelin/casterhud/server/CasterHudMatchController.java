/*
 * Runs a two-team round and match cycle on the server, driven by tick, which dispatches on a
 * static phase through countdown, running, pause, between-round and settlement states. Wins are
 * decided in one of three ways: by elimination, by team score against a target, or by custom
 * triggers and prioritised rules, all read from scoreboard objectives named in the config
 * snapshot. Finishing a round adds match points, runs the configured end commands and resets
 * per-round scores. It then waits for the next round or for settlement, and settlement ends by
 * clearing all match data. Event hooks for attack, death, respawn and logout feed eliminations and
 * score-pool changes into the same condition check. All state is static, so every caller shares
 * one match at a time.
 */
package com.telrelin.casterhud.server;

import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.CasterHudNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class CasterHudMatchController {
    /**
     * Match lifecycle states; the key string of the current state is what phaseKey exposes.
     */
    private enum Phase {
        IDLE("idle"),
        STARTING("starting"),
        RUNNING("running"),
        PAUSED("paused"),
        BETWEEN_ROUNDS("between_rounds"),
        MATCH_FINISHED("match_finished");

        private final String key;

        Phase(String key) {
            this.key = key;
        }
    }

    /**
     * Shared by every method here; IDLE means no round is active and tick does no phase work.
     */
    private static Phase phase = Phase.IDLE;
    /**
     * Each of these counts down once per tick; each is set as a configured number of seconds times
     * 20.
     */
    private static int countdownTicks;
    private static int roundTicks;
    private static int betweenTicks;
    private static int settlementTicks;
    /**
     * Last whole second acted on; -1 forces the next tick to treat the second as new, so it shows
     * a title or writes the time score.
     */
    private static int lastSecond = -1;
    /**
     * Holds the last signature built in applyServerConfig; a computed signature always contains
     * '|', so the first call never matches and always pushes team options.
     */
    private static String teamSyncSignature = "";
    /**
     * Team-kill corrections waiting to be applied; each entry is aged by one tick before it takes
     * effect.
     */
    private static final List<ScoreCorrection> pendingScoreCorrections = new ArrayList<>();
    /**
     * Lowercased, trimmed scoreboard names of players knocked out of the current round.
     */
    private static final Set<String> eliminatedPlayers = new LinkedHashSet<>();
    /**
     * Lowercased names of the team members online when the round was set up; only these count as
     * active while tracking is on.
     */
    private static final Set<String> roundParticipants = new LinkedHashSet<>();

    private CasterHudMatchController() {
    }

    /**
     * Sets up a round and enters STARTING; tickStarting later moves it to RUNNING when the
     * countdown reaches zero.
     */
    public static void startRound(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // A custom round with no way to end is refused here before any score or player is touched.
        if (!canStartRound(config)) {
            title(server,
                    english(config) ? "Cannot start round" : "无法开始回合",
                    english(config) ? "Custom mode needs time settlement or at least one trigger/rule." : "自定义模式需要启用时间结算，或至少添加触发条件和胜负规则。",
                    5, 60, 10);
            return;
        }
        // Scores are reset before the participant snapshot, so the new round starts with zeroed
        // round and column scores for both teams.
        resetRoundScores(server, config);
        clearEliminatedPlayers();
        if (config.scorePoolEnabled() && config.scorePoolResetEachRound()) {
            clearScorePool(server, "round");
        }
        // The snapshot is taken before players are moved and restored, and it fixes who can be
        // eliminated this round; anyone who joins a team later is not active until the next round.
        snapshotRoundParticipants(server);
        teleportParticipants(server, config);
        restoreParticipantsForRoundStart(server);
        ensureRoundNumber(server, config);
        // At least one second of countdown: a configured 0 or a negative value still gives 20
        // ticks, and 5 gives 100.
        countdownTicks = Math.max(1, config.countdownSeconds()) * 20;
        // Custom mode without time settlement gets no round timer at all, so roundTicks stays 0
        // and only triggers or rules can end the round.
        roundTicks = usesRoundTimer(config) ? Math.max(1, config.roundSeconds()) * 20 : 0;
        betweenTicks = 0;
        settlementTicks = 0;
        phase = Phase.STARTING;
        lastSecond = -1;
        setTimeScore(server, usesRoundTimer(config) ? Math.max(1, config.roundSeconds()) : 0);
        // Control effects last exactly as long as the countdown, and clearRoundCountdownEffects
        // removes them when RUNNING begins.
        applyRoundCountdownEffects(server, countdownTicks);
        title(server, "回合即将开始", "倒计时 " + secondsText(seconds(countdownTicks)), 5, 30, 5);
    }

    /**
     * Only RUNNING and PAUSED swap; calls in any other phase do nothing.
     */
    public static void togglePause(MinecraftServer server) {
        if (phase == Phase.RUNNING) {
            phase = Phase.PAUSED;
            title(server, "回合已暂停", "倒计时停止，队伍成员停止行动", 5, 40, 5);
        } else if (phase == Phase.PAUSED) {
            phase = Phase.RUNNING;
            // Forces tickRunning to write the time score again on the first tick after resuming.
            lastSecond = -1;
            title(server, "回合继续", "", 5, 30, 5);
        }
    }

    /**
     * Returns to IDLE and drops all round bookkeeping, but leaves scoreboard values as they are;
     * clearMatchData does the scoreboard part.
     */
    public static void resetRound() {
        countdownTicks = 0;
        roundTicks = 0;
        betweenTicks = 0;
        settlementTicks = 0;
        phase = Phase.IDLE;
        lastSecond = -1;
        pendingScoreCorrections.clear();
        clearEliminatedPlayers();
        roundParticipants.clear();
    }

    /**
     * Ends a custom round on demand, but only while RUNNING and only in CUSTOM mode; otherwise it
     * is ignored.
     */
    public static void customTrigger(MinecraftServer server, String name) {
        if (phase != Phase.RUNNING) {
            return;
        }
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM) {
            finishCustomRound(server);
        }
    }

    /**
     * Zeroes round scores, both pool holders and both match totals, and sets the round number back
     * to 1 and the time score to 0, then resets in-memory state.
     */
    public static void clearMatchData(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        resetRoundScores(server, config);
        clearScorePool(server, "all");
        setScore(server, config.matchScoreObjective(), config.redScoreHolder(), 0);
        setScore(server, config.matchScoreObjective(), config.blueScoreHolder(), 0);
        setScore(server, config.mainObjective(), config.mainHolder(), 1);
        setTimeScore(server, 0);
        resetRound();
    }

    /**
     * Returns false when the player's scoreboard team maps to neither configured team; on success
     * the round conditions are rechecked at once, so a pool change can end the round.
     */
    public static boolean addScorePoolForPlayer(ServerPlayer player, int amount, String pool) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        String team = playerTeamKey(player, config);
        if (team.isBlank()) {
            player.m_5661_(Component.m_237113_("DoggieCasterHud: player is not in a configured team."), false);
            return false;
        }
        addScorePool(player.f_8924_, config, team, amount);
        checkRoundConditions(player.f_8924_);
        return true;
    }

    /**
     * Always subtracts: an amount of 5 or -5 both remove 5 from the team's pool.
     */
    public static boolean reduceScorePoolForPlayer(ServerPlayer player, int amount, String pool) {
        return addScorePoolForPlayer(player, -Math.abs(amount), pool);
    }

    /**
     * Same team lookup and recheck as addScorePoolForPlayer, but writes an absolute value to the
     * pool.
     */
    public static boolean setScorePoolForPlayer(ServerPlayer player, int value, String pool) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        String team = playerTeamKey(player, config);
        if (team.isBlank()) {
            player.m_5661_(Component.m_237113_("DoggieCasterHud: player is not in a configured team."), false);
            return false;
        }
        setScorePool(player.f_8924_, config, team, value);
        checkRoundConditions(player.f_8924_);
        return true;
    }

    /**
     * The team may be given as red/blue, team1/team2, 队伍1/队伍2 or a configured team name; anything
     * else returns false.
     */
    public static boolean addScorePoolForTeam(MinecraftServer server, String team, int amount, String pool) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        String teamKey = normalizeTeamKey(config, team);
        if (teamKey.isBlank()) {
            return false;
        }
        addScorePool(server, config, teamKey, amount);
        checkRoundConditions(server);
        return true;
    }

    /**
     * Like reduceScorePoolForPlayer, the sign of the amount is ignored and the pool always
     * decreases.
     */
    public static boolean reduceScorePoolForTeam(MinecraftServer server, String team, int amount, String pool) {
        return addScorePoolForTeam(server, team, -Math.abs(amount), pool);
    }

    public static boolean setScorePoolForTeam(MinecraftServer server, String team, int value, String pool) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        String teamKey = normalizeTeamKey(config, team);
        if (teamKey.isBlank()) {
            return false;
        }
        setScorePool(server, config, teamKey, value);
        checkRoundConditions(server);
        return true;
    }

    /**
     * Zeroes both pool holders; the objective is created first when the pool is enabled, so the
     * writes have a target.
     */
    public static void clearScorePool(MinecraftServer server, String pool) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        ensureScorePoolObjective(server, config);
        setScore(server, config.scorePoolObjective(), config.redScoreHolder(), 0);
        setScore(server, config.scorePoolObjective(), config.blueScoreHolder(), 0);
    }

    /**
     * Called once per server tick; it drives every timed transition in the match.
     */
    public static void tick(MinecraftServer server) {
        // Team options are synced before phase work on every tick; the signature check keeps this
        // cheap when nothing changed.
        applyServerConfig(server);
        switch (phase) {
            case STARTING -> tickStarting(server);
            case RUNNING -> tickRunning(server);
            case PAUSED -> freezeParticipants(server);
            case BETWEEN_ROUNDS -> tickBetweenRounds(server);
            case MATCH_FINISHED -> tickMatchFinished(server);
            case IDLE -> {
            }
        }
        // Runs after the phase step in every phase, IDLE included, so queued team-kill corrections
        // age and apply even with no round active.
        applyPendingScoreCorrections(server);
    }

    /**
     * Pushes colour, friendly-fire and visibility options to both configured scoreboard teams; a
     * missing team is skipped.
     */
    public static void applyServerConfig(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // Team options are pushed to the scoreboard only when this signature changes. That avoids
        // rewriting team settings every tick, but edits made to the teams outside the config are
        // not reapplied until a tracked field changes. Whether each team exists is tracked too, so
        // a team created after the options were first pushed still gets them.
        String signature = config.redTeam() + "|" + config.redColor() + "|"
                + config.blueTeam() + "|" + config.blueColor() + "|"
                + config.friendlyFire() + "|" + (server.m_129896_().m_83489_(config.redTeam()) != null)
                + "|" + (server.m_129896_().m_83489_(config.blueTeam()) != null);
        if (signature.equals(teamSyncSignature)) {
            return;
        }
        // Both teams get the same friendly-fire flag from the config.
        applyTeamOptions(server.m_129896_(), config.redTeam(), config.redColor(), config.friendlyFire());
        applyTeamOptions(server.m_129896_(), config.blueTeam(), config.blueColor(), config.friendlyFire());
        teamSyncSignature = signature;
    }

    /**
     * With friendly fire off, cancels damage that one participant deals to another on the same
     * team; a player hurting themselves is not cancelled.
     */
    public static void onAttack(LivingAttackEvent event) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (config.friendlyFire() || !(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        Entity source = event.getSource().m_7639_();
        // The attacker is the entity the damage source reports, so any hit whose source resolves
        // to a teammate is blocked as well.
        if (source instanceof ServerPlayer attacker && attacker != victim
                && isParticipant(attacker, config)
                && isParticipant(victim, config)
                && sameTeam(attacker, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * Handles any living entity's death: score-pool rules run for every victim, but team-kill and
     * elimination handling only for players.
     */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // Score-pool rules apply in every phase, not only while RUNNING.
        if (config.scorePoolEnabled()) {
            applyScorePoolDeathRules(entity, event.getSource().m_7639_(), config);
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        Entity killer = event.getSource().m_7639_();
        // A team kill needs a different player as killer, both in configured teams, and on the
        // same team.
        boolean teamKill = killer instanceof ServerPlayer attacker
                && attacker != player
                && isParticipant(attacker, config)
                && isParticipant(player, config)
                && sameTeam(attacker, player);
        // The killer's kill columns are queued for a one-point decrease, so a team kill does not
        // count toward their kill score.
        if (teamKill) {
            queueTeamKillCorrection((ServerPlayer)killer, config);
        }
        // Elimination applies only in a RUNNING elimination round to a configured-team player.
        if (phase != Phase.RUNNING
                || config.matchMode() != CasterHudConfig.MatchMode.ELIMINATION
                || !isParticipant(player, config)) {
            return;
        }
        // Players who were not online at round start are not in the snapshot and cannot be
        // eliminated.
        if (!activeInCurrentRound(player.m_6302_())) {
            return;
        }
        markEliminated(player);
        checkRoundConditions(player.f_8924_);
        broadcastState(player.f_8924_);
    }

    /**
     * Non-participants are ignored; the outcome depends on mode and phase.
     */
    public static void onRespawn(ServerPlayer player) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (!isParticipant(player, config)) {
            return;
        }
        // In a running elimination round a respawning participant is marked out again and put into
        // spectator mode, so dying cannot bring them back into play.
        if (phase == Phase.RUNNING && config.matchMode() == CasterHudConfig.MatchMode.ELIMINATION) {
            markEliminated(player);
            player.m_21153_(Math.max(1.0F, player.m_21233_()));
            player.m_20256_(Vec3.f_82478_);
            player.m_143403_(GameType.SPECTATOR);
            checkRoundConditions(player.f_8924_);
            broadcastState(player.f_8924_);
            return;
        }
        // In the other modes a respawn may teleport the player to their team spawn, and then
        // always gives 200 ticks of control and protection effects.
        if (config.matchMode() != CasterHudConfig.MatchMode.ELIMINATION && config.respawnAtTeamSpawn()) {
            teleportPlayerToTeamSpawn(player, config);
        }
        if (config.matchMode() != CasterHudConfig.MatchMode.ELIMINATION) {
            applyRespawnProtection(player);
        }
    }

    /**
     * Leaving during a running elimination round counts as elimination for a player in the round
     * snapshot, so the other team can still win.
     */
    public static void onLogout(ServerPlayer player) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (phase != Phase.RUNNING || config.matchMode() != CasterHudConfig.MatchMode.ELIMINATION || !isParticipant(player, config)) {
            return;
        }
        if (!activeInCurrentRound(player.m_6302_())) {
            return;
        }
        markEliminated(player);
        checkRoundConditions(player.f_8924_);
        broadcastState(player.f_8924_);
    }

    /**
     * Builds the HUD timer text for the current phase; an empty string means the timer is switched
     * off.
     */
    public static String displayTime(Scoreboard scoreboard, CasterHudConfig.Snapshot config) {
        if (!config.timerEnabled()) {
            return "";
        }
        boolean english = english(config);
        return switch (phase) {
            // Example: 65 ticks of countdown round up to 4 seconds, shown as "Ready 00:04" in
            // English.
            case STARTING -> (english ? "Ready " : "准备 ") + secondsText(seconds(countdownTicks));
            case RUNNING -> secondsText(seconds(roundTicks));
            case PAUSED -> (english ? "Paused " : "暂停 ") + secondsText(seconds(roundTicks));
            case BETWEEN_ROUNDS -> (english ? "Next round: " : "下一回合：") + secondsText(seconds(betweenTicks));
            case MATCH_FINISHED -> (english ? "Settlement: " : "结算保留：") + secondsText(seconds(settlementTicks));
            case IDLE -> "--:--";
        };
    }

    public static String phaseKey() {
        return phase.key;
    }

    /**
     * Gives a colour name per phase for the HUD timer.
     */
    public static String timerColor() {
        return switch (phase) {
            case STARTING -> "yellow";
            // Red from 10 seconds down; a custom round with no timer keeps roundTicks at 0 and so
            // shows red throughout.
            case RUNNING -> seconds(roundTicks) <= 10 ? "red" : "white";
            case PAUSED -> "gray";
            case BETWEEN_ROUNDS -> "cyan";
            case MATCH_FINISHED -> "gold";
            case IDLE -> "muted";
        };
    }

    public static boolean running() {
        return phase == Phase.RUNNING;
    }

    /**
     * Outside RUNNING and PAUSED this is always false, whatever is left in the set.
     */
    public static boolean eliminatedInCurrentRound(String scoreboardName) {
        return eliminationTrackingActive() && eliminatedPlayers.contains(playerKey(scoreboardName));
    }

    /**
     * Outside RUNNING and PAUSED this is always true; inside them only the round snapshot counts.
     */
    public static boolean activeInCurrentRound(String scoreboardName) {
        return !eliminationTrackingActive() || roundParticipants.contains(playerKey(scoreboardName));
    }

    /**
     * Runs each STARTING tick: holds players, counts down and switches to RUNNING when the count
     * reaches zero.
     */
    private static void tickStarting(MinecraftServer server) {
        holdParticipantsAtSpawn(server);
        // Clamped at zero, so extra ticks after reaching zero cannot go negative.
        countdownTicks = Math.max(0, countdownTicks - 1);
        // Rounds up: 60 ticks left is 3 and 59 is still 3, so the title changes only at each
        // whole-second boundary.
        int second = seconds(countdownTicks);
        if (second != lastSecond) {
            lastSecond = second;
            title(server, "回合倒计时", Integer.toString(Math.max(0, second)), 0, 25, 0);
        }
        // On the tick the count reaches zero the effects are removed before the phase change and
        // before the start commands run.
        if (countdownTicks <= 0) {
            clearRoundCountdownEffects(server);
            phase = Phase.RUNNING;
            lastSecond = -1;
            executeRoundStartCommands(server, CasterHudConfig.get());
            title(server, "回合开始", "", 5, 30, 5);
        }
        // Checks at once on the first RUNNING tick, so a condition already met, such as an empty
        // team, ends the round without waiting a tick.
        if (phase == Phase.RUNNING) {
            checkRoundConditions(server);
        }
    }

    /**
     * Runs each RUNNING tick; the time score is written only when the whole second changes.
     */
    private static void tickRunning(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (usesRoundTimer(config)) {
            roundTicks = Math.max(0, roundTicks - 1);
            int second = seconds(roundTicks);
            if (second != lastSecond) {
                lastSecond = second;
                setTimeScore(server, second);
            }
            // Conditions are checked before the time-out, so a win reached on the last tick takes
            // precedence over finishing by time.
            checkRoundConditions(server);
            // The phase is checked again because checkRoundConditions may already have finished
            // the round.
            if (phase == Phase.RUNNING && roundTicks <= 0) {
                finishByTime(server);
            }
        } else {
            // No timer is in use, so the time score is held at 0 on every tick.
            setTimeScore(server, 0);
            checkRoundConditions(server);
        }
    }

    /**
     * Counts down the gap between rounds and starts the next round when it reaches zero.
     */
    private static void tickBetweenRounds(MinecraftServer server) {
        betweenTicks = Math.max(0, betweenTicks - 1);
        int second = seconds(betweenTicks);
        if (second != lastSecond) {
            lastSecond = second;
            setTimeScore(server, second);
        }
        // startRound may refuse if the config changed to an unstartable custom setup; the phase
        // then stays BETWEEN_ROUNDS and this retries each tick.
        if (betweenTicks <= 0) {
            startRound(server);
        }
    }

    /**
     * Counts down the settlement hold after a match ends.
     */
    private static void tickMatchFinished(MinecraftServer server) {
        settlementTicks = Math.max(0, settlementTicks - 1);
        int second = seconds(settlementTicks);
        if (second != lastSecond) {
            lastSecond = second;
            setTimeScore(server, second);
        }
        // When settlement ends, all match data is cleared and the phase returns to IDLE through
        // resetRound.
        if (settlementTicks <= 0) {
            clearMatchData(server);
        }
    }

    /**
     * Decides whether the running round has a winner; codes passed to finishRound are 1 for red, 2
     * for blue and 0 for a draw.
     */
    private static void checkRoundConditions(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (phase != Phase.RUNNING) {
            return;
        }
        switch (config.matchMode()) {
            case ELIMINATION -> {
                // Only online, active and not-eliminated team members count as alive.
                int oneAlive = aliveParticipants(server, config.redTeam());
                int twoAlive = aliveParticipants(server, config.blueTeam());
                // Both teams empty at once gives a draw rather than a win.
                if (oneAlive <= 0 && twoAlive <= 0) {
                    finishRound(server, 0);
                } else if (oneAlive <= 0) {
                    finishRound(server, 2);
                } else if (twoAlive <= 0) {
                    finishRound(server, 1);
                }
            }
            // Ends only when a team has reached the target and leads, or both have reached it;
            // otherwise the round continues.
            case SCORE -> {
                int winner = targetScoreWinner(server, config);
                if (winner >= 0) {
                    finishRound(server, winner);
                }
            }
            // The pool target is checked before triggers; a pool win returns here so the custom
            // rules are not evaluated as well.
            case CUSTOM -> {
                if (config.scorePoolEnabled()) {
                    int winner = targetScoreWinner(server, config);
                    if (winner >= 0) {
                        finishRound(server, winner);
                        return;
                    }
                }
                // Any single trigger that matches ends the round, and the custom rules then decide
                // the winner.
                if (customTriggerReached(server, config)) {
                    finishCustomRound(server);
                }
            }
        }
    }

    /**
     * Called when the round timer runs out while RUNNING.
     */
    private static void finishByTime(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // An elimination round that times out with both teams alive is a draw.
        if (config.matchMode() == CasterHudConfig.MatchMode.ELIMINATION) {
            finishRound(server, 0);
            return;
        }
        if (config.matchMode() == CasterHudConfig.MatchMode.CUSTOM) {
            if (config.scorePoolEnabled()) {
                finishByScoreComparison(server, config);
            } else {
                finishCustomRound(server);
            }
            return;
        }
        finishByScoreComparison(server, config);
    }

    /**
     * Higher score wins; equal scores, including both 0, give a draw.
     */
    private static void finishByScoreComparison(MinecraftServer server,
            CasterHudConfig.Snapshot config) {
        int one = scoreModeScore(server, config, 1);
        int two = scoreModeScore(server, config, 2);
        if (one > two) {
            finishRound(server, 1);
        } else if (two > one) {
            finishRound(server, 2);
        } else {
            finishRound(server, 0);
        }
    }

    /**
     * Applies the round result, then moves on to settlement, the between-round wait or IDLE; calls
     * outside the three active phases are ignored, so a second finish is a no-op.
     */
    private static void finishRound(MinecraftServer server, int winner) {
        if (phase != Phase.RUNNING && phase != Phase.STARTING && phase != Phase.PAUSED) {
            return;
        }
        // The phase leaves the active states at once, so a trigger from the round-end commands
        // below, such as a score-pool command, also finds the round finished.
        phase = Phase.IDLE;
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        countdownTicks = 0;
        roundTicks = 0;
        String subtitle = "";
        String title;
        // A draw gives each team drawPoints, clamped at 0; for example drawPoints 1 adds 1 to both
        // totals, which can end the match for both teams at once.
        if (winner == 0) {
            int drawPoints = Math.max(0, config.drawPoints());
            addMatchScore(server, config.redScoreHolder(), drawPoints);
            addMatchScore(server, config.blueScoreHolder(), drawPoints);
            title = english(config) ? "Round Draw" : "本回合平局";
            subtitle = english(config) ? "Both teams gain " + drawPoints + " point(s)" : "双方各加 " + drawPoints + " 分";
        } else {
            String teamName = winner == 1
                    ? displayName(config.redDisplayName(), config.redTeam())
                    : displayName(config.blueDisplayName(), config.blueTeam());
            // A winner always gets exactly one match point.
            String holder = winner == 1 ? config.redScoreHolder() : config.blueScoreHolder();
            addMatchScore(server, holder, 1);
            title = english(config) ? teamName + " wins the round" : teamName + " 获得回合胜利";
        }
        // Sound, spectator mode and round-end commands follow the score change, so commands run
        // with the updated match totals already written.
        playFirework(server);
        setParticipantsSpectator(server);
        executeRoundEndCommands(server, config);
        // Round scores are reset after the end commands, so those commands can still read the
        // finished round's scores.
        resetRoundScores(server, config);
        clearEliminatedPlayers();
        int redTotal = getMatchScore(server, config.redScoreHolder());
        int blueTotal = getMatchScore(server, config.blueScoreHolder());
        // Example: with matchWinRounds 3, totals of red 3 and blue 1 end the match, while red 2
        // and blue 2 do not.
        boolean matchOver = redTotal >= config.matchWinRounds() || blueTotal >= config.matchWinRounds();
        if (matchOver) {
            // When totals are equal the blue name is picked here, but the title below uses the
            // draw text in that case.
            String winnerName = redTotal > blueTotal
                    ? displayName(config.redDisplayName(), config.redTeam())
                    : displayName(config.blueDisplayName(), config.blueTeam());
            String matchTitle = redTotal == blueTotal
                    ? (english(config) ? "Match Draw" : "整局平局")
                    : (english(config) ? winnerName + " wins the match" : winnerName + " 获得整局胜利");
            title(server, matchTitle, Math.max(1, config.settlementSeconds())
                    + (english(config) ? "s before clearing match data" : " 秒后清空对局数据"), 5, 60, 10);
            // The round number is not advanced for a finished match; settlement lasts at least one
            // second.
            phase = Phase.MATCH_FINISHED;
            settlementTicks = Math.max(1, config.settlementSeconds()) * 20;
            lastSecond = -1;
            return;
        }
        title(server, title, subtitle, 5, 60, 10);
        // The round number counter only goes up when the match continues.
        advanceRoundNumber(server, config);
        // Without auto-next the phase stays IDLE and a new round waits for an explicit startRound.
        if (config.autoNextRound()) {
            phase = Phase.BETWEEN_ROUNDS;
            betweenTicks = Math.max(1, config.betweenRoundSeconds()) * 20;
            lastSecond = -1;
        } else {
            phase = Phase.IDLE;
            lastSecond = -1;
        }
    }

    private static int aggregateRoundScore(MinecraftServer server, CasterHudConfig.Snapshot config, String teamName) {
        return aggregateTeamScore(server, config, teamName, config.roundScoreObjective());
    }

    /**
     * With the pool on, the target is at least 1; without it, the round-win score from the config
     * is used as is.
     */
    private static int scoreModeTarget(CasterHudConfig.Snapshot config) {
        return config.scorePoolEnabled()
                ? Math.max(1, config.scorePoolTarget())
                : config.roundWinScore();
    }

    /**
     * Returns 1 or 2 for a winner, 0 for a draw and -1 for no result yet. Example with target 10:
     * 12 to 8 gives 1, 12 to 12 gives 0, 9 to 9 gives -1.
     */
    private static int targetScoreWinner(MinecraftServer server, CasterHudConfig.Snapshot config) {
        int target = scoreModeTarget(config);
        int one = scoreModeScore(server, config, 1);
        int two = scoreModeScore(server, config, 2);
        // A leader at or over the target wins even if the other team has also reached it.
        if (one >= target && one > two) {
            return 1;
        }
        if (two >= target && two > one) {
            return 2;
        }
        // Only reachable when neither leads, so this is a tie at or above the target.
        if (one >= target && two >= target) {
            return 0;
        }
        return -1;
    }

    /**
     * Team index 1 reads red and any other index reads blue; the pool holder is used when the pool
     * is on, otherwise the team's summed round score.
     */
    private static int scoreModeScore(MinecraftServer server,
            CasterHudConfig.Snapshot config,
            int teamIndex) {
        if (config.scorePoolEnabled()) {
            String holder = teamIndex == 1 ? config.redScoreHolder() : config.blueScoreHolder();
            return score(server, config.scorePoolObjective(), holder);
        }
        return aggregateRoundScore(server, config, teamIndex == 1 ? config.redTeam() : config.blueTeam());
    }

    /**
     * Sums one objective across the scoreboard entries of a team; a missing objective or team
     * gives 0.
     */
    private static int aggregateTeamScore(MinecraftServer server,
            CasterHudConfig.Snapshot config,
            String teamName,
            String objectiveName) {
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null) {
            return 0;
        }
        int sum = 0;
        for (String name : teamPlayerNames(scoreboard, teamName)) {
            // Members with no score in the objective are skipped rather than read as a new zero
            // score.
            if (scoreboard.m_83461_(name, objective)) {
                sum += scoreboard.m_83471_(name, objective).m_83400_();
            }
        }
        return sum;
    }

    /**
     * Non-custom modes and custom mode with the score pool can always start; otherwise there must
     * be a way to end the round and at least one rule to pick the winner.
     */
    private static boolean canStartRound(CasterHudConfig.Snapshot config) {
        if (config.matchMode() != CasterHudConfig.MatchMode.CUSTOM) {
            return true;
        }
        if (config.scorePoolEnabled()) {
            return true;
        }
        // Example: time settlement on but no rules returns false, because nothing could decide the
        // winner.
        boolean hasTrigger = config.customTimeSettlement() || !config.customTriggers().isEmpty();
        return hasTrigger && !config.customRules().isEmpty();
    }

    /**
     * True for elimination and score modes, and for custom mode only with time settlement enabled.
     */
    private static boolean usesRoundTimer(CasterHudConfig.Snapshot config) {
        return config.matchMode() != CasterHudConfig.MatchMode.CUSTOM || config.customTimeSettlement();
    }

    /**
     * Checks triggers in config order and returns on the first that matches.
     */
    private static boolean customTriggerReached(MinecraftServer server, CasterHudConfig.Snapshot config) {
        if (config.matchMode() != CasterHudConfig.MatchMode.CUSTOM) {
            return false;
        }
        for (CasterHudConfig.CustomTrigger trigger : config.customTriggers()) {
            // The holder may be a team alias that maps to a score holder; a missing objective or
            // score reads as 0.
            int current = score(server, trigger.objective(), resolveHolder(config, trigger.holder()));
            if (trigger.op().test(current, trigger.value())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no rules but an active pool the result comes from comparing pool scores; otherwise the
     * rules decide.
     */
    private static void finishCustomRound(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // This path is taken when the pool is on and no rules exist, which canStartRound allows.
        if (config.customRules().isEmpty() && config.scorePoolEnabled()) {
            finishByScoreComparison(server, config);
            return;
        }
        finishRound(server, evaluateCustomWinner(server, config));
    }

    /**
     * Rules are checked from highest priority down, and evaluation stops after the first priority
     * group that produced a winner.
     */
    private static int evaluateCustomWinner(MinecraftServer server, CasterHudConfig.Snapshot config) {
        List<CasterHudConfig.CustomRule> rules = new ArrayList<>(config.customRules());
        // Stable sort in descending priority, so rules with equal priority keep their config
        // order.
        rules.sort(Comparator.<CasterHudConfig.CustomRule>comparingInt(CasterHudConfig.CustomRule::priority).reversed());
        int activePriority = Integer.MIN_VALUE;
        Set<Integer> winners = new LinkedHashSet<>();
        for (CasterHudConfig.CustomRule rule : rules) {
            // The stop test runs at the start of the next rule. Example: priorities 5, 5, 3 where
            // a 5 matches red gives red, and 3 is never checked; if neither 5 matches, the 3 rule
            // decides.
            if (rule.priority() != activePriority && activePriority != Integer.MIN_VALUE && !winners.isEmpty()) {
                break;
            }
            activePriority = rule.priority();
            if (customRuleMatches(server, config, rule)) {
                int winner = resolveWinner(config, rule);
                if (winner == 1 || winner == 2) {
                    winners.add(winner);
                }
            }
        }
        // Two different winners from the same group give a draw, as does no match at all.
        if (!winners.isEmpty()) {
            return winners.size() == 1 ? winners.iterator().next() : 0;
        }
        return 0;
    }

    /**
     * The left side is always the rule team's total in the rule's objective; the right side is
     * either another team's total or a fixed number.
     */
    private static boolean customRuleMatches(MinecraftServer server,
            CasterHudConfig.Snapshot config,
            CasterHudConfig.CustomRule rule) {
        int left = aggregateTeamScore(server, config, resolveTeam(config, rule.team()), rule.objective());
        int right;
        if (rule.type() == CasterHudConfig.CustomRuleType.TEAM_COMPARE) {
            String targetTeam = rule.target();
            String targetObjective = rule.objective();
            // A target such as "blue@kills" compares against blue's total in kills; without '@',
            // or with nothing after it, the rule's own objective is used.
            int split = rule.target() == null ? -1 : rule.target().indexOf('@');
            if (split >= 0) {
                targetTeam = rule.target().substring(0, split).trim();
                String parsedObjective = rule.target().substring(split + 1).trim();
                if (!parsedObjective.isBlank()) {
                    targetObjective = parsedObjective;
                }
            }
            right = aggregateTeamScore(server, config, resolveTeam(config, targetTeam), targetObjective);
        } else {
            // The fixed value falls back to 0 when the target is null or not an integer, as
            // parseInteger catches the exception.
            right = parseInteger(rule.target(), 0);
        }
        return rule.op().test(left, right);
    }

    /**
     * Maps team aliases to configured team names; a blank or null value defaults to the red team,
     * and any other name passes through trimmed.
     */
    private static String resolveTeam(CasterHudConfig.Snapshot config, String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("red") || normalized.equals("team1") || normalized.equals("队伍1") || normalized.equals(config.redTeam().toLowerCase(Locale.ROOT))) {
            return config.redTeam();
        }
        if (normalized.equals("blue") || normalized.equals("team2") || normalized.equals("队伍2") || normalized.equals(config.blueTeam().toLowerCase(Locale.ROOT))) {
            return config.blueTeam();
        }
        // An unknown name is kept, so aggregateTeamScore then reads whatever scoreboard team has
        // that name, or 0.
        return value == null || value.isBlank() ? config.redTeam() : value.trim();
    }

    /**
     * Maps red/blue aliases to score holders; any other text is used as a literal holder name, and
     * null becomes empty.
     */
    private static String resolveHolder(CasterHudConfig.Snapshot config, String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("red") || normalized.equals("team1") || normalized.equals("队伍1")) {
            return config.redScoreHolder();
        }
        if (normalized.equals("blue") || normalized.equals("team2") || normalized.equals("队伍2")) {
            return config.blueScoreHolder();
        }
        return value == null ? "" : value.trim();
    }

    /**
     * Uses the rule's winner field, or the rule team when it is blank; a value naming neither team
     * gives 0.
     */
    private static int resolveWinner(CasterHudConfig.Snapshot config, CasterHudConfig.CustomRule rule) {
        String winner = rule.winner() == null || rule.winner().isBlank() ? rule.team() : rule.winner();
        String normalized = winner.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("red") || normalized.equals("team1") || normalized.equals("队伍1") || normalized.equals(config.redTeam().toLowerCase(Locale.ROOT))) {
            return 1;
        }
        if (normalized.equals("blue") || normalized.equals("team2") || normalized.equals("队伍2") || normalized.equals(config.blueTeam().toLowerCase(Locale.ROOT))) {
            return 2;
        }
        return 0;
    }

    /**
     * Adds pool points for kills made by a player in a configured team, following each enabled
     * rule in order.
     */
    private static void applyScorePoolDeathRules(LivingEntity victim,
            Entity killer,
            CasterHudConfig.Snapshot config) {
        if (!(killer instanceof ServerPlayer attacker)) {
            return;
        }
        if (config.scorePoolRules().isEmpty()) {
            return;
        }
        String attackerTeam = playerTeamKey(attacker, config);
        if (attackerTeam.isBlank()) {
            return;
        }
        // Holds the victim's registry id, such as a namespaced entity type, for matching
        // entity_kill conditions; it stays empty when the type has no key.
        String entityId = "";
        if (ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_()) != null) {
            entityId = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_()).toString();
        }
        for (CasterHudConfig.ScorePoolRule rule : config.scorePoolRules()) {
            if (!rule.enabled()) {
                continue;
            }
            String event = rule.event().trim().toLowerCase(Locale.ROOT);
            // player_kill only scores for killing a player on a different team; a kill of a
            // teammate or of oneself adds nothing.
            if (event.equals("player_kill")) {
                if (victim instanceof ServerPlayer target
                        && target != attacker
                        && !sameTeam(attacker, target)) {
                    addScorePool(attacker.f_8924_, config, targetTeam(config, rule.target(), attackerTeam), rule.amount());
                }
            } else if (event.equals("entity_kill")) {
                String condition = rule.condition() == null ? "" : rule.condition().trim();
                if (condition.isBlank() || condition.equals("*") || condition.equalsIgnoreCase(entityId)) {
                    addScorePool(attacker.f_8924_, config, targetTeam(config, rule.target(), attackerTeam), rule.amount());
                }
            }
        }
    }

    /**
     * Adds a signed amount to one team's pool holder, creating the pool objective on demand.
     */
    private static void addScorePool(MinecraftServer server,
            CasterHudConfig.Snapshot config,
            String teamKey,
            int amount) {
        // A change of zero, a blank team key (a rule target naming no team), or any change while
        // the pool is disabled, does nothing. Even then, callers still run a condition check.
        if (!config.scorePoolEnabled() || amount == 0 || teamKey.isBlank()) {
            return;
        }
        ensureScorePoolObjective(server, config);
        // Any team key other than "blue" goes to the red holder.
        String holder = teamKey.equals("blue") ? config.blueScoreHolder() : config.redScoreHolder();
        addScore(server.m_129896_(), holder, config.scorePoolObjective(), amount);
    }

    /**
     * Unlike addScorePool, a blank team key is not rejected here, so it writes to the red holder;
     * callers in this class pass only red or blue.
     */
    private static void setScorePool(MinecraftServer server,
            CasterHudConfig.Snapshot config,
            String teamKey,
            int value) {
        if (!config.scorePoolEnabled()) {
            return;
        }
        ensureScorePoolObjective(server, config);
        String holder = teamKey.equals("blue") ? config.blueScoreHolder() : config.redScoreHolder();
        setScore(server, config.scorePoolObjective(), holder, value);
    }

    /**
     * Creates the pool objective when the pool is on and it does not exist yet, with the
     * configured label and integer display.
     */
    private static void ensureScorePoolObjective(MinecraftServer server, CasterHudConfig.Snapshot config) {
        if (!config.scorePoolEnabled() || config.scorePoolObjective().isBlank()) {
            return;
        }
        Scoreboard scoreboard = server.m_129896_();
        if (scoreboard.m_83477_(config.scorePoolObjective()) == null) {
            scoreboard.m_83436_(
                    config.scorePoolObjective(),
                    ObjectiveCriteria.f_83588_,
                    Component.m_237113_(config.scorePoolLabel()),
                    ObjectiveCriteria.RenderType.INTEGER
            );
        }
    }

    /**
     * Rule targets of blank, player_team, killer_team or submitter_team resolve to the acting
     * player's team; others go through team-alias mapping and may yield an empty key.
     */
    private static String targetTeam(CasterHudConfig.Snapshot config, String configured, String playerTeam) {
        String normalized = configured == null ? "" : configured.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank() || normalized.equals("player_team") || normalized.equals("killer_team") || normalized.equals("submitter_team")) {
            return playerTeam;
        }
        return normalizeTeamKey(config, configured);
    }

    /**
     * Returns "red", "blue" or empty for a player with no team or a team outside the two
     * configured ones.
     */
    private static String playerTeamKey(ServerPlayer player, CasterHudConfig.Snapshot config) {
        PlayerTeam team = player.f_8924_.m_129896_().m_83500_(player.m_6302_());
        if (team == null) {
            return "";
        }
        return normalizeTeamKey(config, team.m_5758_());
    }

    /**
     * Case-insensitive: "RED", "Team1" and the configured red name all give "red"; unmatched or
     * null input gives "".
     */
    private static String normalizeTeamKey(CasterHudConfig.Snapshot config, String team) {
        String normalized = team == null ? "" : team.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("red") || normalized.equals("team1") || normalized.equals("队伍1") || normalized.equals(config.redTeam().toLowerCase(Locale.ROOT))) {
            return "red";
        }
        if (normalized.equals("blue") || normalized.equals("team2") || normalized.equals("队伍2") || normalized.equals(config.blueTeam().toLowerCase(Locale.ROOT))) {
            return "blue";
        }
        return "";
    }

    /**
     * Catches RuntimeException, so null input as well as non-numeric text returns the fallback.
     */
    private static int parseInteger(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    private static void executeRoundStartCommands(MinecraftServer server, CasterHudConfig.Snapshot config) {
        if (!config.roundStartCommandsEnabled() || config.roundStartCommands().isBlank()) {
            return;
        }
        executeConfiguredCommands(server, config.roundStartCommands());
    }

    private static void executeRoundEndCommands(MinecraftServer server, CasterHudConfig.Snapshot config) {
        if (!config.roundEndCommandsEnabled() || config.roundEndCommands().isBlank()) {
            return;
        }
        executeConfiguredCommands(server, config.roundEndCommands());
    }

    private static void executeConfiguredCommands(MinecraftServer server, String commands) {
        for (String raw : commands.split(";")) {
            String command = raw.trim();
            if (command.isEmpty()) {
                continue;
            }
            // A leading slash is stripped, so commands can be written as typed in chat.
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            // Commands run one after another on the calling thread, in the order written.
            server.m_129892_().m_230957_(server.m_129893_().m_81325_(4).m_81324_(), command);
        }
    }

    /**
     * Adds to a holder's match score; nothing happens when the match objective is missing.
     */
    private static void addMatchScore(MinecraftServer server, String holder, int amount) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(config.matchScoreObjective());
        if (objective != null) {
            scoreboard.m_83471_(holder, objective).m_83393_(amount);
        }
    }

    private static int getMatchScore(MinecraftServer server, String holder) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        return score(server, config.matchScoreObjective(), holder);
    }

    /**
     * Reads a score without creating it: a missing objective or holder reads as 0.
     */
    private static int score(MinecraftServer server, String objectiveName, String holder) {
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null || !scoreboard.m_83461_(holder, objective)) {
            return 0;
        }
        return scoreboard.m_83471_(holder, objective).m_83400_();
    }

    /**
     * Writes a score only when the objective already exists; blank or null names are ignored, so
     * unconfigured holders are skipped.
     */
    private static void setScore(MinecraftServer server, String objectiveName, String holder, int value) {
        if (objectiveName == null || objectiveName.isBlank() || holder == null || holder.isBlank()) {
            return;
        }
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective != null) {
            scoreboard.m_83471_(holder, objective).m_83402_(value);
        }
    }

    private static void applyEliminationStats(ServerPlayer victim, Entity killer, CasterHudConfig.Snapshot config) {
        Scoreboard scoreboard = victim.f_8924_.m_129896_();
        Set<String> deathObjectives = deathObjectives(config);
        Set<String> killObjectives = killObjectives(config);
        for (String objective : deathObjectives) {
            addScore(scoreboard, victim.m_6302_(), objective, 1);
        }
        if (killer instanceof ServerPlayer attacker && attacker != victim && !sameTeam(attacker, victim)) {
            for (String objective : killObjectives) {
                addScore(scoreboard, attacker.m_6302_(), objective, 1);
            }
        }
    }

    private static Set<String> deathObjectives(CasterHudConfig.Snapshot config) {
        Set<String> objectives = new LinkedHashSet<>();
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            String criteria = column.criteria() == null ? "" : column.criteria().toLowerCase(Locale.ROOT);
            if (criteria.equals("deathcount")) {
                objectives.add(column.objective());
            }
        }
        return objectives;
    }

    /**
     * Collects objectives of score columns whose criteria, compared case-insensitively, is
     * playerkillcount or totalkillcount; duplicates collapse in the set.
     */
    private static Set<String> killObjectives(CasterHudConfig.Snapshot config) {
        Set<String> objectives = new LinkedHashSet<>();
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            String criteria = column.criteria() == null ? "" : column.criteria().toLowerCase(Locale.ROOT);
            if (criteria.equals("playerkillcount") || criteria.equals("totalkillcount")) {
                objectives.add(column.objective());
            }
        }
        return objectives;
    }

    /**
     * Queues a one-point decrease on each kill column for the killer, with one tick of delay;
     * nothing is queued when no kill columns are configured.
     */
    private static void queueTeamKillCorrection(ServerPlayer attacker, CasterHudConfig.Snapshot config) {
        Set<String> objectives = killObjectives(config);
        if (!objectives.isEmpty()) {
            pendingScoreCorrections.add(new ScoreCorrection(attacker.m_6302_(), new ArrayList<>(objectives), 1));
        }
    }

    /**
     * Ages queued corrections and applies those that are due, keeping the rest for later ticks.
     */
    private static void applyPendingScoreCorrections(MinecraftServer server) {
        if (pendingScoreCorrections.isEmpty()) {
            return;
        }
        Scoreboard scoreboard = server.m_129896_();
        List<ScoreCorrection> remaining = new ArrayList<>();
        for (ScoreCorrection correction : pendingScoreCorrections) {
            // A correction queued with 1 is kept once with 0 and applied on the next call, which
            // is the second tick after queuing.
            if (correction.ticksLeft() > 0) {
                remaining.add(new ScoreCorrection(correction.holder(), correction.objectives(), correction.ticksLeft() - 1));
                continue;
            }
            for (String objectiveName : correction.objectives()) {
                Objective objective = scoreboard.m_83477_(objectiveName);
                if (objective != null && scoreboard.m_83461_(correction.holder(), objective)) {
                    int score = scoreboard.m_83471_(correction.holder(), objective).m_83400_();
                    // Scores are lowered only while above 0, so a correction never pushes a kill
                    // count negative, and an absent score is left absent.
                    if (score > 0) {
                        scoreboard.m_83471_(correction.holder(), objective).m_83402_(score - 1);
                    }
                }
            }
        }
        pendingScoreCorrections.clear();
        pendingScoreCorrections.addAll(remaining);
    }

    /**
     * Unlike setScore, this does not check for blank names; a missing objective is still a no-op.
     */
    private static void addScore(Scoreboard scoreboard, String holder, String objectiveName, int amount) {
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective != null) {
            scoreboard.m_83471_(holder, objective).m_83393_(amount);
        }
    }

    private static void setTimeScore(MinecraftServer server, int seconds) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        setScore(server, config.timeObjective(), config.timeHolder(), seconds);
    }

    /**
     * Sets the round number to 1 when it is missing or 0 or below, so the first round of a fresh
     * match shows 1.
     */
    private static void ensureRoundNumber(MinecraftServer server, CasterHudConfig.Snapshot config) {
        if (score(server, config.mainObjective(), config.mainHolder()) <= 0) {
            setScore(server, config.mainObjective(), config.mainHolder(), 1);
        }
    }

    /**
     * Adds 1 to the round number; a missing objective is a no-op.
     */
    private static void advanceRoundNumber(MinecraftServer server, CasterHudConfig.Snapshot config) {
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(config.mainObjective());
        if (objective != null) {
            scoreboard.m_83471_(config.mainHolder(), objective).m_83393_(1);
        }
    }

    /**
     * Zeroes the round objective, the pool when it resets each round, and every score column, for
     * all team members and both team holders.
     */
    private static void resetRoundScores(MinecraftServer server, CasterHudConfig.Snapshot config) {
        Set<String> objectives = new LinkedHashSet<>();
        addObjectiveName(objectives, config.roundScoreObjective());
        if (config.scorePoolEnabled() && config.scorePoolResetEachRound()) {
            addObjectiveName(objectives, config.scorePoolObjective());
        }
        for (CasterHudConfig.ScoreColumn column : config.scoreColumns()) {
            addObjectiveName(objectives, column.objective());
        }
        // Match totals, round number, time and health objectives are protected even if a score
        // column points at them.
        objectives.removeIf(name -> name.equalsIgnoreCase(config.matchScoreObjective())
                || name.equalsIgnoreCase(config.mainObjective())
                || name.equalsIgnoreCase(config.timeObjective())
                || name.equalsIgnoreCase(config.healthObjective()));
        // Holders come from team entries, not online players, so offline members are reset too.
        List<String> holders = new ArrayList<>();
        holders.addAll(teamPlayerNames(server.m_129896_(), config.redTeam()));
        holders.addAll(teamPlayerNames(server.m_129896_(), config.blueTeam()));
        holders.add(config.redScoreHolder());
        holders.add(config.blueScoreHolder());
        for (String objective : objectives) {
            for (String holder : holders) {
                setScore(server, objective, holder, 0);
            }
        }
    }

    /**
     * Names are trimmed before adding, and the set drops duplicates such as a column that reuses
     * the round objective.
     */
    private static void addObjectiveName(Set<String> names, String objective) {
        if (objective != null && !objective.isBlank()) {
            names.add(objective.trim());
        }
    }

    /**
     * Counts online members who are still in play; offline members count as dead.
     */
    private static int aliveParticipants(MinecraftServer server, String teamName) {
        int alive = 0;
        for (String name : teamPlayerNames(server.m_129896_(), teamName)) {
            ServerPlayer player = server.m_6846_().m_11255_(name);
            if (player != null && aliveForElimination(player)) {
                alive++;
            }
        }
        return alive;
    }

    /**
     * A player must be in the round snapshot, not marked eliminated, not a spectator, and alive
     * with health above 0.
     */
    private static boolean aliveForElimination(ServerPlayer player) {
        return activeInCurrentRound(player.m_6302_())
                && !eliminatedInCurrentRound(player.m_6302_())
                && !player.m_5833_()
                && player.m_6084_()
                && player.m_21223_() > 0.0F;
    }

    /**
     * A participant is anyone whose scoreboard team matches a configured team name, ignoring case.
     */
    private static boolean isParticipant(ServerPlayer player, CasterHudConfig.Snapshot config) {
        Scoreboard scoreboard = player.f_8924_.m_129896_();
        PlayerTeam team = scoreboard.m_83500_(player.m_6302_());
        return team != null && (team.m_5758_().equalsIgnoreCase(config.redTeam())
                || team.m_5758_().equalsIgnoreCase(config.blueTeam()));
    }

    /**
     * Teams are compared by name, case-insensitively; a player without a team is never on the same
     * team as anyone.
     */
    private static boolean sameTeam(ServerPlayer first, ServerPlayer second) {
        Scoreboard scoreboard = first.f_8924_.m_129896_();
        PlayerTeam firstTeam = scoreboard.m_83500_(first.m_6302_());
        PlayerTeam secondTeam = scoreboard.m_83500_(second.m_6302_());
        return firstTeam != null && secondTeam != null
                && firstTeam.m_5758_().equalsIgnoreCase(secondTeam.m_5758_());
    }

    /**
     * Called every paused tick; the 40-tick effects are refreshed each time, so they last while
     * paused and run out within two seconds after resuming.
     */
    private static void freezeParticipants(MinecraftServer server) {
        for (ServerPlayer player : participants(server)) {
            applyPreRoundControlEffects(player, 40);
            player.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Called every starting tick to hold players in place during the countdown.
     */
    private static void holdParticipantsAtSpawn(MinecraftServer server) {
        for (ServerPlayer player : participants(server)) {
            player.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Sets survival mode and raises each player's health value to at least 1 before the countdown.
     */
    private static void restoreParticipantsForRoundStart(MinecraftServer server) {
        for (ServerPlayer player : participants(server)) {
            player.m_143403_(GameType.SURVIVAL);
            player.m_21153_(Math.max(1.0F, player.m_21233_()));
            player.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Clears the control effects before switching to spectator, so nothing from the countdown or
     * pause carries into the next round.
     */
    private static void setParticipantsSpectator(MinecraftServer server) {
        for (ServerPlayer player : participants(server)) {
            player.m_20256_(Vec3.f_82478_);
            clearRoundControlEffects(player);
            player.m_143403_(GameType.SPECTATOR);
        }
    }

    /**
     * Duration is at least one tick; the protection effect is applied at amplifier 4 for the same
     * span.
     */
    private static void applyRoundCountdownEffects(MinecraftServer server, int ticks) {
        int duration = Math.max(1, ticks);
        for (ServerPlayer player : participants(server)) {
            applyPreRoundControlEffects(player, duration);
            applySpawnProtection(player, duration);
        }
    }

    /**
     * Removes the control effects from every online participant when the countdown ends.
     */
    private static void clearRoundCountdownEffects(MinecraftServer server) {
        for (ServerPlayer player : participants(server)) {
            clearRoundControlEffects(player);
        }
    }

    private static void clearRoundControlEffects(ServerPlayer player) {
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19603_);
        player.m_21195_(MobEffects.f_19606_);
    }

    /**
     * Both control effects are applied at amplifier 255 with the ambient, visible and icon flags
     * off.
     */
    private static void applyPreRoundControlEffects(ServerPlayer player, int ticks) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 255, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 255, false, false, false));
    }

    /**
     * Applies the protection effect at amplifier 4 with the same three flags off.
     */
    private static void applySpawnProtection(ServerPlayer player, int ticks) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 4, false, false, false));
    }

    /**
     * 200 ticks is 10 seconds of control and protection after a respawn.
     */
    private static void applyRespawnProtection(ServerPlayer player) {
        applyPreRoundControlEffects(player, 200);
        applySpawnProtection(player, 200);
    }

    /**
     * Each team is teleported only when its own teleport switch is on.
     */
    private static void teleportParticipants(MinecraftServer server, CasterHudConfig.Snapshot config) {
        if (config.redTeleportEnabled()) {
            teleportTeam(server, config.redTeam(), config.redSpawn());
        }
        if (config.blueTeleportEnabled()) {
            teleportTeam(server, config.blueTeam(), config.blueSpawn());
        }
    }

    /**
     * An unparsable or blank spawn skips the team; online members are moved one by one.
     */
    private static void teleportTeam(MinecraftServer server, String teamName, String raw) {
        SpawnPoint spawn = SpawnPoint.parse(raw);
        if (spawn == null) {
            return;
        }
        for (ServerPlayer player : teamPlayers(server, teamName)) {
            // Each player is teleported within the level they are already in; the spawn holds no
            // dimension.
            ServerLevel level = player.m_284548_();
            player.m_8999_(level, spawn.x, spawn.y, spawn.z, spawn.yaw, spawn.pitch);
        }
    }

    /**
     * Uses the spawn of the player's own team, if teleport is enabled for it; with no match the
     * raw value stays null and parse returns null.
     */
    private static void teleportPlayerToTeamSpawn(ServerPlayer player, CasterHudConfig.Snapshot config) {
        Scoreboard scoreboard = player.f_8924_.m_129896_();
        PlayerTeam team = scoreboard.m_83500_(player.m_6302_());
        if (team == null) {
            return;
        }
        String raw = null;
        if (team.m_5758_().equalsIgnoreCase(config.redTeam()) && config.redTeleportEnabled()) {
            raw = config.redSpawn();
        } else if (team.m_5758_().equalsIgnoreCase(config.blueTeam()) && config.blueTeleportEnabled()) {
            raw = config.blueSpawn();
        }
        SpawnPoint spawn = SpawnPoint.parse(raw);
        if (spawn != null) {
            ServerLevel level = player.m_284548_();
            player.m_8999_(level, spawn.x, spawn.y, spawn.z, spawn.yaw, spawn.pitch);
        }
    }

    /**
     * Sets chat colour, friendly fire and visibility to HIDE_FOR_OTHER_TEAMS; a team that does not
     * exist is left alone.
     */
    private static void applyTeamOptions(Scoreboard scoreboard, String teamName, int color, boolean friendlyFire) {
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (team == null) {
            return;
        }
        team.m_83351_(closestChatColor(color));
        team.m_83355_(friendlyFire);
        team.m_83346_(Team.Visibility.HIDE_FOR_OTHER_TEAMS);
    }

    /**
     * Picks the chat colour with the smallest squared RGB distance to the configured colour; the
     * alpha byte is ignored.
     */
    private static ChatFormatting closestChatColor(int argb) {
        // Example: 0xFF3366 splits into red 255, green 51 and blue 102.
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        ChatFormatting best = ChatFormatting.WHITE;
        int bestDistance = Integer.MAX_VALUE;
        for (ChatFormatting formatting : ChatFormatting.values()) {
            // Entries that fail the first check or have no colour value are skipped, so
            // formatting-only codes are never picked.
            if (!formatting.m_126664_() || formatting.m_126665_() == null) {
                continue;
            }
            int value = formatting.m_126665_();
            int dr = red - ((value >> 16) & 0xFF);
            int dg = green - ((value >> 8) & 0xFF);
            int db = blue - (value & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            // Strict less-than keeps the earlier entry on ties; WHITE is returned only if no entry
            // qualifies.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = formatting;
            }
        }
        return best;
    }

    /**
     * Online members of red followed by blue; offline team entries are left out.
     */
    private static List<ServerPlayer> participants(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        List<ServerPlayer> players = new ArrayList<>();
        players.addAll(teamPlayers(server, config.redTeam()));
        players.addAll(teamPlayers(server, config.blueTeam()));
        return players;
    }

    /**
     * Resolves each team entry to an online player by name; names that are not online are skipped.
     */
    private static List<ServerPlayer> teamPlayers(MinecraftServer server, String teamName) {
        List<ServerPlayer> players = new ArrayList<>();
        for (String name : teamPlayerNames(server.m_129896_(), teamName)) {
            ServerPlayer player = server.m_6846_().m_11255_(name);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Returns a copy of the team's entries, so callers can loop while the team changes; a missing
     * team gives an empty list.
     */
    private static List<String> teamPlayerNames(Scoreboard scoreboard, String teamName) {
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (team == null) {
            return List.of();
        }
        return new ArrayList<>(team.m_6809_());
    }

    /**
     * Names are stored through playerKey so lookups ignore case and surrounding spaces.
     */
    private static void markEliminated(ServerPlayer player) {
        eliminatedPlayers.add(playerKey(player.m_6302_()));
    }

    /**
     * Replaces the snapshot with the currently online members of both teams.
     */
    private static void snapshotRoundParticipants(MinecraftServer server) {
        roundParticipants.clear();
        for (ServerPlayer player : participants(server)) {
            roundParticipants.add(playerKey(player.m_6302_()));
        }
    }

    private static void clearEliminatedPlayers() {
        eliminatedPlayers.clear();
    }

    /**
     * Elimination data is only read while a round is running or paused.
     */
    private static boolean eliminationTrackingActive() {
        return phase == Phase.RUNNING || phase == Phase.PAUSED;
    }

    /**
     * Lowercases with the root locale and trims; null becomes an empty key.
     */
    private static String playerKey(String scoreboardName) {
        return scoreboardName == null ? "" : scoreboardName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Sends each online player their own view of the match state.
     */
    private static void broadcastState(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            CasterHudNetwork.sendTo(player, MatchStateBuilder.forViewer(server, player));
        }
    }

    /**
     * Sends the same title and subtitle to every online player, timings first, then title, then
     * subtitle; fade values are in ticks.
     */
    private static void title(MinecraftServer server, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Component titleText = Component.m_237113_(title);
        Component subtitleText = Component.m_237113_(subtitle);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(titleText));
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitleText));
        }
    }

    /**
     * Plays the sound at each online player's position at full volume and normal pitch.
     */
    private static void playFirework(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11928_, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Any language code starting with "en", such as "en_us", selects English text; any other value
     * gives the Chinese text.
     */
    private static boolean english(CasterHudConfig.Snapshot config) {
        return config.language().toLowerCase(Locale.ROOT).startsWith("en");
    }

    /**
     * Falls back to the team name when no display name is configured.
     */
    private static String displayName(String configured, String fallback) {
        return configured == null || configured.isBlank() ? fallback : configured;
    }

    /**
     * Whole seconds rounded up: 0 gives 0, 1 to 20 give 1, and 21 gives 2; negative tick counts
     * clamp to 0.
     */
    private static int seconds(int ticks) {
        return Math.max(0, (ticks + 19) / 20);
    }

    /**
     * Minutes and seconds, zero-padded: 125 becomes "02:05" and a negative value becomes "00:00".
     */
    private static String secondsText(int seconds) {
        int safe = Math.max(0, seconds);
        return String.format(Locale.ROOT, "%02d:%02d", safe / 60, safe % 60);
    }

    /**
     * A pending one-point decrease for one holder across several objectives, with ticks still to
     * wait.
     */
    private record ScoreCorrection(String holder, List<String> objectives, int ticksLeft) {
    }

    /**
     * Spawn coordinates with optional yaw and pitch, parsed from config text.
     */
    private record SpawnPoint(double x, double y, double z, float yaw, float pitch) {
        private static SpawnPoint parse(String raw) {
            if (raw == null || raw.isBlank()) {
                return null;
            }
            List<String> parts = new ArrayList<>();
            // Commas count as spaces and non-numeric tokens are dropped, so "x 10, y 64, z -5"
            // becomes 10, 64, -5.
            for (String token : raw.replace(',', ' ').trim().split("\\s+")) {
                if (isFiniteNumber(token)) {
                    parts.add(token);
                }
            }
            // Fewer than three numbers gives null, which callers read as no teleport.
            if (parts.size() < 3) {
                return null;
            }
            try {
                double x = Double.parseDouble(parts.get(0));
                double y = Double.parseDouble(parts.get(1));
                double z = Double.parseDouble(parts.get(2));
                // Yaw and pitch default to 0; a fourth number is yaw and a fifth is pitch, so "10
                // 64 -5 90" faces yaw 90 with pitch 0.
                float yaw = parts.size() > 3 ? Float.parseFloat(parts.get(3)) : 0.0F;
                float pitch = parts.size() > 4 ? Float.parseFloat(parts.get(4)) : 0.0F;
                return new SpawnPoint(x, y, z, yaw, pitch);
            } catch (NumberFormatException exception) {
                return null;
            }
        }

        /**
         * Accepts only tokens that parse to a finite double, so "NaN" and "Infinity" are skipped.
         */
        private static boolean isFiniteNumber(String token) {
            try {
                return Double.isFinite(Double.parseDouble(token));
            } catch (NumberFormatException exception) {
                return false;
            }
        }
    }
}
