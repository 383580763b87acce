/*
 * Checks the disk collector against a temporary world folder and the CPU collector against live
 * readings.
 */
package com.cyleno.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyleno.data.CpuSnapshot;
import com.cyleno.data.DiskSnapshot;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectorsTest {

    @Test
    void diskIsUnavailableWithoutAWorldFolderAndCountsTheFilesInOne(@TempDir Path world) throws Exception {
        DiskMetricCollector collector = new DiskMetricCollector();
        // A missing folder and a null path both give an unavailable snapshot, not an error.
        assertFalse(collector.collect(world.resolve("missing")).isAvailable());
        assertFalse(collector.collect(null).isAvailable());

        // One 1,000-byte file inside a region subfolder, so a size of 1,000 shows that nested
        // files count toward the world size.
        Files.write(Files.createDirectories(world.resolve("region")).resolve("r.0.0.mca"), new byte[1000]);
        DiskSnapshot disk = collector.collect(world);
        assertTrue(disk.isAvailable());
        assertEquals(1000, disk.worldSize());
    }

    @Test
    void cpuLoadsAreRealReadings() {
        CpuSnapshot cpu = new CpuMetricCollector().collect();
        // Both loads must be at least 0.
        assertTrue(cpu.processCpuLoad() >= 0, "process load " + cpu.processCpuLoad());
        assertTrue(cpu.systemCpuLoad() >= 0, "system load " + cpu.systemCpuLoad());
    }
}
