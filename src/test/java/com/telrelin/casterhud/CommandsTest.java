/*
 * Runs the mod's commands from the server console and as players, then checks the match phase, the
 * scoreboard scores and the chat messages they leave. The config is written once for the whole
 * class, with a one-second countdown and the score pool enabled, while each test starts its own
 * server and the AfterEach hook stops it. A command result of 1 marks success; 0 marks a command
 * that was refused or changed nothing.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.server.CasterHudMatchController;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2 and J3: the /doggiecasterhud commands, run through the dispatcher RegisterCommandsEvent filled. */
class CommandsTest {
    private MinecraftServer server;

    @BeforeAll
    static void config() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.useConfig("countdownSeconds", "1", "roundSeconds", "60", "scorePoolEnabled", "true");
    }

    @AfterEach
    void stop() {
        TestHost.stopServer(this.server);
    }

    @Test
    void roundCommandsStartPauseResumeAndReset() {
        this.server = TestHost.startServer("red:Alice", "blue:Carol");
        TestHost.addObjective(this.server, "match_score", "dummy");
        TestHost.addObjective(this.server, "round", "dummy");
        TestHost.setScore(this.server, "match_score", "red", 4);

        // The leading slash is optional from the console. start_round moves the phase to starting
        // and shows players a title before the countdown ends.
        assertEquals(1, TestHost.console(this.server, "/doggiecasterhud start_round"));
        assertEquals("starting", CasterHudMatchController.phaseKey());
        assertTrue(TestHost.titles(TestHost.player(this.server, "Carol")).contains("回合即将开始"));
        // Twenty ticks cover the one-second countdown.
        TestHost.tick(this.server, 20);
        assertEquals("running", CasterHudMatchController.phaseKey());

        TestHost.console(this.server, "doggiecasterhud pause_round");
        assertEquals("paused", CasterHudMatchController.phaseKey());
        // pause_round toggles, so a second call resumes the round.
        TestHost.console(this.server, "doggiecasterhud pause_round");
        assertEquals("running", CasterHudMatchController.phaseKey());
        // In ELIMINATION a custom trigger settles nothing.
        TestHost.console(this.server, "doggiecasterhud custom_trigger anything");
        assertEquals("running", CasterHudMatchController.phaseKey());

        // reset_round returns the phase to idle, clears red's match_score from 4 back to 0 and
        // sets the round holder on the round objective to 1.
        TestHost.console(this.server, "doggiecasterhud reset_round");
        assertEquals("idle", CasterHudMatchController.phaseKey());
        assertEquals(0, TestHost.score(this.server, "match_score", "red"));
        assertEquals(1, TestHost.score(this.server, "round", "round"));
    }

    @Test
    void scorePoolCommandsChangeEachTeamsPool() {
        this.server = TestHost.startServer("red:Alice", "blue:Carol");

        // add_player credits the player's team: Alice is red, so red gets 5. Blue gets 8 from
        // add_team and then loses 3 through Carol, which leaves 5. The trailing round word is
        // accepted after the amount.
        assertEquals(1, TestHost.console(this.server, "doggiecasterhud scorepool add_player Alice 5"));
        assertEquals(1, TestHost.console(this.server, "doggiecasterhud scorepool add_team blue 8 round"));
        assertEquals(1, TestHost.console(this.server, "doggiecasterhud scorepool reduce_player Carol 3"));
        assertEquals(5, TestHost.score(this.server, "team_pool", "red"));
        assertEquals(5, TestHost.score(this.server, "team_pool", "blue"));

        TestHost.console(this.server, "doggiecasterhud scorepool set_player Alice 40");
        // team1 names the red pool, so red drops from 40 to 30; set_team then overwrites blue's
        // pool with 12 instead of adding to it.
        TestHost.console(this.server, "doggiecasterhud scorepool reduce_team team1 10");
        TestHost.console(this.server, "doggiecasterhud scorepool set_team blue 12 round");
        assertEquals(30, TestHost.score(this.server, "team_pool", "red"));
        assertEquals(12, TestHost.score(this.server, "team_pool", "blue"));

        TestHost.console(this.server, "doggiecasterhud scorepool clear");
        assertEquals(0, TestHost.score(this.server, "team_pool", "red"));
        assertEquals(0, TestHost.score(this.server, "team_pool", "blue"));
    }

    @Test
    void scorePoolCommandsReportFailures() {
        this.server = TestHost.startServer("red:Alice", "blue:Carol", "caster:Eve");
        ServerPlayer eve = TestHost.player(this.server, "Eve");
        // Level 2 is enough for Eve to run these commands, so each 0 below comes from the
        // command's own checks and not from a permission refusal.
        eve.setPermissionLevel(2);

        // A player outside both teams, a team that is neither, a negative reduction and an
        // offline player all change nothing.
        assertEquals(0, TestHost.asPlayer(eve, "doggiecasterhud scorepool add_player Eve 5"));
        assertTrue(TestHost.messages(eve).contains("DoggieCasterHud: player is not in a configured team."));
        assertEquals(0, TestHost.asPlayer(eve, "doggiecasterhud scorepool add_team green 5"));
        assertEquals(0, TestHost.asPlayer(eve, "doggiecasterhud scorepool reduce_team red -5"));
        assertEquals(0, TestHost.asPlayer(eve, "doggiecasterhud scorepool set_player Nobody 5"));
        assertTrue(TestHost.messages(eve).contains("No player was found"));
        // Red's pool is still 0 because the refused reduction of -5 left it untouched.
        assertEquals(0, TestHost.score(this.server, "team_pool", "red"));
    }

    @Test
    void commandsBelowPermissionLevelTwoAreRefused() {
        this.server = TestHost.startServer("red:Alice", "blue:Carol");
        ServerPlayer alice = TestHost.player(this.server, "Alice");
        // Below level 2 the command is not offered at all: the player sees Unknown command rather
        // than a permission message, and the phase stays idle.
        alice.setPermissionLevel(1);

        assertEquals(0, TestHost.asPlayer(alice, "/doggiecasterhud start_round"));
        assertEquals(0, TestHost.asPlayer(alice, "doggiecasterhud scorepool add_team red 5"));
        assertEquals("idle", CasterHudMatchController.phaseKey());
        assertTrue(TestHost.messages(alice).get(0).startsWith("Unknown command"));

        // Raising the level in place is enough for the next command to succeed; the player does
        // not need to rejoin.
        alice.setPermissionLevel(2);
        assertEquals(1, TestHost.asPlayer(alice, "/doggiecasterhud start_round"));
        assertEquals("starting", CasterHudMatchController.phaseKey());
    }
}
