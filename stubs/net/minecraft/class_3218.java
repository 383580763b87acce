// Stand-in for the game server's server world (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3218 {
    private final Set<class_1923> forcedChunks = new HashSet<>();
    private final class_3215 chunkManager = new class_3215(forcedChunks);
    private final class_5268 properties;

    public class_3218(class_5268 properties) {
        this.properties = properties;
    }

    /** Returns whether the chunk's forced state changed. */
    public boolean method_17988(int x, int z, boolean forced) {
        class_1923 pos = new class_1923(x, z);
        return forced ? forcedChunks.add(pos) : forcedChunks.remove(pos);
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_5268 method_8401() {
        return properties;
    }

    public class_2338 getSharedSpawnPos() {
        return properties.getSpawnPos();
    }
}
