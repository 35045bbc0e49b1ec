/*
 * Exercises the mod's config: the properties file on disk, its reload after an outside edit,
 * migration from a legacy file name, and Snapshot parsing of each value kind. Most tests build a
 * Properties object through parse and hand it straight to Snapshot.from, so they need no server.
 * Only the first test starts one, and it reads the match state the server last sent to a player.
 * Throughout, a value that cannot be read falls back to that key's default; it does not fail the
 * rest of the file.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.CasterHudConfig.CompareOp;
import com.telrelin.casterhud.CasterHudConfig.CustomRule;
import com.telrelin.casterhud.CasterHudConfig.CustomRuleType;
import com.telrelin.casterhud.CasterHudConfig.CustomTrigger;
import com.telrelin.casterhud.CasterHudConfig.MatchMode;
import com.telrelin.casterhud.CasterHudConfig.ScoreColumn;
import com.telrelin.casterhud.CasterHudConfig.ScorePoolRule;
import com.telrelin.casterhud.CasterHudConfig.Snapshot;
import com.telrelin.casterhud.network.MatchStatePacket;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J13: the config file read on every use, and the parsing rules every job rests on. */
class ConfigFileTest {
    /**
     * Reads the arguments in pairs, key then value; an odd count fails on the missing value with
     * an index out of bounds.
     */
    private static Snapshot parse(String... keyValues) {
        java.util.Properties properties = new java.util.Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return Snapshot.from(properties);
    }

    @Test
    void anOutsideEditTakesEffectOnTheNextReadAndBadValuesFallBack() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.useConfig();
        MinecraftServer server = TestHost.startServer("red:Alice", "blue:Carol");
        ServerPlayer carol = TestHost.player(server, "Carol");

        Path file = CasterHudConfig.path();
        // The edits are regex replacements on whole lines, so every other key keeps its written
        // value. replaceAll consumes the backslash, so the file ends up with redColor=#nothex.
        String edited = Files.readString(file, StandardCharsets.UTF_8)
                .replaceAll("(?m)^redDisplayName=.*$", "redDisplayName=Crimson")
                .replaceAll("(?m)^matchWinRounds=.*$", "matchWinRounds=seven")
                .replaceAll("(?m)^redColor=.*$", "redColor=\\#nothex");
        Files.writeString(file, edited, StandardCharsets.UTF_8);
        // Moving the modified time 5 s forward makes the edited file differ from the earlier write
        // in time as well as in content.
        Files.setLastModifiedTime(file, FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 5000));

        // After ten ticks the newest packet Carol received carries the edited name, while the
        // unreadable win count and colour fall back to 15 and 0xFFE5484D.
        TestHost.tick(server, 10);
        MatchStatePacket state = (MatchStatePacket) carol.received().get(carol.received().size() - 1);
        assertEquals("Crimson", state.redDisplayName());
        assertEquals(15, state.matchWinRounds());
        assertEquals(0xFFE5484D, state.redColor());
        TestHost.stopServer(server);
    }

    @Test
    void legacyFileIsMigratedOverTheDefaults() throws Exception {
        TestHost.clearConfigFolder();
        // The legacy file holds only two keys. Both are carried over and every other key takes its
        // default, so the new file also contains teammateMarkerScale.
        Path legacy = Path.of("config", "casterhud-layout.properties");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "redTeam=crimson\nobsPort=4000\n");
        CasterHudConfig.load();
        Snapshot config = CasterHudConfig.get();
        assertEquals("crimson", config.redTeam());
        assertEquals(4000, config.obsPort());
        assertTrue(Files.readString(CasterHudConfig.path()).contains("teammateMarkerScale="));
    }

    @Test
    void snapshotSurvivesARoundTripThroughProperties() {
        // Each list and value kind gets a value that differs from its default, so the round trip
        // through toProperties and back would expose any field that is written and read back
        // differently.
        Snapshot custom = parse("scoreColumns", "kills:K:playerKillCount:true:true:false", "customTriggers", "t|obj|red|>=|3",
                "customRules", "TEAM_COMPARE|red|kills|>|blue@kills|red|5", "scorePoolRules", "a|player_kill||player_team|-2|false",
                "backgroundColor", "#80102030", "scale", "1.25", "matchMode", "TIMED", "roundStartCommands", "say hi; say bye");
        assertEquals(custom, Snapshot.from(custom.toProperties()));
        assertEquals(Snapshot.defaults(), Snapshot.from(Snapshot.defaults().toProperties()));
    }

    @Test
    void scoreColumnsReadTheOldAndTheNewForm() {
        // Columns are split on commas and trimmed, and fields are split on colons. The old form
        // objective:label:flag:flag, seen in hp, takes its criteria from the objective name, and
        // so does the empty criteria field in deaths. kills, with only two fields, gets the flags
        // true, false, true, and the entry with no objective is dropped.
        Snapshot config = parse("scoreColumns", "kills:K, hp:HP:false:true , :x,deaths:D::true:false:false,score:S:dummy:maybe:true:true:extra");
        assertEquals(List.of(
                new ScoreColumn("kills", "K", "playerKillCount", true, false, true),
                new ScoreColumn("hp", "HP", "health", false, true, true),
                new ScoreColumn("deaths", "D", "deathCount", true, false, false),
                new ScoreColumn("score", "S", "dummy", false, true, false)), config.scoreColumns());
        // The first top-bar column is the round score unless roundScoreObjective is set.
        assertEquals("hp", config.roundScoreObjective());
        assertEquals("HP", config.roundScoreLabel());
        // With no scoreColumns key the default columns apply, and the first of them is kills.
        assertEquals("kills", parse().roundScoreObjective());
        assertEquals("wins", parse("scoreColumns", "hp:HP:false:true", "roundScoreObjective", "wins").roundScoreObjective());
    }

    @Test
    void triggersRulesAndPoolRulesDropIncompleteEntries() {
        // Entries are separated by semicolons and fields by pipes. A trigger needs five fields and
        // a team that is not blank, so short and b are dropped; in c, the unknown operator falls
        // back to EQUAL and the unreadable value to 0.
        Snapshot config = parse(
                "customTriggers", "a|obj|red|大于等于|3;short|obj;b|obj| |>|1;c|obj|blue|??|x",
                "customRules", "team|red|kills|lt|blue|blue|2;odd|red|kills|>=|5|red|x;SCORE_THRESHOLD||kills|>|1|red|1",
                "scorePoolRules", "a|player_kill||player_team|5;b||x|red|5;c|entity_kill|*|red|0;d|entity_kill|*|blue|-3|false;e|task_command");
        assertEquals(List.of(new CustomTrigger("a", "obj", "red", CompareOp.GREATER_OR_EQUAL, 3),
                new CustomTrigger("c", "obj", "blue", CompareOp.EQUAL, 0)), config.customTriggers());
        // The rule with a blank team is dropped. The lower-case type team reads as TEAM_COMPARE
        // and lt as LESS; the unknown type odd falls back to SCORE_THRESHOLD, and its unreadable
        // priority becomes 0.
        assertEquals(List.of(new CustomRule(CustomRuleType.TEAM_COMPARE, "red", "kills", CompareOp.LESS, "blue", "blue", 2),
                new CustomRule(CustomRuleType.SCORE_THRESHOLD, "red", "kills", CompareOp.GREATER_OR_EQUAL, "5", "red", 0)), config.customRules());
        // Pool rule b is dropped for its empty event type, c for its zero amount and e for having
        // too few fields; d keeps its negative amount and its false flag.
        assertEquals(List.of(new ScorePoolRule("a", "player_kill", "", "player_team", 5, true),
                new ScorePoolRule("d", "entity_kill", "*", "blue", -3, false)), config.scorePoolRules());
    }

    @Test
    void valuesFallBackPerKeyAndColoursReadBothForms() {
        // obsPort and scale fall back to 3011 and 0.85, matchMode is trimmed and read without
        // regard to case, and enabled reads yes as false. Six hex digits get full alpha added and
        // #80FF0000 is kept as written; FFF without # reads as the plain number 0x00000FFF, and
        // #zz falls back. redTeam is trimmed and serves as the display name when none is set, but
        // an empty blueDisplayName stays empty.
        Snapshot config = parse("obsPort", "port", "scale", "big", "matchMode", " score ", "enabled", "yes",
                "redColor", "E5484D", "blueColor", "#80FF0000", "textColor", "FFF", "mutedColor", "#zz", "redTeam", "  crimson  ",
                "blueDisplayName", "");
        assertEquals(3011, config.obsPort());
        assertEquals(0.85F, config.scale());
        assertEquals(MatchMode.SCORE, config.matchMode());
        assertFalse(config.enabled());
        assertEquals(0xFFE5484D, config.redColor());
        assertEquals(0x80FF0000, config.blueColor());
        assertEquals(0x00000FFF, config.textColor());
        assertEquals(0xFFB9C3D0, config.mutedColor());
        assertEquals("crimson", config.redTeam());
        assertEquals("crimson", config.redDisplayName());
        assertEquals("", config.blueDisplayName());
        // The old round keys fill the main objective and holder unless those are set.
        assertEquals("rounds", parse("roundObjective", "rounds").mainObjective());
        assertEquals("r", parse("roundHolder", "h", "mainHolder", "r").mainHolder());
        // An unknown mode name falls back to ELIMINATION.
        assertEquals(MatchMode.ELIMINATION, parse("matchMode", "siege").matchMode());
    }

    @Test
    void compareOpsAndModesParse() {
        // Operators are trimmed and read without regard to case, from words, symbols or Chinese
        // words; null returns the fallback given as the second argument.
        assertEquals(CompareOp.GREATER, CompareOp.parse(" GT ", CompareOp.EQUAL));
        assertEquals(CompareOp.LESS_OR_EQUAL, CompareOp.parse("小于等于", CompareOp.EQUAL));
        assertEquals(CompareOp.EQUAL, CompareOp.parse("==", CompareOp.LESS));
        assertEquals(CompareOp.LESS, CompareOp.parse(null, CompareOp.LESS));
        assertTrue(CompareOp.GREATER_OR_EQUAL.test(3, 3));
        assertFalse(CompareOp.LESS.test(3, 3));
        // next wraps from CUSTOM around to ELIMINATION.
        assertEquals(MatchMode.ELIMINATION, MatchMode.CUSTOM.next());
        assertEquals(MatchMode.CUSTOM, MatchMode.parse("Custom", MatchMode.SCORE));
        // Unlike CompareOp.parse, MatchMode.parse does not accept null.
        assertThrows(NullPointerException.class, () -> MatchMode.parse(null, MatchMode.SCORE));
        // Criteria are chosen from the objective name without regard to case. killdeath maps to
        // playerKillCount even though it also contains death, and null maps to dummy.
        assertEquals("deathCount", CasterHudConfig.criteriaForObjective("Deaths_total"));
        assertEquals("playerKillCount", CasterHudConfig.criteriaForObjective("killdeath"));
        assertEquals("dummy", CasterHudConfig.criteriaForObjective(null));
    }
}
