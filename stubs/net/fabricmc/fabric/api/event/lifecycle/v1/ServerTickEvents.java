// Stand-in for the Fabric loader and Fabric API, which no registry here serves: only the members
// that the mod calls. The game server stand-in fires the events where the real host does.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = new Event<>(callbacks -> server -> {
        for (StartTick callback : callbacks) {
            callback.onStartTick(server);
        }
    });

    public static final Event<EndTick> END_SERVER_TICK = new Event<>(callbacks -> server -> {
        for (EndTick callback : callbacks) {
            callback.onEndTick(server);
        }
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
