/*
 * Measures the file store that holds the world path and sums the sizes of all regular files
 * beneath it. A null or missing path, or an I/O error while reading the store, yields
 * DiskSnapshot.empty() with all -1 values.
 */
package com.cyleno.metrics;

import com.cyleno.data.DiskSnapshot;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class DiskMetricCollector {

    public DiskSnapshot collect(Path worldPath) {
        if (worldPath == null || !Files.exists(worldPath)) {
            return DiskSnapshot.empty();
        }

        try {
            FileStore store = Files.getFileStore(worldPath);
            long totalSpace = store.getTotalSpace();
            // Free is the space usable by this JVM, while used is total minus unallocated. The two
            // can therefore fall short of total: total 1000, unallocated 300 and usable 250 give
            // used 700 and free 250.
            long freeSpace = store.getUsableSpace();
            long usedSpace = totalSpace - store.getUnallocatedSpace();
            // The whole tree is walked on every call, so cost grows with the number of files in
            // the world.
            long worldSize = calculateDirectorySize(worldPath);

            return new DiskSnapshot(totalSpace, usedSpace, freeSpace, worldSize);
        } catch (IOException e) {
            return DiskSnapshot.empty();
        }
    }

    private long calculateDirectorySize(Path directory) {
        try (Stream<Path> paths = Files.walk(directory)) {
            return paths
                    .filter(Files::isRegularFile)
                    .mapToLong(path -> {
                        try {
                            return Files.size(path);
                        } catch (IOException e) {
                            // An unreadable file counts as 0 bytes, so one failure does not lose
                            // the whole sum.
                            return 0;
                        }
                    })
                    .sum();
        } catch (IOException e) {
            // If the walk cannot be opened, worldSize is -1 while the space figures from the store
            // are still returned.
            return -1;
        }
    }
}
