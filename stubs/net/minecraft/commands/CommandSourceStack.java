// Stand-in for the host (Minecraft), written for DoggieCasterHud: who runs a command, at which permission level.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String name;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String name, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.silent = silent;
    }

    public boolean m_6761_(int permissionLevel) {
        return this.permissionLevel >= permissionLevel;
    }

    public MinecraftServer m_81377_() {
        return this.server;
    }

    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(this.server, this.entity, permissionLevel, this.name, this.silent);
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(this.server, this.entity, this.permissionLevel, this.name, true);
    }

    public Entity getEntity() {
        return this.entity;
    }

    /** A failure goes to the player who ran the command, or to the console; a silenced source says nothing. */
    public void sendFailure(Component message) {
        if (this.silent) {
            return;
        }
        if (this.entity instanceof Player player) {
            player.m_5661_(message, false);
        } else {
            System.out.println("[" + this.name + "] " + message.getString());
        }
    }

    /** Host side: the stand-in's vanilla commands tell their success where failures go. */
    public void sendSuccess(Component message) {
        // Successes are not broadcast to operators here, unlike the game.
        sendFailure(message);
    }
}
