/*
 * Reads uptime, VM name and version, live and peak thread counts, and the loaded class count from
 * three platform MXBeans. The beans are fetched once in the constructor, and each collect() call
 * builds a fresh JvmSnapshot from them.
 */
package com.cyleno.metrics;

import com.cyleno.data.JvmSnapshot;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;

public class JvmMetricCollector {

    private final RuntimeMXBean runtimeBean;
    private final ThreadMXBean threadBean;
    private final ClassLoadingMXBean classBean;

    public JvmMetricCollector() {
        this.runtimeBean = ManagementFactory.getRuntimeMXBean();
        this.threadBean = ManagementFactory.getThreadMXBean();
        this.classBean = ManagementFactory.getClassLoadingMXBean();
    }

    /**
     * Every value is read from the beans at call time, so two calls return different uptimes and
     * counts.
     */
    public JvmSnapshot collect() {
        return new JvmSnapshot(
            runtimeBean.getUptime(),
            runtimeBean.getVmName(),
            runtimeBean.getVmVersion(),
            threadBean.getThreadCount(),
            threadBean.getPeakThreadCount(),
            classBean.getLoadedClassCount()
        );
    }
}
