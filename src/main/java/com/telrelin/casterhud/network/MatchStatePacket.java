/*
 * Carries a snapshot of a match to the client: team scores and round counters, HUD labels and
 * timer text, team names and colours, view flags, language, and one player list per team. encode
 * writes the fields in a fixed order and decode reads them back in that same order. writePlayers
 * and readPlayers handle each team list as a count followed by per-player fields. handle queues
 * work that passes the decoded packet to ClientMatchCache.update, but only on the client dist.
 * empty() supplies a default state for when no match data exists yet.
 */
package com.telrelin.casterhud.network;

import com.telrelin.casterhud.client.ClientMatchCache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MatchStatePacket(
        int redScore,
        int blueScore,
        int redRoundScore,
        int blueRoundScore,
        int round,
        int matchWinRounds,
        String victoryCondition,
        String matchModeLabel,
        String roundScoreLabel,
        String mainLabel,
        String mainValue,
        String timeLabel,
        String timeValue,
        boolean timerVisible,
        String phase,
        String timerColor,
        String redDisplayName,
        String blueDisplayName,
        int redColor,
        int blueColor,
        boolean observerView,
        boolean casterSeeAllGlow,
        String language,
        List<PlayerView> red,
        List<PlayerView> blue) {
    /**
     * The default state has zero scores and round, 15 as matchWinRounds, fixed label strings,
     * phase "idle" and a white timer. The red and blue colours are 0xFFE5484D and 0xFF3B82F6. Both
     * view flags are off, the language is "zh_cn", and the two player lists are empty List.of()
     * lists.
     */
    public static MatchStatePacket empty() {
        return new MatchStatePacket(0, 0, 0, 0, 0, 15, "胜利条件：全歼敌方队伍", "歼灭战", "击杀", "回合", "0", "时间", "", true, "idle", "white",
                "red", "blue", 0xFFE5484D, 0xFF3B82F6, false, false, "zh_cn", List.of(), List.of());
    }

    /**
     * The write order here is the wire format, because decode reads in exactly this sequence. A
     * field added, removed or moved in only one of the two methods makes every later field read
     * from the wrong bytes.
     */
    public static void encode(MatchStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.redScore);
        buf.m_130130_(packet.blueScore);
        buf.m_130130_(packet.redRoundScore);
        buf.m_130130_(packet.blueRoundScore);
        buf.m_130130_(packet.round);
        buf.m_130130_(packet.matchWinRounds);
        buf.m_130070_(packet.victoryCondition);
        buf.m_130070_(packet.matchModeLabel);
        buf.m_130070_(packet.roundScoreLabel);
        buf.m_130070_(packet.mainLabel);
        buf.m_130070_(packet.mainValue);
        buf.m_130070_(packet.timeLabel);
        buf.m_130070_(packet.timeValue);
        buf.writeBoolean(packet.timerVisible);
        buf.m_130070_(packet.phase);
        buf.m_130070_(packet.timerColor);
        buf.m_130070_(packet.redDisplayName);
        buf.m_130070_(packet.blueDisplayName);
        // Colours use writeInt while the other ints use m_130130_. decode mirrors this with
        // readInt at the same positions.
        buf.writeInt(packet.redColor);
        buf.writeInt(packet.blueColor);
        buf.writeBoolean(packet.observerView);
        buf.writeBoolean(packet.casterSeeAllGlow);
        buf.m_130070_(packet.language);
        // Red goes before blue because decode's two trailing readPlayers calls fill the red
        // component first and then blue.
        writePlayers(buf, packet.red);
        writePlayers(buf, packet.blue);
    }

    /**
     * Java evaluates constructor arguments left to right. Each read therefore consumes the buffer
     * in record-component order, which is what lets this single call mirror encode.
     */
    public static MatchStatePacket decode(FriendlyByteBuf buf) {
        return new MatchStatePacket(
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readBoolean(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130277_(),
                readPlayers(buf),
                readPlayers(buf));
    }

    /**
     * enqueueWork defers the cache update to the main thread. DistExecutor keeps the
     * ClientMatchCache reference from running on a dedicated server. The packet is marked handled
     * right away, before the queued work runs.
     */
    public static void handle(MatchStatePacket packet, Supplier<NetworkEvent.Context> context) {
        var ctx = context.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMatchCache.update(packet)));
        ctx.setPacketHandled(true);
    }

    /**
     * Each player is written as uuid, name, team key, hp, four flags, x/y/z as doubles and the
     * dimension string, then the extras. Both players and each player's extras must be non-null,
     * since size() is called on them.
     */
    private static void writePlayers(FriendlyByteBuf buf, List<PlayerView> players) {
        buf.m_130130_(players.size());
        for (PlayerView player : players) {
            buf.m_130077_(player.uuid);
            buf.m_130070_(player.name);
            buf.m_130070_(player.teamKey);
            buf.m_130130_(player.hp);
            buf.writeBoolean(player.hpVisible);
            buf.writeBoolean(player.tacticalVisible);
            buf.writeBoolean(player.alive);
            buf.writeBoolean(player.online);
            buf.writeDouble(player.x);
            buf.writeDouble(player.y);
            buf.writeDouble(player.z);
            buf.m_130070_(player.dimension);
            // Extras are length-prefixed so the reader knows how many strings follow. An empty
            // list writes only a zero count.
            buf.m_130130_(player.extras.size());
            for (String extra : player.extras) {
                buf.m_130070_(extra);
            }
        }
    }

    /**
     * Mirrors writePlayers field for field, with the leading count used to size the list. The
     * lists returned here, and each extras list, are mutable ArrayLists, unlike the List.of()
     * lists from empty().
     */
    private static List<PlayerView> readPlayers(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<PlayerView> players = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID uuid = buf.m_130259_();
            String name = buf.m_130277_();
            String teamKey = buf.m_130277_();
            int hp = buf.m_130242_();
            boolean hpVisible = buf.readBoolean();
            boolean tacticalVisible = buf.readBoolean();
            boolean alive = buf.readBoolean();
            boolean online = buf.readBoolean();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            String dimension = buf.m_130277_();
            int extraSize = buf.m_130242_();
            List<String> extras = new ArrayList<>(extraSize);
            for (int j = 0; j < extraSize; j++) extras.add(buf.m_130277_());
            players.add(new PlayerView(uuid, name, teamKey, hp, hpVisible, tacticalVisible, alive, online, x, y, z, dimension, extras));
        }
        return players;
    }

    /**
     * readPlayers builds this record by passing values positionally. Reordering the components
     * here must be matched in that constructor call, as well as in the wire order.
     */
    public record PlayerView(UUID uuid, String name, String teamKey, int hp, boolean hpVisible, boolean tacticalVisible,
                             boolean alive, boolean online, double x, double y, double z,
                             String dimension, List<String> extras) {
    }
}
