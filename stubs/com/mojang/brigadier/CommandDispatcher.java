// Stand-in for Mojang's brigadier (served by no registry here): keeps the registered literal commands
// and runs the one named by the first word of the input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher<S> {
    private final Map<String, Command<S>> commands = new ConcurrentHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Command<S> command = commands.get(input.trim().split(" ")[0]);
        if (command == null) {
            throw new CommandSyntaxException("Unknown command: " + input);
        }
        return command.run(new CommandContext<>(source));
    }
}
