/*
 * Drives private TickTracker instances by hand, pairing onTickStart and onTickEnd around a sleep,
 * and checks windows, percentiles, the TPS cap, the window capacity and baseline calibration.
 */
package com.cyleno.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyleno.data.TpsSnapshot;

import java.lang.reflect.Constructor;

import org.junit.jupiter.api.Test;

/** Each test takes a tracker of its own, apart from the one that the server's ticks feed. */
class TickTrackerTest {

    /**
     * The constructor is private, so reflection builds a tracker apart from the shared one.
     */
    private static TickTracker newTracker() throws Exception {
        Constructor<TickTracker> constructor = TickTracker.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void tick(TickTracker tracker, long sleepMillis, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            tracker.onTickStart();
            Thread.sleep(sleepMillis);
            tracker.onTickEnd();
        }
    }

    @Test
    void windowsHoldTheLatestTicksWithTheir95thPercentileAndCappedTps() throws Exception {
        TickTracker tracker = newTracker();
        tracker.onTickEnd();
        assertEquals(0, tracker.getTickCount(), "an end without a start is ignored");
        assertEquals(TpsSnapshot.empty(), tracker.get10s());

        tick(tracker, 60, 1);
        TpsSnapshot slow = tracker.get10s();
        // One 60 ms tick gives an average of at least 60 ms and a TPS below 1000 / 60, about 16.7.
        assertTrue(slow.avgMspt() >= 60 && slow.tps() < 1000.0 / 60, slow.toString());

        tick(tracker, 0, 19);
        TpsSnapshot twenty = tracker.get10s();
        // Twenty near-instant ticks would give far more than 20 TPS, so the exact 20.0 shows the
        // cap.
        assertEquals(20.0, twenty.tps());
        assertTrue(twenty.mspt95thPercentile() >= 60, "sample 19 of 20 sorted is the slow tick");
        assertTrue(tracker.getSnapshot(19).maxMspt() < 60, "a window holds only the latest ticks");

        // 1 + 19 + 5980 = 6000 ticks, exactly the 5-minute window, so the slow first tick is still
        // held.
        tick(tracker, 0, 5980);
        assertTrue(tracker.get5m().maxMspt() >= 60);
        tick(tracker, 0, 1);
        // After 6001 ticks the count stays at 6000, so getTickCount reports the samples held, not
        // the ticks seen.
        assertEquals(6000, tracker.getTickCount());
        assertTrue(tracker.get5m().maxMspt() < 60, "the oldest tick is overwritten");
    }

    @Test
    void baselineCalibratesOverThe120TicksAfterAReset() throws Exception {
        TickTracker tracker = newTracker();
        tick(tracker, 0, 119);
        assertFalse(tracker.isBaselineReady());
        // The ratio stays -1 until 120 ticks have calibrated the baseline.
        assertEquals(-1, tracker.getLastTickRatio());
        tick(tracker, 0, 1);
        assertTrue(tracker.isBaselineReady());
        assertTrue(tracker.getLastTickRatio() > 0);

        // A reset sets the average back to -1 and restarts the 120-tick count.
        tracker.resetBaseline();
        assertFalse(tracker.isBaselineReady());
        assertEquals(-1, tracker.getBaselineAvgMs());
        tick(tracker, 0, 120);
        assertTrue(tracker.isBaselineReady());
    }
}
