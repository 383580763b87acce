/*
 * Estimates how many players the server could hold by turning the spare TPS, heap and CPU into
 * player counts at fixed per-player costs. The smallest count is the limit, and the resource that
 * produced it is named as the bottleneck. That limit and the current player count then give
 * minimum, optimal and maximum figures, each with its own cap. No state is kept between calls.
 */
package com.cyleno.scoring;

import com.cyleno.data.CpuSnapshot;
import com.cyleno.data.MemorySnapshot;
import com.cyleno.data.TpsSnapshot;

public class PlayerCapacityCalculator {

    /**
     * Assumed cost of each player: 100 MB of heap, 3 points of CPU load and 0.05 TPS.
     */
    private static final long RAM_PER_PLAYER_MB = 100;
    private static final double CPU_PER_PLAYER_PERCENT = 3.0;
    private static final double TPS_HEADROOM_PER_PLAYER = 0.05;

    public record PlayerCapacity(
            int minimum,
            int optimal,
            int maximum,
            int tpsCapacity,
            int memoryCapacity,
            int cpuCapacity,
            String bottleneck
    ) {}

    public PlayerCapacity calculate(TpsSnapshot tps, CpuSnapshot cpu, MemorySnapshot memory, int currentPlayers) {
        int tpsCapacity = calculateTpsBasedCapacity(tps);
        int memoryCapacity = calculateMemoryBasedCapacity(memory);
        int cpuCapacity = calculateCpuBasedCapacity(cpu);

        int minCapacity = Math.min(Math.min(tpsCapacity, memoryCapacity), cpuCapacity);
        String bottleneck;

        // Ties go to TPS first, then Memory. For example, if every capacity is 0 the bottleneck
        // reported is "TPS".
        if (minCapacity == tpsCapacity) {
            bottleneck = "TPS";
        } else if (minCapacity == memoryCapacity) {
            bottleneck = "Memory";
        } else {
            bottleneck = "CPU";
        }

        // Example with a limit of 40 and 10 players online: minimum = min(40, 15) = 15, optimal =
        // max(15, 28) = 28, maximum = 40. With a limit of 0 all three become 1.
        int minimum = Math.max(1, Math.min(minCapacity, currentPlayers + 5));
        int optimal = Math.max(minimum, (int) (minCapacity * 0.7));
        int maximum = Math.max(optimal, minCapacity);

        // The caps rise from 200 to 300 to 500, so capping keeps minimum ≤ optimal ≤ maximum.
        minimum = Math.min(minimum, 200);
        optimal = Math.min(optimal, 300);
        maximum = Math.min(maximum, 500);

        return new PlayerCapacity(minimum, optimal, maximum, tpsCapacity, memoryCapacity, cpuCapacity, bottleneck);
    }

    private int calculateTpsBasedCapacity(TpsSnapshot tps) {
        double currentTps = tps.tps();
        // Only TPS above 18 counts as spare. At 20 TPS the 2.0 of headroom allows about 40
        // players, and the cast truncates.
        double tpsHeadroom = currentTps - 18.0;

        if (tpsHeadroom <= 0) {
            return 0;
        }

        return (int) (tpsHeadroom / TPS_HEADROOM_PER_PLAYER);
    }

    private int calculateMemoryBasedCapacity(MemorySnapshot memory) {
        long heapMax = memory.heapMax();
        long heapUsed = memory.heapUsed();
        long heapAvailable = heapMax - heapUsed;

        // Only 80% of the free heap (max minus used) is counted. For example, an 8 GiB max with 3
        // GiB used leaves about 4096 MiB, which is 40 players at 100 MiB each.
        long usableMemory = (long) (heapAvailable * 0.8);
        long memoryPerPlayerBytes = RAM_PER_PLAYER_MB * 1024 * 1024;

        return (int) (usableMemory / memoryPerPlayerBytes);
    }

    private int calculateCpuBasedCapacity(CpuSnapshot cpu) {
        double processCpu = cpu.processCpuLoad();

        // An unknown (negative) load skips the estimate and returns a fixed 50 players.
        if (processCpu < 0) {
            return 50;
        }

        // The CPU budget is 80%. A 35% load leaves 45 points, which is 15 players at 3 points
        // each.
        double cpuHeadroom = 80.0 - processCpu;

        if (cpuHeadroom <= 0) {
            return 0;
        }

        return (int) (cpuHeadroom / CPU_PER_PLAYER_PERCENT);
    }
}
