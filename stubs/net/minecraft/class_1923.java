// Stand-in for the game server's chunk position (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    /** A chunk spans 16 blocks on each axis. */
    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1923 pos && pos.field_9181 == field_9181 && pos.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        return 31 * field_9181 + field_9180;
    }
}
