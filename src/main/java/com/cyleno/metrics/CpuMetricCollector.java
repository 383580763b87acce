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
     * Loads are fractions scaled by 100; they stay -1 when the method cannot be called
     * reflectively.
     */
    public CpuSnapshot collect() {
        double systemLoadAverage = osBean.getSystemLoadAverage();
        double processCpuLoad = -1;
        double systemCpuLoad = -1;

        try {
            // Looked up on the runtime class, because the standard interface lacks this method.
            Method method = osBean.getClass().getMethod("getProcessCpuLoad");
            method.setAccessible(true);
            processCpuLoad = (Double) method.invoke(osBean) * 100;
        } catch (Exception ignored) {}

        try {
            // getCpuLoad is tried first; getSystemCpuLoad is the fallback when it is absent.
            Method method = osBean.getClass().getMethod("getCpuLoad");
            method.setAccessible(true);
            systemCpuLoad = (Double) method.invoke(osBean) * 100;
        } catch (Exception ignored) {
            try {
                Method method = osBean.getClass().getMethod("getSystemCpuLoad");
                method.setAccessible(true);
                systemCpuLoad = (Double) method.invoke(osBean) * 100;
            } catch (Exception ignored2) {}
        }

        return new CpuSnapshot(processCpuLoad, systemCpuLoad, systemLoadAverage, availableProcessors);
    }
}
