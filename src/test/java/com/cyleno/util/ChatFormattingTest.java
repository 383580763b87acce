/*
 * Pins the colour bands of the ChatFormatting helpers and the clamping of the memory bar.
 */
package com.cyleno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;

class ChatFormattingTest {

    private static int colour(class_5250 text) {
        return text.getStyle().getColor();
    }

    @Test
    void valuesTakeTheColourOfTheirBand() {
        // TPS above 18 is green, 16 to 18 inclusive yellow, below 16 red; NaN fails every
        // comparison and lands in red.
        assertEquals(ChatFormatting.GREEN, colour(ChatFormatting.coloredTps(18.01)));
        assertEquals(ChatFormatting.YELLOW, colour(ChatFormatting.coloredTps(18.0)));
        assertEquals(ChatFormatting.YELLOW, colour(ChatFormatting.coloredTps(16.0)));
        assertEquals(ChatFormatting.RED, colour(ChatFormatting.coloredTps(15.99)));
        assertEquals(ChatFormatting.RED, colour(ChatFormatting.coloredTps(Double.NaN)));

        // MSPT below 40 is green, 40 to 50 inclusive yellow, above 50 red; CPU and memory stay
        // yellow up to 90 and 85 inclusive.
        assertEquals(ChatFormatting.GREEN, colour(ChatFormatting.coloredMspt(39.9)));
        assertEquals(ChatFormatting.YELLOW, colour(ChatFormatting.coloredMspt(40.0)));
        assertEquals(ChatFormatting.YELLOW, colour(ChatFormatting.coloredMspt(50.0)));
        assertEquals(ChatFormatting.RED, colour(ChatFormatting.coloredMspt(50.1)));

        assertEquals(ChatFormatting.GREEN, colour(ChatFormatting.coloredCpu(64.9)));
        assertEquals(ChatFormatting.YELLOW, colour(ChatFormatting.coloredCpu(90.0)));
        assertEquals(ChatFormatting.RED, colour(ChatFormatting.coloredCpu(90.1)));

        assertEquals(ChatFormatting.GREEN, colour(ChatFormatting.coloredMemory(69.9)));
        assertEquals(ChatFormatting.YELLOW, colour(ChatFormatting.coloredMemory(85.0)));
        assertEquals(ChatFormatting.RED, colour(ChatFormatting.coloredMemory(85.1)));
    }

    @Test
    void memoryBarClampsItsCellsButNotItsPercent() {
        // Sixteen cells: 45% fills 45 x 16 / 100 = 7.2, shown as 7 full cells and 9 empty.
        assertEquals("[" + "\u2588".repeat(7) + "\u2591".repeat(9) + "] 45.0%", ChatFormatting.memoryBar(45, 100).getString());
        // Cells are held to 0 to 16 while the printed percent keeps 150 and -5.
        assertEquals("[" + "\u2588".repeat(16) + "] 150.0%", ChatFormatting.memoryBar(150, 100).getString());
        assertEquals("[" + "\u2591".repeat(16) + "] -5.0%", ChatFormatting.memoryBar(-5, 100).getString());
        // A maximum of 0 gives an empty bar and 0.0%, with no division result.
        assertEquals("[" + "\u2591".repeat(16) + "] 0.0%", ChatFormatting.memoryBar(5, 0).getString());
    }
}
