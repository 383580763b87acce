// Stand-in for the Fabric loader and Fabric API, which no registry here serves: only the members
// that the mod calls. The game server stand-in fires the events where the real host does.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
