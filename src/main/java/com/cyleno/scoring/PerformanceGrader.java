/*
 * Turns one TPS, CPU and memory reading into a 0 to 100 score by mapping each metric onto a
 * stepped sub-score and taking a weighted sum. The stability sub-score reads the same TpsSnapshot
 * as the TPS sub-score, but uses its 95th-percentile MSPT instead of TPS. The rounded total picks
 * a PerformanceGrade through fromScore, and the result record keeps all four sub-scores. No state
 * is kept between calls.
 */
package com.cyleno.scoring;

import com.cyleno.api.PerformanceGrade;
import com.cyleno.data.CpuSnapshot;
import com.cyleno.data.MemorySnapshot;
import com.cyleno.data.TpsSnapshot;

public class PerformanceGrader {

    /**
     * The weights add up to 1.0 and every sub-score lies between 0 and 100, so the weighted total
     * stays in that range too.
     */
    private static final double TPS_WEIGHT = 0.35;
    private static final double MEMORY_WEIGHT = 0.25;
    private static final double CPU_WEIGHT = 0.20;
    private static final double STABILITY_WEIGHT = 0.20;

    public record GradingResult(
            int score,
            PerformanceGrade grade,
            int tpsScore,
            int memoryScore,
            int cpuScore,
            int stabilityScore
    ) {}

    public GradingResult grade(TpsSnapshot tps, CpuSnapshot cpu, MemorySnapshot memory) {
        int tpsScore = calculateTpsScore(tps);
        int memoryScore = calculateMemoryScore(memory);
        int cpuScore = calculateCpuScore(cpu);
        int stabilityScore = calculateStabilityScore(tps);

        // Example: 19.6 TPS (95), 65% heap (75), 40% CPU (85) and 52 ms MSPT (85) give 33.25 +
        // 18.75 + 17 + 17 = 86.
        double weightedScore = tpsScore * TPS_WEIGHT +
                memoryScore * MEMORY_WEIGHT +
                cpuScore * CPU_WEIGHT +
                stabilityScore * STABILITY_WEIGHT;

        int finalScore = (int) Math.round(weightedScore);
        PerformanceGrade grade = PerformanceGrade.fromScore(finalScore);

        return new GradingResult(finalScore, grade, tpsScore, memoryScore, cpuScore, stabilityScore);
    }

    private int calculateTpsScore(TpsSnapshot tps) {
        double tpsValue = tps.tps();

        if (tpsValue >= 19.9) return 100;
        if (tpsValue >= 19.5) return 95;
        if (tpsValue >= 19.0) return 85;
        if (tpsValue >= 18.0) return 70;
        if (tpsValue >= 15.0) return 50;
        if (tpsValue >= 10.0) return 30;
        // Below 10 TPS the score is linear and truncated, for example 9.5 gives 28, so it stays
        // under the 30 step. Math.max keeps negative input at 0.
        return Math.max(0, (int) (tpsValue * 3));
    }

    private int calculateMemoryScore(MemorySnapshot memory) {
        double usagePercent = memory.getHeapUsagePercent();

        if (usagePercent <= 50) return 100;
        if (usagePercent <= 60) return 90;
        if (usagePercent <= 70) return 75;
        if (usagePercent <= 80) return 60;
        if (usagePercent <= 90) return 40;
        if (usagePercent <= 95) return 20;
        return 10;
    }

    private int calculateCpuScore(CpuSnapshot cpu) {
        double processCpu = cpu.processCpuLoad();

        // A negative load is treated as unknown and scores a neutral 50. The steps below assume a
        // 0 to 100 percent scale.
        if (processCpu < 0) return 50;

        if (processCpu <= 30) return 100;
        if (processCpu <= 50) return 85;
        if (processCpu <= 70) return 65;
        if (processCpu <= 85) return 45;
        if (processCpu <= 95) return 25;
        return 10;
    }

    private int calculateStabilityScore(TpsSnapshot tps) {
        double mspt95th = tps.mspt95thPercentile();

        // 50 ms is the length of one tick at 20 TPS, so only a 95th percentile within that budget
        // scores full marks.
        if (mspt95th <= 50) return 100;
        if (mspt95th <= 55) return 85;
        if (mspt95th <= 60) return 70;
        if (mspt95th <= 80) return 50;
        if (mspt95th <= 100) return 30;
        return 10;
    }
}
