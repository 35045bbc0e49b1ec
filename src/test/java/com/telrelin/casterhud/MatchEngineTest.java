/*
 * Checks the match controller as server ticks and console commands drive it through ELIMINATION,
 * SCORE, TIMED and CUSTOM modes. Each test passes config pairs to start, which starts a fresh
 * server with Alice and Bob on red and Carol and Dan on blue, adds the match_score, round,
 * match_time and kills objectives, and returns Alice. The @AfterEach stops that server. The phases
 * seen are idle, starting, running, between_rounds and match_finished. Tick counts assume 20 ticks
 * per second: with countdownSeconds 1, starting turns into running after 20 ticks.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.server.CasterHudMatchController;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4: the match engine on server ticks, and how each mode ends a round and a match. */
class MatchEngineTest {
    private MinecraftServer server;

    @BeforeAll
    static void clean() throws Exception {
        TestHost.clearConfigFolder();
    }

    @AfterEach
    void stop() {
        TestHost.stopServer(this.server);
    }

    /**
     * The config is written before the server starts, so the controller runs with these values
     * from the first tick.
     */
    private ServerPlayer start(String... config) throws Exception {
        TestHost.useConfig(config);
        this.server = TestHost.startServer("red:Alice", "red:Bob", "blue:Carol", "blue:Dan");
        TestHost.addObjective(this.server, "match_score", "dummy");
        TestHost.addObjective(this.server, "round", "dummy");
        TestHost.addObjective(this.server, "match_time", "dummy");
        // kills uses the playerKillCount criterion. The SCORE, TIMED and CUSTOM tests set it
        // directly per player, and each team's total is the sum of its players.
        TestHost.addObjective(this.server, "kills", "playerKillCount");
        return TestHost.player(this.server, "Alice");
    }

    /**
     * match_score is held under the team names "red" and "blue".
     */
    private int matchScore(String holder) {
        return TestHost.score(this.server, "match_score", holder);
    }

    @Test
    void eliminationMatchRunsRoundsOnTicksUntilSettled() throws Exception {
        // One-second countdown, break and settlement, so each of those phase changes takes 20
        // ticks. The pool carries over between rounds. The round-end command starts with a slash
        // and still runs, as the blue pool of 2 shows.
        ServerPlayer alice = start("countdownSeconds", "1", "roundSeconds", "30", "matchWinRounds", "2",
                "betweenRoundSeconds", "1", "settlementSeconds", "1",
                "scorePoolEnabled", "true", "scorePoolResetEachRound", "false",
                "roundStartCommandsEnabled", "true", "roundStartCommands", "doggiecasterhud scorepool add_team red 7",
                "roundEndCommandsEnabled", "true", "roundEndCommands", "/doggiecasterhud scorepool add_team blue 2");
        ServerPlayer carol = TestHost.player(this.server, "Carol");

        // start_round applies f_19597_ at amplifier 255, moves Alice to x 100 and Carol to z -100,
        // sets round 1 and loads the 30-second timer.
        TestHost.console(this.server, "doggiecasterhud start_round");
        assertEquals("starting", CasterHudMatchController.phaseKey());
        assertEquals(255, alice.getActiveEffects().get(MobEffects.f_19597_).amplifier());
        assertEquals(100.0, alice.m_20185_());
        assertEquals(-100.0, carol.m_20189_());
        assertEquals(1, TestHost.score(this.server, "round", "round"));
        assertEquals(30, TestHost.score(this.server, "match_time", "time"));

        // After 20 ticks the countdown ends: effects are cleared and the start command has put 7
        // into red's pool.
        TestHost.tick(this.server, 20);
        assertEquals("running", CasterHudMatchController.phaseKey());
        assertTrue(alice.getActiveEffects().isEmpty());
        assertEquals(7, TestHost.score(this.server, "team_pool", "red"));
        // 21 more ticks pass one full second of running time, so the timer drops from 30 to 29.
        TestHost.tick(this.server, 21);
        assertEquals(29, TestHost.score(this.server, "match_time", "time"));

        // Killing Carol leaves Dan alive, so play goes on. Killing Dan wipes out blue, which gives
        // red the round, moves the round counter to 2, runs the end command and puts Alice into
        // spectator.
        TestHost.kill(this.server, carol, alice);
        assertEquals("running", CasterHudMatchController.phaseKey());
        TestHost.kill(this.server, TestHost.player(this.server, "Dan"), alice);
        assertEquals("between_rounds", CasterHudMatchController.phaseKey());
        assertEquals(1, matchScore("red"));
        assertEquals(0, matchScore("blue"));
        assertEquals(2, TestHost.score(this.server, "round", "round"));
        assertEquals(2, TestHost.score(this.server, "team_pool", "blue"));
        assertEquals(GameType.SPECTATOR, alice.getGameMode());
        assertTrue(TestHost.titles(alice).contains("red 获得回合胜利"));

        // After the one-second break, a new countdown starts with Carol back in survival and at
        // 20.0F.
        TestHost.tick(this.server, 20);
        assertEquals("starting", CasterHudMatchController.phaseKey());
        assertEquals(GameType.SURVIVAL, carol.getGameMode());
        assertEquals(20.0F, carol.m_21223_());
        // Red's second round win reaches matchWinRounds 2 and finishes the match.
        TestHost.tick(this.server, 20);
        TestHost.kill(this.server, carol, alice);
        TestHost.kill(this.server, TestHost.player(this.server, "Dan"), alice);
        assertEquals("match_finished", CasterHudMatchController.phaseKey());
        assertEquals(2, matchScore("red"));
        assertTrue(TestHost.titles(carol).contains("red 获得整局胜利"));

        // One second of settlement returns the controller to idle and resets match_score and the
        // round counter.
        TestHost.tick(this.server, 20);
        assertEquals("idle", CasterHudMatchController.phaseKey());
        assertEquals(0, matchScore("red"));
        assertEquals(1, TestHost.score(this.server, "round", "round"));
    }

    @Test
    void eliminationTimeoutIsADrawAndEqualTotalsDrawTheMatch() throws Exception {
        // 20 countdown ticks plus 20 running ticks time out the round. The draw gives each team
        // drawPoints 2, which reaches the target of 2 for both, so the match ends as a draw.
        ServerPlayer alice = start("countdownSeconds", "1", "roundSeconds", "1", "matchWinRounds", "2", "drawPoints", "2");
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 40);
        assertEquals(2, matchScore("red"));
        assertEquals(2, matchScore("blue"));
        assertEquals("match_finished", CasterHudMatchController.phaseKey());
        assertTrue(TestHost.titles(alice).contains("整局平局"));
    }

    @Test
    void scoreRaceWinsAtTheTargetAndTiesAtTheTargetDraw() throws Exception {
        // Target of 3 kills per team. With autoNextRound false, each round has to be started by
        // command.
        start("countdownSeconds", "1", "matchMode", "SCORE", "roundWinScore", "3", "autoNextRound", "false", "language", "en_us");
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        // Red has 2 + 1 = 3 and blue has 3 on the same tick, so the round is a draw worth 1 match
        // point each, and kills are reset to 0.
        TestHost.setScore(this.server, "kills", "Alice", 2);
        TestHost.setScore(this.server, "kills", "Bob", 1);
        TestHost.setScore(this.server, "kills", "Carol", 3);
        TestHost.tick(this.server, 1);
        assertEquals(1, matchScore("red"));
        assertEquals(1, matchScore("blue"));
        assertTrue(TestHost.titles(TestHost.player(this.server, "Bob")).contains("Round Draw"));
        assertEquals(0, TestHost.score(this.server, "kills", "Alice"));

        // Dan's 2 keeps blue below 3, so the round keeps running. Carol's 1 brings blue to 3 and a
        // second match point, and the controller goes back to idle instead of counting into
        // another round.
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        TestHost.setScore(this.server, "kills", "Dan", 2);
        TestHost.tick(this.server, 1);
        assertEquals("running", CasterHudMatchController.phaseKey());
        TestHost.setScore(this.server, "kills", "Carol", 1);
        TestHost.tick(this.server, 1);
        assertEquals(2, matchScore("blue"));
        assertEquals("idle", CasterHudMatchController.phaseKey());
    }

    @Test
    void scoreRaceWithThePoolEndsWhenAPoolReachesItsTarget() throws Exception {
        // With the pool on, the target of 10 ends the round. Blue's team pool of 9 is short, and
        // Dan's 1 brings blue to 10.
        start("countdownSeconds", "1", "matchMode", "SCORE", "scorePoolEnabled", "true", "scorePoolTarget", "10");
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        TestHost.console(this.server, "doggiecasterhud scorepool add_team blue 9");
        assertEquals("running", CasterHudMatchController.phaseKey());
        TestHost.console(this.server, "doggiecasterhud scorepool add_player Dan 1");
        assertEquals(1, matchScore("blue"));
        assertEquals("between_rounds", CasterHudMatchController.phaseKey());
    }

    @Test
    void timedRoundGoesToTheHigherScoreWhenTimeEnds() throws Exception {
        // A one-second round runs 20 ticks after the countdown, so 19 ticks keep it running and
        // the 20th settles it: blue's 2 beats red's 1.
        start("countdownSeconds", "1", "roundSeconds", "1", "matchMode", "TIMED");
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        TestHost.setScore(this.server, "kills", "Alice", 1);
        TestHost.setScore(this.server, "kills", "Dan", 2);
        TestHost.tick(this.server, 19);
        assertEquals("running", CasterHudMatchController.phaseKey());
        TestHost.tick(this.server, 1);
        assertEquals(0, matchScore("red"));
        assertEquals(1, matchScore("blue"));
    }

    @Test
    void customModeRefusesToStartWithoutTriggerOrRule() throws Exception {
        // A trigger with no customRules is refused: the phase stays idle and Alice gets the
        // refusal title.
        ServerPlayer alice = start("matchMode", "CUSTOM", "customTriggers", "end|trig|red|>=|1");
        TestHost.console(this.server, "doggiecasterhud start_round");
        assertEquals("idle", CasterHudMatchController.phaseKey());
        assertTrue(TestHost.titles(alice).contains("无法开始回合"));
    }

    @Test
    void customTriggerSettlesByTheHighestPriorityRulesThatMatch() throws Exception {
        // Rules are separated by ';' and their fields by '|'. Each rule ends with the winning team
        // and its priority: red at 5 when red's kills beat blue's, and blue at 1 when red has at
        // least 0.
        start("countdownSeconds", "1", "matchMode", "CUSTOM", "autoNextRound", "false",
                "customTriggers", "end|trig|red|>=|1",
                "customRules", "TEAM_COMPARE|red|kills|>|blue@kills|red|5;SCORE_THRESHOLD|red|kills|>=|0|blue|1");
        // The trig objective is added only here because only the trigger reads it, firing once
        // holder "red" reaches 1.
        TestHost.addObjective(this.server, "trig", "dummy");
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        TestHost.setScore(this.server, "kills", "Alice", 2);
        TestHost.setScore(this.server, "kills", "Carol", 1);
        // Red leads 2 to 1, but the rules are checked only once the trigger fires, so the round
        // keeps running.
        TestHost.tick(this.server, 5);
        assertEquals("running", CasterHudMatchController.phaseKey());
        TestHost.setScore(this.server, "trig", "red", 1);
        TestHost.tick(this.server, 1);
        assertEquals(1, matchScore("red"));
        assertEquals(0, matchScore("blue"));

        // With no rule of priority 5 matching, priority 1 decides; the command ends the round at once.
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        TestHost.console(this.server, "doggiecasterhud custom_trigger done");
        assertEquals(1, matchScore("blue"));
    }

    @Test
    void customRulesOfOnePriorityNamingBothTeamsDraw() throws Exception {
        // With customTimeSettlement, the rules decide when the one-second round times out. Both
        // priority-3 rules match and name different teams, so the round is a draw worth 1 match
        // point each.
        start("countdownSeconds", "1", "matchMode", "CUSTOM", "customTimeSettlement", "true", "roundSeconds", "1",
                "customRules", "SCORE_THRESHOLD|red|kills|>=|1|red|3;SCORE_THRESHOLD|blue|kills|>=|1|blue|3");
        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        TestHost.setScore(this.server, "kills", "Bob", 1);
        TestHost.setScore(this.server, "kills", "Dan", 1);
        TestHost.tick(this.server, 20);
        assertEquals(1, matchScore("red"));
        assertEquals(1, matchScore("blue"));
    }
}
