/*
 * Starts a test server with players on named teams, then drives it with kills, attacks, respawns
 * and logouts posted on the Forge event bus. Each test checks the scoreboard scores, the team
 * options and the match phase the mod reports. Every test chooses its config before it starts its
 * server, and the AfterEach hook stops that server, so no running server is shared between tests.
 * The config folder is cleared once before all tests, so no file from an earlier run is read.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.server.CasterHudMatchController;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5: deaths, attacks, respawns and logouts handed to the mod, and the team options it pushes. */
class CombatEventsTest {
    /**
     * Assigned by each test when it starts a server; the AfterEach hook passes it to
     * TestHost.stopServer even when an assertion failed partway through.
     */
    private MinecraftServer server;

    @BeforeAll
    static void clean() throws Exception {
        TestHost.clearConfigFolder();
    }

    @AfterEach
    void stop() {
        TestHost.stopServer(this.server);
    }

    private ServerPlayer player(String name) {
        return TestHost.player(this.server, name);
    }

    /**
     * Builds an anonymous LivingEntity of the given minecraft-namespace type in the overworld, to
     * act as a killer or victim that is not a player; its id decides which score pool rules match
     * it.
     */
    private LivingEntity mob(String id) {
        return new LivingEntity(new EntityType<>(new ResourceLocation("minecraft", id)), this.server.overworld()) {
        };
    }

    @Test
    void combatEventsDriveAnEliminationRound() throws Exception {
        // A one-second countdown lets the 20 ticks after start_round carry the round into running,
        // and the 60-second round stays open for the rest of the test.
        TestHost.useConfig("countdownSeconds", "1", "roundSeconds", "60");
        this.server = TestHost.startServer("red:Alice", "red:Bob", "blue:Carol", "blue:Dan");
        TestHost.addObjective(this.server, "match_score", "dummy");
        TestHost.addObjective(this.server, "kills", "playerKillCount");
        // One tick gives the teams that exist at startup their options: red and blue colours,
        // friendly fire off, and name tags hidden from other teams.
        TestHost.tick(this.server, 1);
        PlayerTeam red = this.server.m_129896_().m_83489_("red");
        assertEquals(ChatFormatting.RED, red.getColor());
        assertEquals(ChatFormatting.BLUE, this.server.m_129896_().m_83489_("blue").getColor());
        assertFalse(red.isAllowFriendlyFire());
        assertEquals(Team.Visibility.HIDE_FOR_OTHER_TEAMS, red.getNameTagVisibility());
        // attack returns true when the hit is refused: with friendly fire off, Bob's hit on his
        // teammate Alice is blocked, while Carol's hit from the other team goes through.
        assertTrue(TestHost.attack(player("Bob"), player("Alice")));
        assertFalse(TestHost.attack(player("Carol"), player("Alice")));

        TestHost.console(this.server, "doggiecasterhud start_round");
        TestHost.tick(this.server, 20);
        // The game credits Alice with the team kill; the mod takes it back two ticks later.
        TestHost.kill(this.server, player("Bob"), player("Alice"));
        assertEquals(1, TestHost.score(this.server, "kills", "Alice"));
        TestHost.tick(this.server, 2);
        assertEquals(0, TestHost.score(this.server, "kills", "Alice"));
        // The player is Bob but the lookup uses bob, so eliminations are matched by name without
        // regard to case.
        assertTrue(CasterHudMatchController.eliminatedInCurrentRound("bob"));

        player("Carol").m_21153_(20.0F);
        // A respawn during a running elimination round turns Carol into a spectator and marks her
        // eliminated; Dan is still standing for blue, so the phase stays running.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player("Carol")));
        assertEquals(GameType.SPECTATOR, player("Carol").getGameMode());
        assertTrue(CasterHudMatchController.eliminatedInCurrentRound("Carol"));
        assertEquals("running", CasterHudMatchController.phaseKey());

        // Dan's logout removes blue's last standing player, so the round ends: red's match_score
        // becomes 1 and the phase moves to between_rounds.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player("Dan")));
        assertEquals(1, TestHost.score(this.server, "match_score", "red"));
        assertEquals("between_rounds", CasterHudMatchController.phaseKey());
    }

    @Test
    void friendlyFireOnLetsTeammatesHurtEachOther() throws Exception {
        TestHost.useConfig("friendlyFire", "true");
        this.server = TestHost.startServer("red:Alice", "red:Bob");
        TestHost.tick(this.server, 1);
        assertTrue(this.server.m_129896_().m_83489_("red").isAllowFriendlyFire());
        // With friendlyFire set to true, the same teammate hit that was refused in the elimination
        // test lands, so attack returns false.
        assertFalse(TestHost.attack(player("Bob"), player("Alice")));
    }

    @Test
    void teamOptionsReachATeamCreatedAfterTheServerTicked() throws Exception {
        TestHost.useConfig();
        // Alice's team x is neither red nor blue, so no red team exists until the console command
        // creates it after the first tick; the next tick must still give it the red colour and
        // friendly fire off.
        this.server = TestHost.startServer("x:Alice");
        TestHost.tick(this.server, 1);
        TestHost.console(this.server, "team add red");
        TestHost.tick(this.server, 1);
        PlayerTeam red = this.server.m_129896_().m_83489_("red");
        assertEquals(ChatFormatting.RED, red.getColor());
        assertFalse(red.isAllowFriendlyFire());
    }

    @Test
    void respawnOutsideEliminationGoesToTheTeamSpawnWithProtection() throws Exception {
        // TIMED is not elimination, so a respawn sends Carol to the configured blue spawn instead
        // of making her a spectator; the spawn string gives x, y and z, then a yaw after the word
        // yaw.
        TestHost.useConfig("matchMode", "TIMED", "respawnAtTeamSpawn", "true", "blueSpawn", "-7, 70, 12 yaw 90");
        this.server = TestHost.startServer("red:Alice", "blue:Carol");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player("Carol")));
        assertEquals(-7.0, player("Carol").m_20185_());
        assertEquals(12.0, player("Carol").m_20189_());
        assertEquals(90.0F, player("Carol").getYRot());
        // The protection is an effect lasting 200 ticks, which is ten seconds at 20 ticks a
        // second.
        assertEquals(200, player("Carol").getActiveEffects().get(MobEffects.f_19606_).duration());
        assertEquals(GameType.SURVIVAL, player("Carol").getGameMode());
    }

    @Test
    void scorePoolKillRulesRewardTheRightTeam() throws Exception {
        // Rules are separated by semicolons and their fields by pipes: a name, an event type, an
        // entity filter, the team that scores, an amount and an optional enabled flag. The last
        // rule is switched off, so its 100 points never appear, and the upper-case
        // MINECRAFT:ZOMBIE filter still matches a zombie.
        TestHost.useConfig("scorePoolEnabled", "true",
                "scorePoolRules", "kill|player_kill||player_team|5;zombies|entity_kill|MINECRAFT:ZOMBIE|blue|3;off|entity_kill||player_team|100|false");
        this.server = TestHost.startServer("red:Alice", "red:Bob", "blue:Carol", "caster:Eve");
        // kill takes the victim first and the killer second: Carol dies to Alice, so player_team
        // credits Alice's team, red, with 5.
        TestHost.kill(this.server, player("Carol"), player("Alice"));
        assertEquals(5, TestHost.score(this.server, "team_pool", "red"));
        // Killing a teammate, or being killed by a mob, earns nothing.
        TestHost.kill(this.server, player("Bob"), player("Alice"));
        TestHost.kill(this.server, player("Alice"), mob("zombie"));
        assertEquals(5, TestHost.score(this.server, "team_pool", "red"));

        // A zombie killing Alice fires the zombies rule, which pays its 3 to blue, the team named
        // in the rule, and not to Alice's team.
        TestHost.kill(this.server, mob("zombie"), player("Alice"));
        assertEquals(3, TestHost.score(this.server, "team_pool", "blue"));
        assertEquals(5, TestHost.score(this.server, "team_pool", "red"));
        // Another entity type, or a killer outside both teams, scores for no one.
        TestHost.kill(this.server, mob("skeleton"), player("Carol"));
        TestHost.kill(this.server, mob("zombie"), player("Eve"));
        assertEquals(3, TestHost.score(this.server, "team_pool", "blue"));
        assertEquals(5, TestHost.score(this.server, "team_pool", "red"));
    }
}
