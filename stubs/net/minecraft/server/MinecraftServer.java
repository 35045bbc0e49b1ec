// Stand-in for the host (Minecraft), written for DoggieCasterHud: a server with one overworld, a scoreboard, players and commands.
package net.minecraft.server;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class MinecraftServer {
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));

    public PlayerList m_6846_() {
        return this.playerList;
    }

    public ServerScoreboard m_129896_() {
        return this.scoreboard;
    }

    public Commands m_129892_() {
        return this.commands;
    }

    /** The server's own source, as the console and functions use it: permission level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, 4, "Server", false);
    }

    public ServerLevel overworld() {
        return this.overworld;
    }

    /** Host side: a player joins the overworld at 0 64 0 with permission level 0. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, this.overworld, name);
        player.setPos(0.0, 64.0, 0.0);
        this.playerList.m_11314_().add(player);
        return player;
    }

    /**
     * Host side: the victim dies as in the game. LivingDeathEvent goes to the mods first; unless it
     * is canceled, health drops to 0 and the death and kill criteria are counted for players. The
     * killer may be null, as for /kill.
     */
    public void kill(LivingEntity victim, LivingEntity killer) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)))) {
            return;
        }
        victim.m_21153_(0.0F);
        // Only these three criteria are counted in this stub; Minecraft also counts the teamkill
        // and killedByTeam criteria.
        for (Objective objective : new ArrayList<>(this.scoreboard.m_83466_())) {
            String criteria = objective.m_83321_().getName();
            if (criteria.equals("deathCount") && victim instanceof Player) {
                this.scoreboard.m_83471_(victim.m_6302_(), objective).m_83393_(1);
            }
            if (killer instanceof Player && (criteria.equals("totalKillCount") || criteria.equals("playerKillCount") && victim instanceof Player)) {
                this.scoreboard.m_83471_(killer.m_6302_(), objective).m_83393_(1);
            }
        }
    }
}
