// Stand-in for the game server's player list (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final int viewDistance;

    public class_3324(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public int method_14568() {
        return viewDistance;
    }
}
