/*
 * Derives tick-rate statistics from the server's own array of recent tick durations in
 * nanoseconds: average, minimum and maximum ms per tick, capped TPS, and the 95th-percentile
 * value.
 */
package com.cyleno.metrics;

import com.cyleno.data.TpsSnapshot;

import java.util.Arrays;

import net.minecraft.server.MinecraftServer;

public class TpsMetricCollector {

    private static final double NANOS_PER_SECOND = 1_000_000_000.0;
    private static final double NANOS_PER_MS = 1_000_000.0;
    private static final double TARGET_MSPT = 50.0;

    public TpsSnapshot collect(MinecraftServer server) {
        // The array is read fresh on each call; null or empty returns TpsSnapshot.empty().
        long[] tickTimes = server.method_54835();

        if (tickTimes == null || tickTimes.length == 0) {
            return TpsSnapshot.empty();
        }

        double avgNanos = Arrays.stream(tickTimes).average().orElse(50_000_000);
        double avgMspt = avgNanos / NANOS_PER_MS;
        // TPS is capped at 20: an average of 40 ms gives 25, reported as 20, while 100 ms gives
        // 10.
        double tps = Math.min(20.0, NANOS_PER_SECOND / avgNanos);

        long minNanos = Arrays.stream(tickTimes).min().orElse(50_000_000);
        long maxNanos = Arrays.stream(tickTimes).max().orElse(50_000_000);
        double minMspt = minNanos / NANOS_PER_MS;
        double maxMspt = maxNanos / NANOS_PER_MS;

        // The percentile is taken from a sorted copy, so the server's array keeps its order.
        long[] sorted = Arrays.copyOf(tickTimes, tickTimes.length);
        Arrays.sort(sorted);
        // With 100 samples the index is 95, the 96th smallest duration; with 1 sample it is 0.
        int index95 = (int) (sorted.length * 0.95);
        double mspt95th = sorted[Math.min(index95, sorted.length - 1)] / NANOS_PER_MS;

        return new TpsSnapshot(tps, avgMspt, minMspt, maxMspt, mspt95th);
    }
}
