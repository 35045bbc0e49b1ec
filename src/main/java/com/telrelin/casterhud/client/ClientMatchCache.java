/*
 * Holds the latest match-state packet on the client with its arrival time; update replaces both,
 * and fresh reports whether the packet came within the last 3 seconds.
 */
package com.telrelin.casterhud.client;

import com.telrelin.casterhud.network.MatchStatePacket;

public final class ClientMatchCache {
    private static MatchStatePacket latest = MatchStatePacket.empty();
    private static long lastUpdateMs = 0L;

    private ClientMatchCache() {
    }

    public static void update(MatchStatePacket packet) {
        latest = packet;
        lastUpdateMs = System.currentTimeMillis();
    }

    public static MatchStatePacket latest() {
        return latest;
    }

    public static boolean fresh() {
        return System.currentTimeMillis() - lastUpdateMs < 3000L;
    }
}
