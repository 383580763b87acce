// Stand-in for the Fabric loader and Fabric API, which no registry here serves: only the members
// that the mod calls. The game server stand-in fires the events where the real host does.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(callbacks -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback callback : callbacks) {
            callback.register(dispatcher, registryAccess, environment);
        }
    });

    /** The host's registry access and registration environment are not stood in for: the mod reads neither. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
