// Stand-in for the host (Minecraft), written for DoggieCasterHud: an argument naming one online player.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(String word) throws CommandSyntaxException {
        // Only @s passes among selectors here; Minecraft also accepts @p, @r and other selectors
        // narrowed to one player.
        if (word.startsWith("@") && !word.equals("@s")) {
            throw new CommandSyntaxException("Unknown selector type '" + word + "'");
        }
        return new EntitySelector(word);
    }
}
