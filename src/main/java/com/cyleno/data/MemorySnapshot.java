/*
 * Holds heap and non-heap usage in bytes plus cumulative GC count and time.
 */
package com.cyleno.data;

public record MemorySnapshot(
    long heapUsed,
    long heapMax,
    long heapCommitted,
    long nonHeapUsed,
    long gcCount,
    long gcTimeMs
) {
    public double getHeapUsagePercent() {
        // Returns 0 when the heap maximum is zero, as in empty(), or -1; for example, 512 used of
        // 2048 gives 25.0.
        if (heapMax <= 0) return 0;
        return (double) heapUsed / heapMax * 100;
    }

    public static MemorySnapshot empty() {
        return new MemorySnapshot(0, 0, 0, 0, 0, 0);
    }
}
