/*
 * Serves a live match overlay over plain HTTP: "/" returns a self-contained HTML page, and
 * "/state.json" returns the current match state as hand-built JSON. start binds the server using
 * the config snapshot and records the MinecraftServer. Each request to "/state.json" runs
 * buildState, which turns a MatchStateBuilder.full snapshot into JSON through appendTeam,
 * appendPlayer, numeric, escape and hex. The page's script fetches that JSON every 500 ms and
 * redraws the scoreboard and both team panels. start and stop share the two static fields and are
 * synchronized so that they run one at a time.
 */
package com.telrelin.casterhud.server;

import com.telrelin.casterhud.CasterHud;
import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.network.MatchStatePacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder; at most one HTTP server exists at a time, because start always calls stop
 * before creating a new one.
 */
public final class CasterHudWebServer {
    /**
     * Null while no endpoint is running; start sets it and stop clears it.
     */
    private static HttpServer httpServer;
    /**
     * Read by request threads without locking; stop sets it to null, and buildState then answers
     * "{}".
     */
    private static MinecraftServer minecraftServer;

    private CasterHudWebServer() {
    }

    /**
     * Takes a fresh config snapshot on each call, so calling this again after a config change
     * rebinds to the current port or, when disabled, only tears down the old server.
     */
    public static synchronized void start(MinecraftServer server) {
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // Releases the old socket before binding, so restarting on the same port does not fail
        // with address-in-use.
        stop();
        if (!config.obsEnabled()) {
            return;
        }
        try {
            minecraftServer = server;
            // Binds every interface on the configured port; a backlog of 0 lets the system choose
            // its default queue length.
            httpServer = HttpServer.create(new InetSocketAddress("0.0.0.0", config.obsPort()), 0);
            // The "/" context matches any path that "/state.json" does not match more
            // specifically, so unknown paths also get the page.
            httpServer.createContext("/", exchange -> respond(exchange, 200, "text/html; charset=utf-8", page()));
            httpServer.createContext("/state.json", exchange -> respond(exchange, 200, "application/json; charset=utf-8", buildState()));
            httpServer.start();
            CasterHud.LOGGER.info("DoggieCasterHud OBS endpoint started on http://0.0.0.0:{}/", config.obsPort());
        } catch (IOException exception) {
            CasterHud.LOGGER.warn("Failed to start DoggieCasterHud OBS endpoint", exception);
        }
    }

    public static synchronized void stop() {
        if (httpServer != null) {
            // A delay of 0 closes the listener without waiting for in-flight exchanges to finish.
            httpServer.stop(0);
            httpServer = null;
        }
        minecraftServer = null;
    }

    /**
     * Sets Content-Length from the UTF-8 byte count, not the character count, because the Chinese
     * labels take several bytes per character.
     */
    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The wildcard CORS header lets pages served from other origins fetch "/state.json".
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response body stream ends the exchange.
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static String buildState() {
        // Copies the field once, so a concurrent stop cannot turn it null between the check and
        // the use below.
        MinecraftServer server = minecraftServer;
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (server == null) {
            // The page's script falls back to defaults for every missing field, so an empty object
            // still renders.
            return "{}";
        }
        MatchStatePacket state = MatchStateBuilder.full(server);
        StringBuilder json = new StringBuilder(4096);
        json.append('{');
        json.append("\"mod\":\"DoggieCasterHud\",");
        json.append("\"version\":\"0.136\",");
        json.append("\"teamOne\":\"").append(escape(state.redDisplayName())).append("\",");
        json.append("\"teamTwo\":\"").append(escape(state.blueDisplayName())).append("\",");
        json.append("\"language\":\"").append(escape(state.language())).append("\",");
        json.append("\"matchMode\":\"").append(escape(state.matchModeLabel())).append("\",");
        json.append("\"roundScoreLabel\":\"").append(escape(state.roundScoreLabel())).append("\",");
        // True only when the score pool is on and the mode is SCORE, TIMED or CUSTOM; for example,
        // a pool target of 10 in SCORE mode makes roundTargetScore 10 instead of roundWinScore.
        boolean poolRoundJudge = config.scorePoolEnabled() && (config.matchMode() == CasterHudConfig.MatchMode.SCORE
                || config.matchMode() == CasterHudConfig.MatchMode.TIMED
                || config.matchMode() == CasterHudConfig.MatchMode.CUSTOM);
        json.append("\"poolRoundJudge\":").append(poolRoundJudge).append(',');
        json.append("\"poolScoreRace\":false,");
        json.append("\"roundTargetScore\":").append(poolRoundJudge ? config.scorePoolTarget() : config.roundWinScore()).append(',');
        json.append("\"matchWinRounds\":").append(state.matchWinRounds()).append(',');
        // The label is English only when the packet's language starts with lowercase "en"; any
        // other language gets the Chinese label.
        json.append("\"mainTargetLabel\":\"").append(escape(state.language().startsWith("en") ? "Rounds To Win" : "胜利所需回合")).append("\",");
        json.append("\"redScore\":").append(state.redScore()).append(',');
        json.append("\"blueScore\":").append(state.blueScore()).append(',');
        json.append("\"redRoundScore\":").append(state.redRoundScore()).append(',');
        json.append("\"blueRoundScore\":").append(state.blueRoundScore()).append(',');
        json.append("\"mainLabel\":\"").append(escape(state.mainLabel())).append("\",");
        json.append("\"mainValue\":\"").append(escape(state.mainValue())).append("\",");
        json.append("\"timeLabel\":\"").append(escape(state.timeLabel())).append("\",");
        json.append("\"timeValue\":\"").append(escape(state.timeValue())).append("\",");
        json.append("\"timerVisible\":").append(state.timerVisible()).append(',');
        json.append("\"phase\":\"").append(escape(state.phase())).append("\",");
        json.append("\"timerColor\":\"").append(escape(state.timerColor())).append("\",");
        json.append("\"victoryCondition\":\"").append(escape(state.victoryCondition())).append("\",");
        json.append("\"style\":{");
        // Team colors come from the config, not the packet, and are written as eight-digit hex
        // strings through hex.
        json.append("\"red\":\"").append(escape(hex(config.redColor()))).append("\",");
        json.append("\"blue\":\"").append(escape(hex(config.blueColor()))).append("\"");
        json.append("},");
        json.append("\"teams\":{");
        appendTeam(json, state.red(), "red");
        json.append(',');
        appendTeam(json, state.blue(), "blue");
        json.append("}}");
        return json.toString();
    }

    /**
     * Writes the team as a keyed JSON array, adding a comma before every element except the first;
     * an empty list yields "key":[].
     */
    private static void appendTeam(StringBuilder json, List<MatchStatePacket.PlayerView> players, String key) {
        json.append('"').append(key).append("\":[");
        boolean first = true;
        for (MatchStatePacket.PlayerView player : players) {
            if (!first) {
                json.append(',');
            }
            first = false;
            appendPlayer(json, player);
        }
        json.append(']');
    }

    /**
     * Emits one player object; text fields go through escape, while numbers and booleans are
     * appended as Java prints them.
     */
    private static void appendPlayer(StringBuilder json, MatchStatePacket.PlayerView player) {
        json.append('{');
        json.append("\"uuid\":\"").append(player.uuid()).append("\",");
        json.append("\"name\":\"").append(escape(player.name())).append("\",");
        json.append("\"team\":\"").append(escape(player.teamKey())).append("\",");
        json.append("\"hp\":").append(player.hp()).append(',');
        json.append("\"hpVisible\":").append(player.hpVisible()).append(',');
        json.append("\"alive\":").append(player.alive()).append(',');
        json.append("\"online\":").append(player.online()).append(',');
        json.append("\"x\":").append(player.x()).append(',');
        json.append("\"y\":").append(player.y()).append(',');
        json.append("\"z\":").append(player.z()).append(',');
        json.append("\"dimension\":\"").append(escape(player.dimension())).append("\",");
        json.append("\"scores\":{");
        boolean first = true;
        // Each extra is a "key:value" string that becomes one entry of the scores object; for
        // example, "kills:3" gives "kills":3.
        for (String extra : player.extras()) {
            if (!first) {
                json.append(',');
            }
            first = false;
            // The limit of 2 keeps any further colons in the value, so "a:b:c" gives the key a and
            // the quoted value "b:c", and "flag" with no colon gives "flag":0.
            String[] parts = extra.split(":", 2);
            json.append('"').append(escape(parts[0])).append("\":").append(parts.length > 1 ? numeric(parts[1]) : "0");
        }
        json.append("}}");
    }

    /**
     * Integer.parseInt is used only as a check: values it accepts are emitted bare, and anything
     * else, such as "1.5", becomes an escaped JSON string.
     */
    private static String numeric(String raw) {
        try {
            Integer.parseInt(raw);
            return raw;
        } catch (NumberFormatException exception) {
            return "\"" + escape(raw) + "\"";
        }
    }

    /**
     * Backslash and double quote are escaped, control characters such as newlines are written as
     * JSON unicode escapes, and null becomes an empty string.
     */
    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; for example, a"b becomes a\"b.
        String escaped = value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
        StringBuilder json = new StringBuilder(escaped.length());
        for (char c : escaped.toCharArray()) {
            json.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.toString();
    }

    /**
     * Prints all 32 bits as eight uppercase digits; 0xFFE5484D gives "#FFE5484D", with the top
     * byte first.
     */
    private static String hex(int color) {
        return String.format("#%08X", color);
    }

    /**
     * Builds a one-line win rule for the configured mode, in English when the language starts with
     * "en" in any case and in Chinese otherwise; a null language also gives Chinese.
     */
    private static String victoryCondition(CasterHudConfig.Snapshot config, String roundLabel, String language) {
        boolean english = language != null && language.toLowerCase(Locale.ROOT).startsWith("en");
        if (english) {
            return switch (config.matchMode()) {
                case ELIMINATION -> "Win: eliminate the enemy team";
                // With the pool on, the pool label and target are named; for example, label
                // "Points" and target 10 give "Round: Points reaches 10".
                case SCORE -> config.scorePoolEnabled()
                        ? "Round: " + config.scorePoolLabel() + " reaches " + config.scorePoolTarget()
                        : "Round: " + roundLabel + " reaches " + config.roundWinScore();
                case TIMED -> "Win: higher " + roundLabel + " when time ends";
                case CUSTOM -> "Win: custom rules";
            };
        }
        return switch (config.matchMode()) {
            case ELIMINATION -> "全歼敌方队伍";
            case SCORE -> config.scorePoolEnabled()
                    ? config.scorePoolLabel() + " 达到 " + config.scorePoolTarget()
                    : roundLabel + " 达到 " + config.roundWinScore();
            case TIMED -> "时间结束时 " + roundLabel + " 更高";
            case CUSTOM -> "自定义规则";
        };
    }

    /**
     * The script polls "/state.json" every 500 ms. It prefers victoryCondition over
     * roundScoreLabel for the tag, clamps hp to 0..20 and draws it as hp*5 percent width, colors
     * the bar at the 6 and 12 thresholds, HTML-escapes names and extras, and shows at most three
     * score entries per player.
     */
    private static String page() {
        return """
                <!doctype html>
                <html lang="zh-CN">
                <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width,initial-scale=1">
                <title>DoggieCasterHud OBS</title>
                <style>
                html,body{margin:0;width:100%;height:100%;overflow:hidden;background:transparent;font-family:Segoe UI,Microsoft YaHei,Arial,sans-serif;color:#fff}
                .tags{position:absolute;top:8px;left:50%;transform:translateX(-50%);display:flex;gap:8px}.tag{background:linear-gradient(#b9b9b9,#777);border:3px solid #050505;padding:5px 18px;font-weight:900;text-shadow:0 1px #333}
                .score{position:absolute;top:48px;left:50%;transform:translateX(-50%);display:grid;grid-template-columns:280px 150px 280px;grid-template-rows:58px 34px;align-items:center;min-width:710px;background:rgba(3,6,12,.84);border:1px solid rgba(255,255,255,.14);box-shadow:0 6px 22px rgba(0,0,0,.34);font-weight:900;text-align:center}
                .teamName{height:58px;display:grid;grid-template-columns:1fr 54px;align-items:center;padding:0 14px;font-size:24px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis}.teamName.redName{background:rgba(229,72,77,.72)}.teamName.blueName{grid-template-columns:54px 1fr;background:rgba(59,130,246,.72)}
                .won{font-size:28px}.mid{grid-row:1/3;grid-column:2;background:rgba(0,0,0,.3);align-self:stretch;display:flex;flex-direction:column;align-items:center;justify-content:center;color:#d6dde8}.mainLabel{font-size:15px;color:#b9c3d0}.main{font-size:34px;color:#fff}.time{font-size:20px;color:#f8fafc;margin-top:6px}
                .roundScore{font-size:15px;color:#cdd6e3;padding:0 14px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis}.roundScore.left{text-align:left}.roundScore.right{text-align:right}
                .team{position:absolute;top:96px;width:336px;background:rgba(8,13,20,.76);border:1px solid rgba(255,255,255,.14);padding:10px;border-radius:8px}
                .red{left:22px;border-left:4px solid #e5484d}.blue{right:22px;border-right:4px solid #3b82f6}
                .head{color:#d6dde8;font-size:14px;margin-bottom:8px;font-weight:800}
                .row{display:grid;grid-template-columns:1fr 44px;gap:8px;background:rgba(255,255,255,.08);border-radius:6px;margin:7px 0;padding:7px}.row.dead{filter:grayscale(1);opacity:.48}
                .name{font-weight:800;overflow:hidden;white-space:nowrap;text-overflow:ellipsis}.hp{text-align:right;font-weight:900}
                .track{grid-column:1/3;height:7px;background:rgba(255,255,255,.16);border-radius:999px;overflow:hidden}.fill{height:100%;background:#22c55e}
                .extra{grid-column:1/3;color:#b9c3d0;font-size:12px;overflow:hidden;white-space:nowrap;text-overflow:ellipsis}
                </style>
                </head>
                <body>
                <div class="tags"><div id="mode" class="tag">积分战</div><div id="scoreLabel" class="tag">判定积分：击杀</div></div>
                <div class="score"><div id="rn" class="teamName redName"><span>RED</span><b id="rs" class="won">0</b></div><div class="mid"><div class="mainLabel">胜利所需回合</div><div id="main" class="main">15</div><div id="time" class="time">05:00</div></div><div id="bn" class="teamName blueName"><b id="bs" class="won">0</b><span>BLUE</span></div><div id="rr" class="roundScore left">本回合击杀：0</div><div></div><div id="br" class="roundScore right">本回合击杀：0</div></div>
                <section class="team red"><div class="head"><b id="rh">RED</b></div><div id="red"></div></section>
                <section class="team blue"><div class="head"><b id="bh">BLUE</b></div><div id="blue"></div></section>
                <script>
                async function load(){const s=await fetch('/state.json',{cache:'no-store'}).then(r=>r.json());const en=(s.language||'').startsWith('en');rn.querySelector('span').textContent=s.teamOne||'RED';bn.querySelector('span').textContent=s.teamTwo||'BLUE';rh.textContent=s.teamOne||'RED';bh.textContent=s.teamTwo||'BLUE';mode.textContent=s.matchMode||(en?'Elimination':'歼灭战');scoreLabel.textContent=s.victoryCondition||s.roundScoreLabel||'Kills';document.querySelector('.mainLabel').textContent=s.mainTargetLabel||(en?'Rounds To Win':'胜利所需回合');rs.textContent=s.redScore??0;bs.textContent=s.blueScore??0;main.textContent=s.matchWinRounds??15;time.textContent=s.timerVisible?(s.timeValue||'--:--'):'';time.style.color=({yellow:'#ffd166',cyan:'#22d3ee',gold:'#ffc857',red:'#ff6b6b',gray:'#b9c3d0',muted:'#b9c3d0'}[s.timerColor]||'#f8fafc');const prefix=en?'This round ':'本回合';rr.textContent=prefix+(s.roundScoreLabel||'Kills')+': '+(s.redRoundScore??0);br.textContent=prefix+(s.roundScoreLabel||'Kills')+': '+(s.blueRoundScore??0);draw('red',s.teams?.red||[]);draw('blue',s.teams?.blue||[])}
                function draw(id,players){const esc=v=>String(v).replace(/[&<>"']/g,c=>'&#'+c.charCodeAt(0)+';');document.getElementById(id).innerHTML=players.map(p=>{const hp=Math.max(0,Math.min(20,p.hp||0));const hpText=p.hpVisible?hp:(p.alive?'?':'0');const extras=Object.entries(p.scores||{}).slice(0,3).map(([k,v])=>k+':'+v).join('  ');return `<div class="row ${!p.alive?'dead':''}"><div class=name>${esc(p.name)}</div><div class=hp>${hpText}</div><div class=track>${p.hpVisible?`<div class=fill style="width:${hp*5}%;background:${hp<=0?'#6b7280':hp<=6?'#ef4444':hp<=12?'#f59e0b':'#22c55e'}"></div>`:''}</div><div class=extra>${esc(extras)}</div></div>`}).join('')}
                setInterval(load,500);load();
                </script>
                </body>
                </html>
                """;
    }
}
