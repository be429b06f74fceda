// Stand-in for Mojang's brigadier (served by no registry here): a command or tag text that can't be read.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
