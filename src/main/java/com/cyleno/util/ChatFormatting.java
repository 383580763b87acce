package com.cyleno.util;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Chat component builders for colored, formatted text.
 * All methods return mutable text components.
 */
public class ChatFormatting {

    // Color constants
    public static final int GREEN = 0x55FF55;
    public static final int YELLOW = 0xFFFF55;
    public static final int RED = 0xFF5555;
    public static final int AQUA = 0x55FFFF;
    public static final int GRAY = 0xAAAAAA;
    public static final int WHITE = 0xFFFFFF;

    /**
     * Color TPS value: green when >18, yellow 16-18, red <16.
     */
    public static class_5250 coloredTps(double tps) {
        int color;
        // Exactly 18.0 is yellow, not green; NaN fails every comparison and falls through to red.
        if (tps > 18.0) {
            color = GREEN;
        } else if (tps >= 16.0) {
            color = YELLOW;
        } else {
            color = RED;
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        return class_2561.method_43470(String.format("%.1f", tps))
                .method_27696(class_2583.field_24360.method_36139(color));
    }

    /**
     * Color MSPT: green when <40ms, yellow 40-50ms, red >50ms.
     */
    public static class_5250 coloredMspt(double mspt) {
        int color;
        // Exactly 50.0 stays yellow; NaN shows red.
        if (mspt < 40.0) {
            color = GREEN;
        } else if (mspt <= 50.0) {
            color = YELLOW;
        } else {
            color = RED;
        }
        return class_2561.method_43470(String.format("%.1fms", mspt))
                .method_27696(class_2583.field_24360.method_36139(color));
    }

    /**
     * Color CPU%: green when <65%, yellow 65-90%, red >90%.
     */
    public static class_5250 coloredCpu(double percent) {
        int color;
        if (percent < 65.0) {
            color = GREEN;
        } else if (percent <= 90.0) {
            color = YELLOW;
        } else {
            color = RED;
        }
        return class_2561.method_43470(String.format("%.1f%%", percent))
                .method_27696(class_2583.field_24360.method_36139(color));
    }

    /**
     * Color Memory%: green when <70%, yellow 70-85%, red >85%.
     */
    public static class_5250 coloredMemory(double percent) {
        int color;
        if (percent < 70.0) {
            color = GREEN;
        } else if (percent <= 85.0) {
            color = YELLOW;
        } else {
            color = RED;
        }
        return class_2561.method_43470(String.format("%.1f%%", percent))
                .method_27696(class_2583.field_24360.method_36139(color));
    }

    /**
     * Color score out of 100: green >=80, yellow 50-79, red <50.
     * Returns formatted as "Label: score/100" in appropriate color.
     */
    public static class_5250 coloredScore(String label, int score) {
        int color;
        if (score >= 80) {
            color = GREEN;
        } else if (score >= 50) {
            color = YELLOW;
        } else {
            color = RED;
        }
        // The score is not clamped, so 120 prints as "120/100" in green.
        return class_2561.method_43470(String.format("%s: %d/100", label, score))
                .method_27696(class_2583.field_24360.method_36139(color));
    }

    /**
     * Get color for memory percentage used.
     */
    private static int memoryColor(double percent) {
        // Thresholds mirror coloredMemory; change both together so bar and text colors agree.
        if (percent < 70.0) {
            return GREEN;
        } else if (percent <= 85.0) {
            return YELLOW;
        } else {
            return RED;
        }
    }

    /**
     * Visual memory bar: [████████░░░░░░░░] 45.2%
     * Uses block characters with color based on usage level.
     * Filled portion uses █ (full block), empty uses ░ (light shade).
     */
    public static class_5250 memoryBar(long used, long max) {
        return memoryBar(used, max, 16);
    }

    /**
     * Visual memory bar with configurable width.
     * @param used Used memory
     * @param max Maximum memory
     * @param barWidth Total width of the bar
     */
    public static class_5250 memoryBar(long used, long max, int barWidth) {
        // A max of zero or less reports 0% instead of dividing by zero.
        double percent = max > 0 ? (double) used / max * 100.0 : 0.0;
        // Truncates toward zero, so a cell fills only once fully earned: 45 of 100 at width 16
        // gives 7.2, drawn as 7 cells.
        int filled = (int) (percent / 100.0 * barWidth);
        // Clamps so used above max or below zero still draws exactly barWidth cells; a negative
        // barWidth yields an empty bar.
        filled = Math.max(0, Math.min(filled, barWidth));

        // Build bar string
        StringBuilder filledStr = new StringBuilder();
        for (int i = 0; i < filled; i++) {
            filledStr.append('\u2588'); // FULL BLOCK
        }
        StringBuilder emptyStr = new StringBuilder();
        for (int i = filled; i < barWidth; i++) {
            emptyStr.append('\u2591'); // LIGHT SHADE
        }

        // Color and the printed percent use the unclamped value, so 150% shows as "150.0%" in red
        // beside a full bar.
        int color = memoryColor(percent);

        class_5250 bar = class_2561.method_43470("[");
        bar.method_10852(class_2561.method_43470(filledStr.toString())
                .method_27696(class_2583.field_24360.method_36139(color)));
        bar.method_10852(class_2561.method_43470(emptyStr.toString())
                .method_27696(class_2583.field_24360.method_36139(GRAY)));
        // The trailing space separates the bar from the percent.
        bar.method_10852(class_2561.method_43470("] "));
        bar.method_10852(class_2561.method_43470(String.format("%.1f%%", percent))
                .method_27696(class_2583.field_24360.method_36139(color)));

        return bar;
    }
}
