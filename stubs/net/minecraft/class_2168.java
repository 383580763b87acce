// Stand-in for the game server's command source (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, int permissionLevel, Consumer<class_2561> output) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** This stand-in has one console and no other operators to tell, so the flag changes nothing. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }

    public void method_9213(class_2561 message) {
        output.accept(message);
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }
}
