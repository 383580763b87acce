/*
 * Reads heap and non-heap usage from the memory bean and adds up the collection count and time
 * across all garbage collector beans into a MemorySnapshot. Both the memory bean and the collector
 * list are fetched once in the constructor.
 */
package com.cyleno.metrics;

import com.cyleno.data.MemorySnapshot;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

public class MemoryMetricCollector {

    private final MemoryMXBean memoryBean;
    private final List<GarbageCollectorMXBean> gcBeans;

    public MemoryMetricCollector() {
        this.memoryBean = ManagementFactory.getMemoryMXBean();
        this.gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
    }

    public MemorySnapshot collect() {
        MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
        MemoryUsage nonHeapUsage = memoryBean.getNonHeapMemoryUsage();

        long heapUsed = heapUsage.getUsed();
        // The heap maximum can be -1 when undefined, which MemorySnapshot.getHeapUsagePercent
        // turns into 0.
        long heapMax = heapUsage.getMax();
        long heapCommitted = heapUsage.getCommitted();
        long nonHeapUsed = nonHeapUsage.getUsed();

        long totalGcCount = 0;
        long totalGcTime = 0;

        for (GarbageCollectorMXBean gc : gcBeans) {
            // Collector beans report -1 when a count or time is unavailable, so the positive
            // checks keep such beans from lowering the totals. The totals are cumulative since JVM
            // start.
            if (gc.getCollectionCount() > 0) {
                totalGcCount += gc.getCollectionCount();
            }
            if (gc.getCollectionTime() > 0) {
                totalGcTime += gc.getCollectionTime();
            }
        }

        return new MemorySnapshot(heapUsed, heapMax, heapCommitted, nonHeapUsed, totalGcCount, totalGcTime);
    }
}
