// Stand-in for the game server's player (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

import java.util.function.Consumer;

public class class_3222 {
    private final int permissionLevel;
    private final Consumer<class_2561> connection;

    public class_3222(int permissionLevel, Consumer<class_2561> connection) {
        this.permissionLevel = permissionLevel;
        this.connection = connection;
    }

    public void method_43496(class_2561 message) {
        connection.accept(message);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }
}
