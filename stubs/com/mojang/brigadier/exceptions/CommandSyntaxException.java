// Stand-in for the host (Brigadier), written for DoggieCasterHud: a command line that does not parse or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
