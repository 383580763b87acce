/*
 * Holds CPU load readings and processor count; a load of -1 marks a value that could not be read.
 */
package com.cyleno.data;

public record CpuSnapshot(
    double processCpuLoad,
    double systemCpuLoad,
    double systemLoadAverage,
    int availableProcessors
) {
    public static CpuSnapshot empty() {
        // The processor count is still read live from the runtime, so only the three load fields
        // carry -1.
        return new CpuSnapshot(-1, -1, -1, Runtime.getRuntime().availableProcessors());
    }
}
