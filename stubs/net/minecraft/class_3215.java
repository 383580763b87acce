// Stand-in for the game server's server chunk manager (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

import java.util.Set;

/** Loads no terrain: the chunks it holds are the world's forced ones. */
public class class_3215 {
    private final Set<class_1923> loadedChunks;

    class_3215(Set<class_1923> loadedChunks) {
        this.loadedChunks = loadedChunks;
    }

    public int method_14151() {
        return loadedChunks.size();
    }
}
