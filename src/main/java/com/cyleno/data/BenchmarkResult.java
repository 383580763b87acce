/*
 * Bundles the five metric snapshots with a performance grade, a score, three player-capacity
 * figures and a timestamp into one immutable result.
 */
package com.cyleno.data;

import com.cyleno.api.PerformanceGrade;

public record BenchmarkResult(
    TpsSnapshot tps,
    CpuSnapshot cpu,
    MemorySnapshot memory,
    DiskSnapshot disk,
    JvmSnapshot jvm,
    PerformanceGrade grade,
    int score,
    int playerCapacityMin,
    int playerCapacityOptimal,
    int playerCapacityMax,
    long timestamp
) {
    /**
     * Builds a result from each snapshot's empty() values, a fixed GOOD grade with score 75,
     * capacities 10, 20 and 40, and the current time.
     */
    public static BenchmarkResult empty() {
        return new BenchmarkResult(
            TpsSnapshot.empty(),
            CpuSnapshot.empty(),
            MemorySnapshot.empty(),
            DiskSnapshot.empty(),
            JvmSnapshot.empty(),
            PerformanceGrade.GOOD,
            75,
            10,
            20,
            40,
            System.currentTimeMillis()
        );
    }
}
