// Stand-in for the host (Minecraft dedicated server with Forge), written for DoggieCasterHud: loads the mod, starts a server with the
// players given as team:name, ticks it 20 times a second and runs each line of standard input as a console command.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        // Each argument becomes a player who is already on the server and joined to a team, with
        // the team created on first use. The game's server main instead takes startup options and
        // waits for players to connect over the network.
        for (String arg : args) {
            int colon = arg.indexOf(':');
            if (colon <= 0 || colon == arg.length() - 1) {
                throw new IllegalArgumentException("Expected team:name, got " + arg);
            }
            String teamName = arg.substring(0, colon);
            PlayerTeam team = server.m_129896_().m_83489_(teamName);
            if (team == null) {
                team = server.m_129896_().addPlayerTeam(teamName);
            }
            ServerPlayer player = server.addPlayer(arg.substring(colon + 1));
            server.m_129896_().addPlayerToTeam(player.m_6302_(), team);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.println("Server started with " + server.m_6846_().m_11314_().size() + " players. Console commands run at permission level 4; end input to stop.");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean endOfInput = new AtomicBoolean();
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                System.out.println("Console closed: " + exception.getMessage());
            }
            endOfInput.set(true);
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        long nextTick = System.nanoTime();
        while (true) {
            // Read the flag before draining, so every line read before the end is still run.
            boolean ended = endOfInput.get();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!line.isBlank()) {
                    server.m_129892_().m_230957_(server.m_129893_(), line.trim());
                }
            }
            if (ended) {
                break;
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        System.out.println("Server stopped.");
    }
}
