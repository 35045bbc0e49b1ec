// Stand-in for the host (Brigadier), written for DoggieCasterHud: the source and the parsed arguments of one command.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return this.source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = this.arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // A wrong type throws ClassCastException here; Brigadier throws IllegalArgumentException.
        return type.cast(value);
    }
}
