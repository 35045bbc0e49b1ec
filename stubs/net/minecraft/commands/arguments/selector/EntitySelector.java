// Stand-in for the host (Minecraft), written for DoggieCasterHud: a player named directly, or @s for the source's own player.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String target;

    public EntitySelector(String target) {
        this.target = target;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = "@s".equals(this.target)
                ? (source.getEntity() instanceof ServerPlayer self ? self : null)
                : source.m_81377_().m_6846_().m_11255_(this.target);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
