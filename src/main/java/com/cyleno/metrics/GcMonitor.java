/*
 * Records garbage collection events pushed by the JVM's collector beans through JMX notifications
 * and keeps the latest 200 in a ring buffer. start() attaches one listener to each collector bean
 * that emits notifications, and stop() detaches them by walking the beans in the same order.
 * Listener callbacks write through synchronized recordEvent, while getRecentEvents and getSummary
 * read under the same lock, newest first. Major collections and pauses over 50 ms are also passed
 * to an optional alert callback.
 */
package com.cyleno.metrics;

import com.sun.management.GarbageCollectionNotificationInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

/**
 * Real-time GC monitor that captures garbage collection events via JMX NotificationEmitter.
 * Uses a ring buffer to store recent events and supports summary aggregation.
 */
public class GcMonitor {

    /**
     * Shared instance, created on the first getInstance() call and kept afterwards.
     */
    private static GcMonitor instance;

    /**
     * Once 200 events are held, each new event overwrites the oldest.
     */
    private static final int BUFFER_SIZE = 200;

    public record GcEvent(
        String collectorName,
        String gcAction,
        String gcCause,
        long durationMs,
        long memoryBefore,
        long memoryAfter,
        long timestamp
    ) {
        /**
         * Can be negative when usage across the pools grew during the collection; getSummary adds
         * only positive values.
         */
        public long memoryFreed() {
            return memoryBefore - memoryAfter;
        }

        /**
         * Classification depends only on whether the action text contains "major"; a null or any
         * other action counts as young in getSummary.
         */
        public boolean isMajor() {
            return gcAction != null && gcAction.contains("major");
        }
    }

    public record GcSummary(
        int youngCount,
        int oldCount,
        long totalPauseMs,
        long totalFreedBytes,
        long longestPauseMs,
        double avgPauseMs
    ) {}

    /**
     * Ring storage: head is the slot for the next write, and count rises to BUFFER_SIZE and then
     * stays there.
     */
    private final GcEvent[] events = new GcEvent[BUFFER_SIZE];
    private int head = 0;
    private int count = 0;
    /**
     * Listeners are kept in the order start() added them, and stop() pairs them with beans by that
     * position.
     */
    private final List<NotificationListener> listeners = new ArrayList<>();

    // Alert callback: fired for major GC or pause > 50ms
    private volatile java.util.function.Consumer<GcEvent> alertCallback;

    private GcMonitor() {
    }

    public static GcMonitor getInstance() {
        if (instance == null) {
            instance = new GcMonitor();
        }
        return instance;
    }

    public void start() {
        for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            if (gcBean instanceof NotificationEmitter emitter) {
                // With no filter registered, this listener receives every notification from the
                // bean, so it checks the type and ignores anything that is not a GC notification.
                NotificationListener listener = (notification, handback) -> {
                    if (GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(
                            notification.getType())) {
                        try {
                            GarbageCollectionNotificationInfo info =
                                    GarbageCollectionNotificationInfo.from(
                                            (CompositeData) notification.getUserData());

                            var gcInfo = info.getGcInfo();
                            // Before and after totals add the used bytes of every memory pool
                            // reported for this collection.
                            long memBefore = totalMemory(gcInfo.getMemoryUsageBeforeGc());
                            long memAfter = totalMemory(gcInfo.getMemoryUsageAfterGc());
                            long duration = gcInfo.getDuration();

                            GcEvent event = new GcEvent(
                                    info.getGcName(),
                                    info.getGcAction(),
                                    info.getGcCause(),
                                    duration,
                                    memBefore,
                                    memAfter,
                                    System.currentTimeMillis()
                            );

                            // Buffering happens before the alert, so a throwing callback still
                            // leaves the event recorded; the surrounding catch discards the
                            // exception.
                            recordEvent(event);

                            // Alert on major GC or long pause
                            java.util.function.Consumer<GcEvent> cb = alertCallback;
                            // The callback field is read once into a local, so a concurrent
                            // setAlertCallback cannot swap it between the null check and the call.
                            // A 51 ms minor pause alerts; a 50 ms one does not.
                            if (cb != null && (event.isMajor() || duration > 50)) {
                                cb.accept(event);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
                // No filter and no handback are passed, so every notification reaches the
                // listener.
                emitter.addNotificationListener(listener, null, null);
                listeners.add(listener);
            }
        }
    }

    public void stop() {
        int i = 0;
        for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            // The index advances only for emitting beans, which mirrors start(). Pairing is
            // correct only while getGarbageCollectorMXBeans() returns the same beans in the same
            // order.
            if (gcBean instanceof NotificationEmitter emitter && i < listeners.size()) {
                try {
                    emitter.removeNotificationListener(listeners.get(i));
                } catch (Exception ignored) {
                }
                i++;
            }
        }
        listeners.clear();
    }

    private synchronized void recordEvent(GcEvent event) {
        events[head] = event;
        // Wraps to the start, for example head 199 becomes 0.
        head = (head + 1) % BUFFER_SIZE;
        if (count < BUFFER_SIZE) count++;
    }

    public void setAlertCallback(java.util.function.Consumer<GcEvent> callback) {
        this.alertCallback = callback;
    }

    /** Get the most recent GC events (newest first). */
    public synchronized List<GcEvent> getRecentEvents(int maxCount) {
        List<GcEvent> result = new ArrayList<>();
        // A maxCount of zero or below, or an empty buffer, yields an empty list.
        int toRead = Math.min(maxCount, count);
        for (int i = 0; i < toRead; i++) {
            // Adding BUFFER_SIZE keeps the operand non-negative, since Java's % keeps the sign.
            // With head 3, i 0 reads slot 2 and i 3 reads slot 199.
            int idx = (head - 1 - i + BUFFER_SIZE) % BUFFER_SIZE;
            if (events[idx] != null) {
                result.add(events[idx]);
            }
        }
        return result;
    }

    /** Aggregate GC events since a timestamp into a summary. */
    public synchronized GcSummary getSummary(long sinceTimestamp) {
        int youngCount = 0;
        int oldCount = 0;
        long totalPauseMs = 0;
        long totalFreedBytes = 0;
        long longestPauseMs = 0;

        // All held events are scanned, and those older than sinceTimestamp are skipped rather than
        // ending the loop.
        for (int i = 0; i < count; i++) {
            int idx = (head - 1 - i + BUFFER_SIZE) % BUFFER_SIZE;
            GcEvent event = events[idx];
            if (event == null || event.timestamp() < sinceTimestamp) continue;

            if (event.isMajor()) {
                oldCount++;
            } else {
                youngCount++;
            }
            totalPauseMs += event.durationMs();
            long freed = event.memoryFreed();
            if (freed > 0) totalFreedBytes += freed;
            if (event.durationMs() > longestPauseMs) longestPauseMs = event.durationMs();
        }

        int totalCount = youngCount + oldCount;
        // For example, pauses of 10 and 30 ms give 20.0; with no matching events the average is 0.
        double avgPauseMs = totalCount > 0 ? (double) totalPauseMs / totalCount : 0;

        return new GcSummary(youngCount, oldCount, totalPauseMs, totalFreedBytes,
                longestPauseMs, avgPauseMs);
    }

    /**
     * Sums the used bytes of each pool in the map, ignoring committed and max.
     */
    private static long totalMemory(java.util.Map<String, MemoryUsage> memoryUsage) {
        long total = 0;
        for (MemoryUsage usage : memoryUsage.values()) {
            total += usage.getUsed();
        }
        return total;
    }
}
