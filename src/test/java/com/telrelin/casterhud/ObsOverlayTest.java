/*
 * Checks the overlay served over HTTP. With obsEnabled set, the server listens on the configured
 * port, serving an HTML page at "/" and JSON state at "/state.json", and stops listening when the
 * server stops. With the overlay off, nothing listens on the port. ConfigSyncTest reuses get to
 * probe the overlay after a config push.
 */
package com.telrelin.casterhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J7: the OBS overlay over HTTP, started with the server and stopped with it. */
class ObsOverlayTest {
    /**
     * One client is reused for every request.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeAll
    static void clean() throws Exception {
        TestHost.clearConfigFolder();
    }

    /**
     * Plain GET on localhost. It is package-private so ConfigSyncTest can call it.
     */
    static HttpResponse<String> get(int port, String path) throws IOException, InterruptedException {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void overlayServesThePageAndTheStateWhileTheServerRuns() throws Exception {
        int port = TestHost.freePort();
        // The quotes in the display name check that the JSON escapes them, as the teamOne
        // assertion expects.
        TestHost.useConfig("obsEnabled", "true", "obsPort", Integer.toString(port), "language", "en_us", "redDisplayName", "Crimson \"C\"");
        MinecraftServer server = TestHost.startServer("red:Alice", "blue:Carol");
        // Starting a round moves the phase to starting. No countdownSeconds is set here, so the
        // timer reads Ready 00:10.
        TestHost.console(server, "doggiecasterhud start_round");

        HttpResponse<String> page = get(port, "/");
        assertEquals(200, page.statusCode());
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(page.body().contains("<title>DoggieCasterHud OBS</title>"));

        HttpResponse<String> state = get(port, "/state.json");
        assertEquals(200, state.statusCode());
        // The wildcard CORS header lets a page from any origin read the state.
        assertEquals("*", state.headers().firstValue("Access-Control-Allow-Origin").orElse(""));
        String json = state.body();
        assertTrue(json.contains("\"teamOne\":\"Crimson \\\"C\\\"\""), json);
        assertTrue(json.contains("\"phase\":\"starting\""), json);
        assertTrue(json.contains("\"timeValue\":\"Ready 00:10\""), json);
        assertTrue(json.contains("\"name\":\"Alice\",\"team\":\"red\",\"hp\":20,\"hpVisible\":true"), json);
        assertTrue(json.contains("\"name\":\"Carol\""), json);

        TestHost.stopServer(server);
        // Once the server stops, the port no longer accepts connections.
        assertThrows(ConnectException.class, () -> get(port, "/state.json"));
    }

    @Test
    void nothingIsServedWhenTheOverlayIsOff() throws Exception {
        int port = TestHost.freePort();
        // A freshly chosen free port means the refused connection comes from the overlay being
        // off, not from another listener.
        TestHost.useConfig("obsEnabled", "false", "obsPort", Integer.toString(port));
        MinecraftServer server = TestHost.startServer("red:Alice");
        assertThrows(ConnectException.class, () -> get(port, "/"));
        TestHost.stopServer(server);
    }
}
