/*
 * Holds JVM runtime details; empty() gives zeros and "Unknown" names.
 */
package com.cyleno.data;

public record JvmSnapshot(
    long uptimeMs,
    String vmName,
    String vmVersion,
    int threadCount,
    int peakThreadCount,
    long loadedClassCount
) {
    public static JvmSnapshot empty() {
        return new JvmSnapshot(0, "Unknown", "Unknown", 0, 0, 0);
    }
}
