// Stand-in for the game server's text style (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    private final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb);
    }

    /** The RGB colour, or null for the default one. */
    public Integer getColor() {
        return color;
    }
}
