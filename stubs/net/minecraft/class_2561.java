// Stand-in for the game server's chat text (intermediary name), which no registry here serves: only the
// members that the mod calls, doing their work in memory.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** The plain text with all its parts, as the host prints it on the console. */
    String getString();
}
