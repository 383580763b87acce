package com.cyleno.metrics;

import com.cyleno.data.CpuSnapshot;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

public class CpuMetricCollector {

    private final OperatingSystemMXBean osBean;
    private final int availableProcessors;

    public CpuMetricCollector() {
        this.osBean = ManagementFactory.getOperatingSystemMXBean();
        this.availableProcessors = osBean.getAvailableProcessors();
    }

    /**
     * Loads are fractions scaled by 100; they stay -1 when the JVM lacks the
     * com.sun.management interface that declares them.
     */
    public CpuSnapshot collect() {
        double systemLoadAverage = osBean.getSystemLoadAverage();
        double processCpuLoad = -1;
        double systemCpuLoad = -1;

        try {
            // Looked up on the exported com.sun.management interface, because the standard one lacks
            // this method and the runtime class sits in a package that is not opened.
            Method method = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getProcessCpuLoad");
            processCpuLoad = (Double) method.invoke(osBean) * 100;
        } catch (Exception ignored) {}

        try {
            // getCpuLoad is tried first; getSystemCpuLoad is the fallback when it is absent.
            Method method = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getCpuLoad");
            systemCpuLoad = (Double) method.invoke(osBean) * 100;
        } catch (Exception ignored) {
            try {
                Method method = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getSystemCpuLoad");
                systemCpuLoad = (Double) method.invoke(osBean) * 100;
            } catch (Exception ignored2) {}
        }

        return new CpuSnapshot(processCpuLoad, systemCpuLoad, systemLoadAverage, availableProcessors);
    }
}
