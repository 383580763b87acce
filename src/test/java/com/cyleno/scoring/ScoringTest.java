/*
 * Checks PerformanceGrader's sub-score bands, weighting and half-up rounding, the score-to-grade
 * mapping and its colours, and how PlayerCapacityCalculator picks its bottleneck and bounds its
 * range.
 */
package com.cyleno.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyleno.api.PerformanceGrade;
import com.cyleno.data.CpuSnapshot;
import com.cyleno.data.MemorySnapshot;
import com.cyleno.data.TpsSnapshot;
import com.cyleno.util.ChatFormatting;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScoringTest {
    private static final long MIB = 1024 * 1024;

    private final PerformanceGrader grader = new PerformanceGrader();
    private final PlayerCapacityCalculator calculator = new PlayerCapacityCalculator();

    /**
     * Process and system load both take cpuLoad; memory is heapPercent x 100 against 10,000, so 50
     * gives 5,000 of 10,000.
     */
    private PerformanceGrader.GradingResult grade(double tps, double mspt95th, double heapPercent, double cpuLoad) {
        return grader.grade(new TpsSnapshot(tps, 10, 5, 20, mspt95th), new CpuSnapshot(cpuLoad, cpuLoad, 1, 2),
            new MemorySnapshot((long) (heapPercent * 100), 10_000, 10_000, 0, 0, 0));
    }

    /**
     * Free heap is given in MiB and converted to bytes; every other TPS field is fixed.
     */
    private PlayerCapacityCalculator.PlayerCapacity capacity(double tps, long freeHeapMib, double cpuLoad, int players) {
        return calculator.calculate(new TpsSnapshot(tps, 10, 5, 20, 20), new CpuSnapshot(cpuLoad, cpuLoad, 1, 2),
            new MemorySnapshot(0, freeHeapMib * MIB, 0, 0, 0, 0), players);
    }

    @Test
    void subScoresFollowTheirBands() {
        // TPS: from 19.9 scores 100, just under drops to 95, 18.0 gives 70, just under 18 drops to
        // 50, 8.0 gives 24, and a negative TPS gives 0.
        assertEquals(100, grade(19.9, 50, 50, 30).tpsScore());
        assertEquals(95, grade(19.89, 50, 50, 30).tpsScore());
        assertEquals(70, grade(18.0, 50, 50, 30).tpsScore());
        assertEquals(50, grade(17.99, 50, 50, 30).tpsScore());
        assertEquals(24, grade(8.0, 50, 50, 30).tpsScore());
        assertEquals(0, grade(-1, 50, 50, 30).tpsScore());

        // Memory: up to 50% scores 100, just over 90, over 95 only 10.
        assertEquals(100, grade(20, 50, 50, 30).memoryScore());
        assertEquals(90, grade(20, 50, 50.01, 30).memoryScore());
        assertEquals(10, grade(20, 50, 95.01, 30).memoryScore());

        // CPU: up to 30% scores 100, above it 85, above 95 only 10, and a negative load 50.
        assertEquals(100, grade(20, 50, 50, 30).cpuScore());
        assertEquals(85, grade(20, 50, 50, 30.1).cpuScore());
        assertEquals(10, grade(20, 50, 50, 95.1).cpuScore());
        assertEquals(50, grade(20, 50, 50, -1).cpuScore());

        // Stability follows the fourth value: up to 50 scores 100, above it 85, above 100 only 10.
        assertEquals(100, grade(20, 50, 50, 30).stabilityScore());
        assertEquals(85, grade(20, 50.1, 50, 30).stabilityScore());
        assertEquals(10, grade(20, 100.1, 50, 30).stabilityScore());
    }

    @Test
    void scoreWeighsSubScoresAndRoundsHalfUp() {
        // 95 * 0.35 + 60 * 0.25 + 85 * 0.2 + 85 * 0.2 = 82.25
        PerformanceGrader.GradingResult result = grade(19.5, 55, 75, 40);
        // 82.25 rounds down to 82, which is at least 80 and so EXCELLENT.
        assertEquals(82, result.score());
        assertEquals(PerformanceGrade.EXCELLENT, result.grade());
        // 50 * 0.35 + 100 * 0.25 + 100 * 0.2 + 100 * 0.2 = 82.5
        assertEquals(83, grade(15.0, 50, 50, 30).score());
    }

    @Test
    void everyScoreHasTheGradeOfItsBandInTheScoreColour() {
        assertEquals(PerformanceGrade.CRITICAL, PerformanceGrade.fromScore(Integer.MIN_VALUE));
        assertEquals(PerformanceGrade.CRITICAL, PerformanceGrade.fromScore(29));
        assertEquals(PerformanceGrade.POOR, PerformanceGrade.fromScore(30));
        assertEquals(PerformanceGrade.FAIR, PerformanceGrade.fromScore(50));
        assertEquals(PerformanceGrade.GOOD, PerformanceGrade.fromScore(65));
        assertEquals(PerformanceGrade.GOOD, PerformanceGrade.fromScore(79));
        assertEquals(PerformanceGrade.EXCELLENT, PerformanceGrade.fromScore(80));
        assertEquals(PerformanceGrade.EXCELLENT, PerformanceGrade.fromScore(Integer.MAX_VALUE));
        // Sweeping -1 to 101 passes both ends of 0 to 100 and every band edge, so any drift
        // between grade colours and coloredScore's thresholds fails here.
        for (int score = -1; score <= 101; score++) {
            assertEquals(ChatFormatting.coloredScore("", score).getStyle().getColor(),
                PerformanceGrade.fromScore(score).getColor(), "score " + score);
        }
    }

    @Test
    void bottleneckTiesGoToTpsThenMemory() {
        // TPS 19 and CPU 20% both allow 20 players, as do 2500 MiB of free heap.
        assertEquals("TPS", capacity(19.0, 2500, 20, 0).bottleneck());
        // At TPS 20 the TPS limit rises above 20, leaving memory and CPU tied, and the tie goes to
        // memory; at 23% CPU the CPU limit falls below 20.
        assertEquals("Memory", capacity(20.0, 2500, 20, 0).bottleneck());
        assertEquals("CPU", capacity(20.0, 2500, 23, 0).bottleneck());
    }

    @Test
    void capacityRangeStaysOrderedAndAtLeastOne() {
        PlayerCapacityCalculator.PlayerCapacity none = capacity(17.0, 2500, 20, 0);
        // TPS 17 allows no players, yet every bound is raised to 1.
        assertEquals(0, none.tpsCapacity());
        assertEquals(List.of(1, 1, 1), List.of(none.minimum(), none.optimal(), none.maximum()));

        // The minimum is held to five above the players online.
        PlayerCapacityCalculator.PlayerCapacity twenty = capacity(19.0, 2500, 20, 0);
        assertEquals(List.of(5, 14, 20), List.of(twenty.minimum(), twenty.optimal(), twenty.maximum()));
    }
}
