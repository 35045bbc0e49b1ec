// Stand-in for the host (Brigadier), written for DoggieCasterHud: a single unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    /**
     * Only word() exists in this stub; Brigadier also offers quoted and greedy strings.
     */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Unquoted words take only 0-9, A-Z, a-z, '_', '-', '.' and '+'.
        for (char c : word.toCharArray()) {
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+')) {
                throw new CommandSyntaxException("Invalid character '" + c + "' in word '" + word + "'");
            }
        }
        return word;
    }
}
