// Stand-in for the game server's server world properties (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

public class class_5268 {
    private final class_2338 spawnPos;

    public class_5268(class_2338 spawnPos) {
        this.spawnPos = spawnPos;
    }

    public class_2338 getSpawnPos() {
        return spawnPos;
    }
}
