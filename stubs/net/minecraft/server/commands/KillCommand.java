// Stand-in for the host (Minecraft), written for DoggieCasterHud: /kill <player>, at permission level 2, so a player can die
// from the console; the death itself is MinecraftServer.kill.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class KillCommand {
    private KillCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft, a target is required here; a bare /kill does not kill the sender.
        dispatcher.register(Commands.m_82127_("kill")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .executes(context -> {
                    ServerPlayer target = EntityArgument.m_91474_(context, "target");
                    context.getSource().m_81377_().kill(target, null);
                    context.getSource().sendSuccess(Component.m_237113_("Killed " + target.m_6302_()));
                    return 1;
                })));
    }
}
