package com.cyleno.metrics;

import com.cyleno.data.TpsSnapshot;

import java.util.Arrays;

public class TickTracker {

    private static TickTracker instance;

    /**
     * 6000 ticks is five minutes at 20 TPS; older durations are overwritten.
     */
    private static final int BUFFER_SIZE = 6000;
    private static final double NANOS_PER_MS = 1_000_000.0;

    private final long[] tickDurations = new long[BUFFER_SIZE];
    private int head = 0;
    private int count = 0;
    private long tickStartNano = 0;

    // Last tick duration, compared against the baseline
    private long lastTickNanos = 0;

    // Baseline calibration: average of first 120 ticks (6 seconds at 20 TPS)
    private static final int BASELINE_TICKS = 120;
    private double baselineAvgNanos = -1; // -1 = not calibrated
    private boolean baselineReady = false;
    private int baselineCount = 0;
    private long baselineSum = 0;

    private TickTracker() {
    }

    public static TickTracker getInstance() {
        if (instance == null) {
            instance = new TickTracker();
        }
        return instance;
    }

    public void onTickStart() {
        tickStartNano = System.nanoTime();
    }

    public void onTickEnd() {
        // An end event is ignored until a start has been seen, while tickStartNano is still 0.
        if (tickStartNano == 0) return;
        long duration = System.nanoTime() - tickStartNano;
        lastTickNanos = duration;
        // Ring buffer write: head is the next slot, and count is capped at BUFFER_SIZE.
        tickDurations[head] = duration;
        head = (head + 1) % BUFFER_SIZE;
        if (count < BUFFER_SIZE) count++;

        // Baseline calibration: accumulate first BASELINE_TICKS ticks
        if (!baselineReady) {
            // The baseline averages the first 120 ticks after start or reset, e.g. 120 ticks
            // totalling 3.6 s give 30 ms.
            baselineSum += duration;
            baselineCount++;
            if (baselineCount >= BASELINE_TICKS) {
                baselineAvgNanos = (double) baselineSum / baselineCount;
                baselineReady = true;
            }
        }
    }

    /**
     * Get a snapshot computed from the most recent N tick durations.
     */
    public TpsSnapshot getSnapshot(int windowTicks) {
        // A window larger than the buffered ticks is clamped; with no ticks, the empty snapshot is
        // returned.
        int available = Math.min(windowTicks, count);
        if (available == 0) return TpsSnapshot.empty();

        long[] samples = new long[available];
        for (int i = 0; i < available; i++) {
            int idx = (head - 1 - i + BUFFER_SIZE) % BUFFER_SIZE;
            samples[i] = tickDurations[idx];
        }

        long sum = 0;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (long s : samples) {
            sum += s;
            if (s < min) min = s;
            if (s > max) max = s;
        }
        double avgNanos = (double) sum / available;
        double avgMspt = avgNanos / NANOS_PER_MS;
        double minMspt = min / NANOS_PER_MS;
        double maxMspt = max / NANOS_PER_MS;
        // TPS is capped at 20: a 25 ms average would give 40, which is reported as 20.
        double tps = Math.min(20.0, 1000.0 / avgMspt);

        long[] sorted = Arrays.copyOf(samples, available);
        Arrays.sort(sorted);
        // Nearest-rank index, e.g. 200 samples give index 190 and 1 sample gives index 0.
        int idx95 = (int) (available * 0.95);
        double mspt95th = sorted[Math.min(idx95, available - 1)] / NANOS_PER_MS;

        return new TpsSnapshot(tps, avgMspt, minMspt, maxMspt, mspt95th);
    }

    /** Short window: most recent 10 seconds (~200 ticks). */
    public TpsSnapshot get10s() {
        return getSnapshot(200);
    }

    /** Medium window: most recent 60 seconds (~1200 ticks). */
    public TpsSnapshot get1m() {
        return getSnapshot(1200);
    }

    /** Full window: most recent 5 minutes (~6000 ticks). */
    public TpsSnapshot get5m() {
        return getSnapshot(BUFFER_SIZE);
    }

    /** Whether the baseline has been calibrated from the first 120 ticks. */
    public boolean isBaselineReady() {
        return baselineReady;
    }

    /** Baseline average mspt in milliseconds, or -1 if not yet calibrated. */
    public double getBaselineAvgMs() {
        return baselineReady ? baselineAvgNanos / NANOS_PER_MS : -1;
    }

    /** Reset baseline for re-calibration. */
    public void resetBaseline() {
        // Calibration restarts with the next tick; getLastTickRatio returns -1 until 120 more
        // ticks have passed.
        baselineReady = false;
        baselineCount = 0;
        baselineSum = 0;
        baselineAvgNanos = -1;
    }

    /** Most recent tick duration in milliseconds. */
    public double getLastTickMs() {
        return lastTickNanos / NANOS_PER_MS;
    }

    /** Ratio of last tick duration to baseline, or -1 if not yet calibrated. */
    public double getLastTickRatio() {
        if (!baselineReady || baselineAvgNanos <= 0) return -1;
        return lastTickNanos / baselineAvgNanos;
    }

    /** Number of tick durations currently held in the buffer. */
    public int getTickCount() {
        return count;
    }
}
