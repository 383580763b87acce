/*
 * Holds disk space figures for the world's file store and the world's own size in bytes.
 */
package com.cyleno.data;

public record DiskSnapshot(
    long totalSpace,
    long usedSpace,
    long freeSpace,
    long worldSize
) {
    public double getUsagePercent() {
        // Guards the -1 values from empty() and a zero total; for example, 250 used of 1000 gives
        // 25.0.
        if (totalSpace <= 0) return 0;
        return (double) usedSpace / totalSpace * 100;
    }

    public boolean isAvailable() {
        return totalSpace > 0;
    }

    public static DiskSnapshot empty() {
        return new DiskSnapshot(-1, -1, -1, -1);
    }
}
