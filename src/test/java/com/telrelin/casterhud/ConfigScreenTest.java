/*
 * Drives the config screen on a client that joined as Alice. The server is shared by the whole
 * class, and ScreenDriver does the clicking, typing and reading of what the screen last drew. Each
 * test opens the screen with the key, works on one page, then checks the saved config, the chat on
 * either side, or the server scoreboard. Before each test the config is set back to English and
 * the round is reset. After each test the screen is closed and the window size restored, because
 * one test shrinks it.
 */
package com.telrelin.casterhud;

import static com.telrelin.casterhud.ScreenDriver.boxes;
import static com.telrelin.casterhud.ScreenDriver.click;
import static com.telrelin.casterhud.ScreenDriver.clientMessages;
import static com.telrelin.casterhud.ScreenDriver.minecraft;
import static com.telrelin.casterhud.ScreenDriver.openWithKey;
import static com.telrelin.casterhud.ScreenDriver.screen;
import static com.telrelin.casterhud.ScreenDriver.scrollTo;
import static com.telrelin.casterhud.ScreenDriver.texts;
import static com.telrelin.casterhud.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrelin.casterhud.client.CasterHudConfigScreen;
import com.telrelin.casterhud.server.CasterHudMatchController;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J11: the config screen, opened with the I key and used with mouse and keyboard. */
class ConfigScreenTest {
    /**
     * Shared by every test in the class; the kills and hp objectives added at join give the lookup
     * and check pages something to list.
     */
    private static MinecraftServer server;
    private static ServerPlayer alice;

    @BeforeAll
    static void join() throws Exception {
        TestHost.clearConfigFolder();
        TestHost.useConfig("language", "en_us");
        server = TestHost.startServer("red:Alice", "blue:Carol");
        TestHost.addObjective(server, "kills", "playerKillCount");
        TestHost.addObjective(server, "hp", "health");
        alice = TestHost.player(server, "Alice");
        // Level 2 lets the commands sent from the screen's confirm dialogs run on the server.
        alice.setPermissionLevel(2);
        // All tests start from this window size and scale, and the screen positions they click
        // depend on it.
        minecraft().m_91268_().setGuiSize(1280, 720, 2.0);
        minecraft().joinServer(alice);
    }

    @BeforeEach
    void english() throws Exception {
        TestHost.useConfig("language", "en_us");
        // Resetting the round keeps a phase such as starting, left by an earlier test, from
        // breaking a later check for idle.
        CasterHudMatchController.resetRound();
    }

    @AfterEach
    void close() {
        minecraft().m_91152_(null);
        minecraft().m_91268_().setGuiSize(1280, 720, 2.0);
    }

    private static CasterHudConfig.Snapshot config() {
        return CasterHudConfig.get();
    }

    @Test
    void iKeyOpensTheScreenWhosePagesDrawAndSave() {
        Screen about = openWithKey();
        assertInstanceOf(CasterHudConfigScreen.class, about);
        assertTrue(texts().contains("Basic Workflow"));
        minecraft().pressKey(GLFW.GLFW_KEY_I);
        minecraft().tick();
        assertSame(about, screen());

        // Maps each page name to a heading that page is expected to draw once it is clicked.
        Map<String, String> pages = Map.of("Overview", "Server Info", "Teams", "Team Identity", "Scores", "Add Score Item",
                "Score Pool", "Score Pool Settings", "Global", "Round Control", "Layout", "HUD scale", "Markers", "Enable teammate markers",
                "Advanced", "Enable HUD", "About", "Basic Workflow");
        for (String page : List.of("Overview", "Teams", "Scores", "Score Pool", "Global", "Layout", "Markers", "Advanced", "About")) {
            click(page);
            assertTrue(texts().contains(pages.get(page)), page);
        }

        click("Teams");
        type("Team 1 display name", "Crimson");
        // Save writes the typed name into the config, and afterwards the field still shows that
        // name.
        click("Save");
        assertEquals("Crimson", config().redDisplayName());
        assertTrue(clientMessages().contains("Config saved"));
        assertEquals("Crimson", ((EditBox) boxes("Team 1 display name").get(0)).m_94155_());
    }

    @Test
    void confirmDialogSendsItsCommandsThroughTheConnection() {
        openWithKey();
        click("Global");
        // Start Round opens a confirm dialog that shows the command. Cancel leaves the phase idle,
        // and only Execute sends the command through the client connection.
        click("Start Round");
        assertTrue(texts().contains("/doggiecasterhud start_round"));
        click("Cancel");
        assertEquals("idle", CasterHudMatchController.phaseKey());
        click("Start Round");
        click("Execute");
        assertEquals("starting", CasterHudMatchController.phaseKey());
        assertTrue(clientMessages().contains("Start round command sent"));
    }

    @Test
    void objectiveLookupFillsTheAddScoreFieldsAndAddScoreSavesTheColumn() {
        openWithKey();
        click("Scores");
        click("Objective Lookup");
        List<String> shown = texts();
        assertTrue(shown.contains("kills"));
        assertTrue(shown.contains("Health, useful for HP display"));
        // Fill copies the hp objective's name and criteria into the Add Score fields and sets the
        // label to HP.
        click("Fill");
        assertEquals("hp", ((EditBox) boxes("Objective").get(0)).m_94155_());
        assertEquals("health", ((EditBox) boxes("Criteria").get(0)).m_94155_());
        assertEquals("HP", ((EditBox) boxes("Label").get(0)).m_94155_());

        Objective before = server.m_129896_().m_83477_("hp");
        click("Add Score");
        assertTrue(texts().contains("/scoreboard objectives add hp health"));
        click("Execute");
        // Execute runs the shown command, so afterwards hp on the server is a different objective
        // object. The column is saved third, after the two defaults, with the flags true, false,
        // true.
        assertNotSame(before, server.m_129896_().m_83477_("hp"));
        assertEquals(new CasterHudConfig.ScoreColumn("hp", "HP", "health", true, false, true), config().scoreColumns().get(2));
    }

    @Test
    void tabTakesTheFirstSuggestion() {
        openWithKey();
        click("Scores");
        type("Objective", "dea");
        assertTrue(texts().contains("deaths"));
        // Tab takes the first suggestion for dea and fills the objective, criteria and label
        // together.
        screen().m_7933_(GLFW.GLFW_KEY_TAB, 0, 0);
        assertEquals("deaths", ((EditBox) boxes("Objective").get(0)).m_94155_());
        assertEquals("deathCount", ((EditBox) boxes("Criteria").get(0)).m_94155_());
        assertEquals("Deaths", ((EditBox) boxes("Label").get(0)).m_94155_());
    }

    @Test
    void scoreRowsKeepThreePlayerCardsAndDeleteThroughTheDialog() throws Exception {
        // The first three columns already sit on player cards, so ticking the card box of score,
        // the last row, would make four, which is over the limit of three; the screen refuses and
        // posts a message.
        TestHost.useConfig("language", "en_us", "scoreColumns", "kills:K:playerKillCount:true:false:true,deaths:D:deathCount:true:false:true,"
                + "hp:H:health:true:false:true,score:S:dummy:false:false:true");
        openWithKey();
        click("Scores");
        List<GuiGraphics.Text> deletes = ScreenDriver.render().texts().stream().filter(text -> text.text().equals("Delete")).toList();
        // A row's centred Delete label starts 9 px into its button, which starts 7 px above the
        // label; the card check box is 214 px left of the button and 3 px down.
        GuiGraphics.Text lastRow = deletes.get(deletes.size() - 1);
        // From the Delete label, x minus 9 is the button's left edge and minus 214 more is the
        // check box, while y minus 7 is the button's top and plus 3 is the box; the added 4 lands
        // inside the box.
        ScreenDriver.clickAt(lastRow.x() - 9 - 214 + 4, lastRow.y() - 7 + 3 + 4);
        assertTrue(clientMessages().contains("Player cards can show at most 3 score items"));

        // Two pixels into the Delete label hits the button itself. Its dialog removes the score
        // objective, and Execute also drops the column from the config.
        ScreenDriver.clickAt(lastRow.x() + 2, lastRow.y() + 2);
        assertTrue(texts().contains("/scoreboard objectives remove score"));
        click("Execute");
        assertEquals(List.of("kills", "deaths", "hp"), config().scoreColumns().stream().map(CasterHudConfig.ScoreColumn::objective).toList());
    }

    @Test
    void rulesTriggersAndPoolRulesAreAddedFromTheirPages() throws Exception {
        // The stand-in's default window: the Score Pool page is wider than its content area, so
        // the horizontal bar is dragged to its right end, where the content area ends 36 px on.
        minecraft().m_91268_().setGuiSize(960, 540, 2.0);
        openWithKey();
        click("Score Pool");
        // The scroll track is found by its translucent black colour and its 4 px height; clicking
        // its last pixel moves the view to the right end.
        GuiGraphics.Fill track = ScreenDriver.render().fills().stream().filter(fill -> fill.color() == 0x66000000 && fill.y2() - fill.y1() == 4).findFirst().orElseThrow();
        ScreenDriver.clickAt(track.x2() - 1, track.y1() + 1);
        for (String button : List.of("Add Rule", "Clear Rules")) {
            // Each button's right edge, its x plus its text width, must lie no more than 36 px
            // past the end of the track.
            assertTrue(scrollTo(button).x() + minecraft().f_91062_.m_92895_(button) <= track.x2() + 36, button);
        }
        type("Event type", "player_kill");
        type("Amount", "5");
        click("Add Rule");
        // With no name typed, the rule takes its event type as its name; the entity filter stays
        // empty, the team defaults to player_team and the rule is on.
        assertEquals(List.of(new CasterHudConfig.ScorePoolRule("player_kill", "player_kill", "", "player_team", 5, true)), config().scorePoolRules());
        scrollTo("player_kill");
        GuiGraphics.Text delete = scrollTo("Delete");
        // The On header stands just above the row.
        assertTrue(ScreenDriver.render().texts().stream().anyMatch(text -> text.text().equals("On")
                && text.y() < delete.y() && text.y() > delete.y() - 40 && text.x() + 16 < delete.x()));

        // CUSTOM mode is set before the screen is reopened, so the Global page offers the trigger
        // and compare controls.
        TestHost.useConfig("language", "en_us", "matchMode", "CUSTOM");
        openWithKey();
        click("Global");
        // Clicking the operator button steps it from >= to >, so the trigger is saved with
        // GREATER, and its name is built from the team, objective, operator and value.
        click("Op: >=");
        type("Trigger value", "3");
        click("Add Trigger");
        assertEquals(List.of(new CasterHudConfig.CustomTrigger("red kills > 3", "kills", "red", CasterHudConfig.CompareOp.GREATER, 3)),
                config().customTriggers());
        // Result: Win steps to draw. The compare rule takes blue@kills as its other side and gets
        // priority 5.
        click("Result: Win");
        click("Add Compare");
        assertEquals(List.of(new CasterHudConfig.CustomRule(CasterHudConfig.CustomRuleType.TEAM_COMPARE, "red", "kills",
                CasterHudConfig.CompareOp.GREATER, "blue@kills", "draw", 5)), config().customRules());
        assertTrue(texts().contains("If red kills > blue kills, then draw; priority 5"));
    }

    @Test
    void checkConfigListsWhatTheScoreboardHas() {
        openWithKey();
        click("Overview");
        click("Check Config");
        List<String> shown = texts();
        // Health is listed as OK because hp was added at join; match_score was never added in this
        // class, so it is flagged with [!].
        assertTrue(shown.contains("Team 1: red (ok) / 0 players"), shown::toString);
        assertTrue(shown.contains("[OK] Health -> hp"));
        assertTrue(shown.contains("[!] Match score -> match_score"));
        assertTrue(clientMessages().contains("Config check complete"));
    }

    @Test
    void pushAndPullGoThroughTheServer() {
        openWithKey();
        click("Teams");
        type("Team 2 display name", "Azure");
        // Push Server sends the client's edited config to the server, which saves it and replies
        // in Alice's chat. Pull Server asks for the server's config back, and both server and
        // client log the transfer.
        click("Push Server");
        click("Execute");
        assertTrue(TestHost.messages(alice).contains("DoggieCasterHud: server config synced."));
        assertEquals("Azure", config().blueDisplayName());

        click("Pull Server");
        click("Execute");
        assertTrue(TestHost.messages(alice).contains("DoggieCasterHud: server config sent to your client."));
        assertTrue(clientMessages().contains("DoggieCasterHud: server config downloaded."));
        assertTrue(clientMessages().contains("Downloaded server config"));
    }

    @Test
    void modeLanguageToggleAndResetChangeTheConfig() {
        openWithKey();
        click("Global");
        // Clicking the mode button moves it one step, from Elimination to Score Race, and saves at
        // once; the Show timer toggle is checked only after Save.
        click("Match Mode: Elimination");
        assertEquals(CasterHudConfig.MatchMode.SCORE, config().matchMode());
        assertTrue(texts().contains("Match Mode: Score Race"));
        ScreenDriver.toggle("Show timer");
        click("Save");
        assertFalse(config().timerEnabled());

        click("Advanced");
        // Switching the language saves zh_cn at once and redraws the page in Chinese. The reset
        // button, found by its label in that language, restores the defaults: timer on and
        // Elimination mode.
        click("Language: English");
        assertEquals("zh_cn", config().language());
        assertTrue(texts().contains("拓展设置"));
        click("重置默认");
        assertTrue(config().timerEnabled());
        assertEquals(CasterHudConfig.MatchMode.ELIMINATION, config().matchMode());
    }
}
