/*
 * Runs a server load test: it spawns a chosen number of StressTestBot instances in the level
 * returned by server.method_30002(), advances them on each server tick and summarises server
 * health. start resets all tracked peaks and counters, hooks a GC alert callback and creates the
 * bots. tick must then be called every server tick, and every 200th call samples TPS, memory and
 * CPU, prints them, updates the peaks and counts warnings. stop detaches the callback, stops and
 * drops all bots, and prints a final report whose recommendations come from the peaks those
 * samples gathered. One shared instance holds all of this state between calls.
 */
package com.cyleno.stress;

import com.cyleno.data.CpuSnapshot;
import com.cyleno.data.MemorySnapshot;
import com.cyleno.data.TpsSnapshot;
import com.cyleno.metrics.CpuMetricCollector;
import com.cyleno.metrics.GcMonitor;
import com.cyleno.metrics.MemoryMetricCollector;
import com.cyleno.metrics.TickTracker;
import com.cyleno.metrics.TpsMetricCollector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

/**
 * Singleton manager for stress testing operations.
 */
public class StressTestManager {
    /**
     * Created on the first getInstance call and then reused, so successive start/stop cycles share
     * one manager and its collectors.
     */
    private static StressTestManager instance;

    /**
     * A copy-on-write list lets tick iterate over a snapshot while removeIf or clear change the
     * list, and lets getTotalLoadedChunks and getBots read it without extra locking.
     */
    private final List<StressTestBot> activeBots = new CopyOnWriteArrayList<>();
    /**
     * Used only as the fallback source in sendPeriodicUpdate while TickTracker has recorded fewer
     * than 200 ticks.
     */
    private final TpsMetricCollector tpsCollector = new TpsMetricCollector();
    private final CpuMetricCollector cpuCollector = new CpuMetricCollector();
    private final MemoryMetricCollector memoryCollector = new MemoryMetricCollector();

    private MinecraftServer currentServer;
    private boolean running = false;
    /**
     * Returned by getCurrentSpeed before any test has started; start overwrites it with the
     * requested blocks per second.
     */
    private double currentSpeed = 8.0;
    private int viewDistance = 10; // Default, will be updated when bots start
    /**
     * Counts tick calls made while a test is running and is reset by start; every multiple of 200
     * triggers a periodic update.
     */
    private int tickCount = 0;
    /**
     * Sum of the bots' chunk counts at the last periodic update, seeded by start once all bots are
     * running.
     */
    private int lastReportedChunks = 0;
    /**
     * TPS from the previous sample, used as the reference for the drop warning; starting at 20.0
     * means the first sample is compared against full speed.
     */
    private double lastTps = 20.0;

    // Tracking for final report
    private double minTps = 20.0;
    /**
     * Peaks start at 0.0, so any positive sample raises them. If a test stops before its 200th
     * tick, no sample is taken and the report shows these starting values and a minimum TPS of
     * 20.0.
     */
    private double maxMspt = 0.0;
    private double maxMspt95th = 0.0;
    private double maxMemoryPercent = 0.0;
    private int maxServerChunks = 0;
    /**
     * Warning counters are incremented by sendPeriodicUpdate each time a sample crosses a
     * threshold, and are cleared only by start.
     */
    private int tpsWarnings = 0;
    private int memoryWarnings = 0;
    private int msptSpikeWarnings = 0;
    /**
     * Wall-clock milliseconds when start ran; gives the report duration and is the since-time
     * passed to the GC summary.
     */
    private long startTime = 0;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private StressTestManager() {
    }

    public static StressTestManager getInstance() {
        if (instance == null) {
            instance = new StressTestManager();
        }
        return instance;
    }

    /**
     * Start the stress test with the specified configuration.
     */
    public void start(MinecraftServer server, int count, double blocksPerSecond) {
        // Throws instead of restarting, so the bots and peaks of a running test are never reset
        // underneath it; stop must be called first.
        if (running) {
            throw new IllegalStateException("Stress test already running");
        }

        // The flag is set before the GC callback is registered, so alerts are logged from the
        // moment the callback is in place.
        this.running = true;
        this.currentServer = server;
        this.currentSpeed = blocksPerSecond;
        this.tickCount = 0;
        this.lastReportedChunks = 0;
        this.lastTps = 20.0;

        // Reset tracking for final report
        this.minTps = 20.0;
        this.maxMspt = 0.0;
        this.maxMspt95th = 0.0;
        this.maxMemoryPercent = 0.0;
        this.maxServerChunks = 0;
        this.tpsWarnings = 0;
        this.memoryWarnings = 0;
        this.msptSpikeWarnings = 0;
        this.startTime = System.currentTimeMillis();

        // Reset the tick monitor baseline for the stress test
        TickTracker.getInstance().resetBaseline();

        // Set up GC monitor callback to log alerts during stress test
        GcMonitor.getInstance().setAlertCallback(event -> {
            // The callback checks the flag itself, so an alert delivered after stop has cleared
            // running prints nothing.
            if (running) {
                String gcMsg = String.format("[Stress Test] GC: %s %s, %dms, freed %s",
                    event.isMajor() ? "MAJOR" : "minor",
                    event.collectorName(),
                    event.durationMs(),
                    formatBytes(event.memoryFreed()));
                System.out.println("[Cyleno] " + gcMsg);
            }
        });

        class_3218 overworld = server.method_30002();
        // One spawn position is computed once and shared by every bot, along with the bot's index
        // and the total count.
        class_2338 spawnPos = getSpawnPosition(overworld);

        // Get server's View Distance setting
        this.viewDistance = server.method_3760().method_14568();

        // Create and start bots
        for (int i = 0; i < count; i++) {
            // Each bot is created and started inside its own try, so a failure skips only that
            // bot. A bot joins activeBots only after bot.start returns; with count 10 and one
            // failure, the started message reports 9 bots.
            try {
                StressTestBot bot = new StressTestBot(i, count, blocksPerSecond, spawnPos, viewDistance);
                bot.start(overworld);
                activeBots.add(bot);
            } catch (Exception e) {
                System.err.println("Failed to create stress test bot " + i + ": " + e.getMessage());
            }
        }

        // Measured after every bot has started; this becomes the baseline for the first periodic
        // chunk delta.
        int initialChunks = getTotalLoadedChunks();
        this.lastReportedChunks = initialChunks;

        String msg = String.format(
                "[Stress Test] Started: %d bots, %.1f blocks/sec, view distance: %d, initial chunks: %d",
                activeBots.size(), blocksPerSecond, viewDistance, initialChunks);
        broadcastToOps(server, msg);
        System.out.println("[Cyleno] " + msg);
    }

    /**
     * Stop the stress test and remove all bots.
     */
    public void stop(MinecraftServer server) {
        // Returns without doing anything when no test runs, so repeated stop calls are harmless.
        if (!running) {
            return;
        }

        // Clear GC alert callback
        GcMonitor.getInstance().setAlertCallback(null);

        // Capture final stats before clearing
        int totalChunks = getTotalLoadedChunks();
        // Both figures are captured here because activeBots is emptied below and the report still
        // needs them.
        int botCount = activeBots.size();

        // Cleared before the bots are stopped, so a tick arriving during shutdown returns early.
        this.running = false;
        this.currentServer = null;

        class_3218 overworld = server.method_30002();

        // Stop all bots
        List<StressTestBot> botsToRemove = new ArrayList<>(activeBots);
        // The list is emptied first and the copy is iterated, so a bot whose stop throws is still
        // dropped from the manager.
        activeBots.clear();

        for (StressTestBot bot : botsToRemove) {
            try {
                bot.stop(overworld);
            } catch (Exception e) {
                System.err.println("Failed to stop stress test bot: " + e.getMessage());
            }
        }

        // Print final report to console
        printFinalReport(server, botCount, totalChunks);
    }

    /**
     * Print a comprehensive final report to console and broadcast summary to ops.
     */
    private void printFinalReport(MinecraftServer server, int botCount, int finalBotChunks) {
        // Elapsed time since start, e.g. 125400 ms, which formatDuration turns into "2m 5s".
        long duration = System.currentTimeMillis() - startTime;
        String durationStr = formatDuration(duration);

        // Console output (detailed)
        System.out.println("[Cyleno] ");
        System.out.println("[Cyleno] ========================================");
        System.out.println("[Cyleno]        STRESS TEST FINAL REPORT");
        System.out.println("[Cyleno] ========================================");
        System.out.println("[Cyleno] ");
        System.out.println("[Cyleno] --- Configuration ---");
        System.out.println(String.format("[Cyleno] Bots: %d | Speed: %.1f blocks/sec | View Distance: %d", 
            botCount, currentSpeed, viewDistance));
        System.out.println(String.format("[Cyleno] Duration: %s", durationStr));
        System.out.println("[Cyleno] ");
        System.out.println("[Cyleno] --- Performance Summary ---");
        System.out.println(String.format("[Cyleno] Min TPS: %.1f (target: 20.0)", minTps));
        System.out.println(String.format("[Cyleno] Max MSPT: %.1fms (95th: %.1fms, target: <50ms)", maxMspt, maxMspt95th));
        System.out.println(String.format("[Cyleno] Max Memory: %.1f%%", maxMemoryPercent));
        System.out.println(String.format("[Cyleno] Max Server Chunks: %d", maxServerChunks));
        System.out.println("[Cyleno] ");
        
        // GC Summary
        GcMonitor.GcSummary gcSummary = GcMonitor.getInstance().getSummary(startTime);
        // The GC section appears only when at least one young or old collection happened since
        // start.
        if (gcSummary.youngCount() > 0 || gcSummary.oldCount() > 0) {
            System.out.println("[Cyleno] --- GC Activity ---");
            // The young-generation pause total is an estimate that splits totalPauseMs in
            // proportion to the collection counts. For example, 300 ms with 4 young and 2 old
            // collections gives 300*4/6 = 200 ms, with integer division truncating.
            System.out.println(String.format("[Cyleno] Young Gen: %d collections, %dms total",
                gcSummary.youngCount(), gcSummary.youngCount() > 0 ? gcSummary.totalPauseMs() * gcSummary.youngCount() / (gcSummary.youngCount() + gcSummary.oldCount()) : 0L));
            System.out.println(String.format("[Cyleno] Old Gen: %d collections", gcSummary.oldCount()));
            System.out.println(String.format("[Cyleno] Longest GC Pause: %dms (avg: %.1fms)",
                gcSummary.longestPauseMs(), gcSummary.avgPauseMs()));
            System.out.println("[Cyleno] ");
        }
        
        System.out.println("[Cyleno] --- Warnings ---");
        System.out.println(String.format("[Cyleno] TPS Warnings: %d | MSPT Spike Warnings: %d", 
            tpsWarnings, msptSpikeWarnings));
        System.out.println(String.format("[Cyleno] Memory Warnings: %d", memoryWarnings));
        System.out.println("[Cyleno] ");

        System.out.println("[Cyleno] --- Recommendations ---");

        // Generate recommendations
        List<String> recommendations = generateRecommendations(botCount);

        // Recommendations are computed once and shared by the console output and the chat summary
        // below.
        if (recommendations.isEmpty()) {
            System.out.println("[Cyleno] No issues detected. Server handled the stress test well.");
        } else {
            for (int i = 0; i < recommendations.size(); i++) {
                System.out.println(String.format("[Cyleno] %d. %s", i + 1, recommendations.get(i)));
            }
        }
        System.out.println("[Cyleno] ");
        System.out.println("[Cyleno] ========================================");
        System.out.println("[Cyleno] ");

        // Broadcast summary to ops in chat
        broadcastToOps(server, "========== STRESS TEST REPORT ==========");
        // The chat version is shorter than the console one and rounds MSPT to whole milliseconds.
        broadcastToOps(server, String.format("Config: %d bots | %.1f blocks/sec | %s", botCount, currentSpeed, durationStr));
        broadcastToOps(server, String.format("Min TPS: %.1f | Max MSPT: %.0fms (95th: %.0fms)", minTps, maxMspt, maxMspt95th));
        broadcastToOps(server, String.format("Max Memory: %.1f%% | Max Chunks: %d", maxMemoryPercent, maxServerChunks));
        // The warning line is sent only when at least one counter is nonzero.
        if (tpsWarnings > 0 || memoryWarnings > 0 || msptSpikeWarnings > 0) {
            broadcastToOps(server, String.format("Warnings: %d TPS drops, %d MSPT spikes, %d memory alerts",
                tpsWarnings, msptSpikeWarnings, memoryWarnings));
        }
        if (recommendations.isEmpty()) {
            broadcastToOps(server, "Result: Server handled the test well.");
        } else {
            broadcastToOps(server, "Recommendations:");
            // Chat shows at most the first three items. With 5 recommendations, items 1 to 3 are
            // sent followed by "(2 more in server console)".
            for (int i = 0; i < Math.min(recommendations.size(), 3); i++) {
                broadcastToOps(server, "  " + (i + 1) + ". " + recommendations.get(i));
            }
            if (recommendations.size() > 3) {
                broadcastToOps(server, "  (" + (recommendations.size() - 3) + " more in server console)");
            }
        }
        broadcastToOps(server, "=========================================");
    }

    /**
     * Generate actionable recommendations based on test results.
     */
    private List<String> generateRecommendations(int botCount) {
        // The order of the checks below sets the numbering in the report and decides which three
        // items reach chat.
        List<String> recommendations = new ArrayList<>();

        // TPS-based recommendations
        if (minTps < 15.0) {
            // The TPS tiers are exclusive: below 15 is critical, and 15 up to just under 18 gets
            // the milder notice.
            recommendations.add("CRITICAL: TPS dropped below 15. Consider reducing view-distance or player cap.");
            if (viewDistance > 10) {
                recommendations.add("Reduce view-distance from " + viewDistance + " to 10 or lower.");
            }
            if (botCount > 5) {
                // Scales the bot count by the fraction of 20 TPS that was reached, with a floor of
                // 5. For example, 30 bots at a minimum of 12 TPS gives 30*0.6 = 18, while 8 bots
                // at 4 TPS gives 1, which is raised to 5.
                int suggestedCap = Math.max(5, (int)(botCount * (minTps / 20.0)));
                recommendations.add("Consider limiting concurrent players to " + suggestedCap + " or fewer.");
            }
        } else if (minTps < 18.0) {
            recommendations.add("TPS dropped below 18. Monitor performance with real players.");
            if (viewDistance > 12) {
                recommendations.add("Consider reducing view-distance from " + viewDistance + " to 12.");
            }
        }

        // MSPT spike recommendations
        if (maxMspt > 500.0) {
            // The MSPT tiers are also exclusive: above 500 is critical, and above 100 up to 500
            // gives a notice that includes the 95th percentile.
            recommendations.add(String.format("CRITICAL: Severe tick spikes detected (max MSPT: %.0fms). Server freezes are occurring.", maxMspt));
        } else if (maxMspt > 100.0) {
            recommendations.add(String.format("Tick spikes detected (max MSPT: %.0fms, 95th: %.0fms). Investigate chunk generation or entity processing.", maxMspt, maxMspt95th));
        }

        // Flags steady lag only when TPS stayed at 18 or above, because lower TPS has already
        // produced advice above.
        if (maxMspt95th > 50.0 && minTps >= 18.0) {
            recommendations.add(String.format("95th percentile MSPT is %.0fms (target: <50ms). Consistent lag even though average TPS looks healthy.", maxMspt95th));
        }

        if (msptSpikeWarnings > 3) {
            recommendations.add("Frequent MSPT spikes detected (" + msptSpikeWarnings + " occurrences). Server is struggling with periodic heavy operations.");
        }

        // Memory recommendations
        if (maxMemoryPercent > 90.0) {
            recommendations.add("CRITICAL: Memory usage exceeded 90%. Increase heap size or reduce load.");
            recommendations.add("Add -Xmx flag to increase max heap (e.g., -Xmx8G for 8GB).");
        } else if (maxMemoryPercent > 80.0) {
            recommendations.add("High memory usage detected. Consider increasing heap allocation.");
        }

        // Chunk recommendations
        int chunksPerBot = (2 * viewDistance + 1) * (2 * viewDistance + 1);
        int expectedChunks = botCount * chunksPerBot;

        // Compares against the server-wide chunk peak recorded by the periodic samples, not the
        // sum across bots.
        if (maxServerChunks > 15000) {
            recommendations.add("High chunk count (" + maxServerChunks + "). Consider pre-generating world chunks.");
            if (viewDistance > 10) {
                recommendations.add("Reduce view-distance to limit chunk generation load.");
            }
        }

        // View distance recommendations
        if (viewDistance > 16 && (minTps < 18.0 || maxMemoryPercent > 70.0)) {
            // Added only when view distance exceeds 16 and either TPS dipped below 18 or memory
            // peaked above 70%.
            recommendations.add("View distance of " + viewDistance + " is high. Recommend 10-12 for better performance.");
        }

        // Recommendations based on warning counts
        if (tpsWarnings > 3) {
            recommendations.add("Multiple TPS drops detected. Server may need hardware upgrade or optimization.");
        }

        if (memoryWarnings > 3) {
            recommendations.add("Frequent memory warnings. Review memory-heavy plugins/mods.");
        }

        // GC recommendations
        GcMonitor.GcSummary gcSummary = GcMonitor.getInstance().getSummary(startTime);
        // The summary is fetched again with the same startTime, so it covers collections up to the
        // moment of this call.
        if (gcSummary.longestPauseMs() > 200) {
            recommendations.add(String.format("CRITICAL: Long GC pause detected (%dms). Consider G1GC tuning or increasing heap.", gcSummary.longestPauseMs()));
        }
        if (gcSummary.oldCount() > 3) {
            recommendations.add("Multiple Old Gen GC events (" + gcSummary.oldCount() + ") during test. Heap may be undersized.");
        }

        // If everything looks good with a low bot count
        if (minTps >= 18.0 && maxMemoryPercent < 70.0 && botCount < 20) {
            // This positive note can appear alongside other advice, for example next to a long GC
            // pause item.
            recommendations.add("Server handled " + botCount + " bots comfortably. Consider re-testing with more bots.");
        }

        // Quick test warning
        long duration = System.currentTimeMillis() - startTime;
        // Applies when the test ran under 60000 ms with no TPS or memory warnings; MSPT spike
        // warnings do not prevent it.
        if (duration < 60000 && tpsWarnings == 0 && memoryWarnings == 0) {
            recommendations.add("Test ran for under 1 minute with no issues. Run a longer test for more accurate results.");
        }

        return recommendations;
    }

    /**
     * Format duration in milliseconds to human-readable string.
     */
    private String formatDuration(long ms) {
        // Truncates to whole seconds and has no hour unit: 59999 ms gives "59s" and 3725000 ms
        // gives "62m 5s".
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    /**
     * Tick all active stress test bots.
     */
    public void tick(MinecraftServer server) {
        // Returns before touching tickCount, so the counter advances only while a test is running.
        if (!running) {
            return;
        }

        class_3218 overworld = server.method_30002();
        tickCount++;

        int chunksLoaded = 0;
        int chunksUnloaded = 0;

        // Iterates the copy-on-write snapshot; an exception from one bot is swallowed so the
        // remaining bots still tick.
        for (StressTestBot bot : activeBots) {
            try {
                int beforeCount = bot.getLoadedChunkCount();
                bot.tick(overworld);
                int afterCount = bot.getLoadedChunkCount();

                // Track chunk changes (approximate)
                if (afterCount > beforeCount) {
                    chunksLoaded += (afterCount - beforeCount);
                }
            } catch (Exception e) {
                // Ignore a failed bot tick
            }
        }

        // Remove bots that became inactive
        activeBots.removeIf(bot -> !bot.isActive());

        // Log progress every 200 ticks
        if (tickCount % 200 == 0) {
            // Every 200th tick matches the 200-tick window that sendPeriodicUpdate requests from
            // TickTracker.
            sendPeriodicUpdate(server);
        }
    }

    /**
     * Send periodic status update with TPS/MSPT/CPU/Memory metrics and warnings.
     */
    private void sendPeriodicUpdate(MinecraftServer server) {
        // Use TickTracker for 10-second window if available, else use collector
        TickTracker tracker = TickTracker.getInstance();
        TpsSnapshot tps;

        // The tracker's 10-second window is used once it holds at least 200 ticks; before that the
        // collector samples the server directly.
        if (tracker.getTickCount() >= 200) {
            tps = tracker.get10s();
        } else {
            tps = tpsCollector.collect(server);
        }

        // The bot-side chunk sum is stored into lastReportedChunks at the end of each update.
        int currentChunks = getTotalLoadedChunks();
        int chunkDelta = currentChunks - lastReportedChunks;

        // Get server's total loaded chunks
        class_3218 overworld = server.method_30002();
        // This server-wide count, not the bot sum, is what the peak tracking and the final report
        // use.
        int serverLoadedChunks = overworld.method_14178().method_14151();

        // Collect memory and CPU snapshots
        MemorySnapshot memory = memoryCollector.collect();
        CpuSnapshot cpu = cpuCollector.collect();

        // Format Line 1: TPS metrics
        String line1 = String.format(
            "[Stress Test] TPS: %.1f | MSPT: %.1fms (max: %.1f, 95th: %.1f) | Server chunks: %d",
            tps.tps(),
            tps.avgMspt(),
            tps.maxMspt(),
            tps.mspt95thPercentile(),
            serverLoadedChunks);

        // Format Line 2: Memory metrics
        String line2 = String.format(
            "[Stress Test] Memory: %s / %s (%.1f%%) | GC: %d collections",
            formatBytes(memory.heapUsed()),
            formatBytes(memory.heapMax()),
            memory.getHeapUsagePercent(),
            memory.gcCount());

        // Format Line 3: CPU metrics
        String line3;
        // A negative process load is treated as unavailable, so only the core count is printed.
        if (cpu.processCpuLoad() >= 0) {
            line3 = String.format(
                "[Stress Test] CPU: Process %.1f%% | System %.1f%% | Cores: %d",
                cpu.processCpuLoad(),
                cpu.systemCpuLoad(),
                cpu.availableProcessors());
        } else {
            line3 = String.format(
                "[Stress Test] CPU: N/A | Cores: %d",
                cpu.availableProcessors());
        }

        // Format Line 4: Deviation (if baseline ready)
        String line4 = null;
        // Printed only after TickTracker reports a ready baseline; start resets that baseline, so
        // early updates omit this line.
        if (tracker.isBaselineReady()) {
            line4 = String.format(
                "[Stress Test] Tick Monitor: baseline %.1fms | last tick: %.1fx",
                tracker.getBaselineAvgMs(),
                tracker.getLastTickRatio());
        }

        // Print to console
        System.out.println("[Cyleno] ----------------------------------------");
        System.out.println("[Cyleno] " + line1);
        System.out.println("[Cyleno] " + line2);
        System.out.println("[Cyleno] " + line3);
        if (line4 != null) {
            System.out.println("[Cyleno] " + line4);
        }

        // Track max/min values for final report
        if (tps.tps() < minTps) {
            minTps = tps.tps();
        }
        if (tps.maxMspt() > maxMspt) {
            maxMspt = tps.maxMspt();
        }
        if (tps.mspt95thPercentile() > maxMspt95th) {
            maxMspt95th = tps.mspt95thPercentile();
        }
        if (memory.getHeapUsagePercent() > maxMemoryPercent) {
            maxMemoryPercent = memory.getHeapUsagePercent();
        }
        if (serverLoadedChunks > maxServerChunks) {
            maxServerChunks = serverLoadedChunks;
        }

        // Performance warnings
        if (lastTps > 0 && tps.tps() < lastTps * 0.8) {
            // Fires when TPS fell more than 20% from the previous sample. For example, 19.0 to
            // 15.0 is below 15.2 and reports a 21% drop; the lastTps > 0 guard keeps the division
            // defined.
            String warning = String.format(
                "[Stress Test] WARNING: TPS dropped %.0f%% (%.1f -> %.1f)",
                (1.0 - tps.tps() / lastTps) * 100,
                lastTps,
                tps.tps());
            System.out.println("[Cyleno] " + warning);
            broadcastToOps(server, warning);
            tpsWarnings++;
        }

        // Spike warnings go only to the console, while TPS and memory warnings are also broadcast
        // to operators.
        if (tps.maxMspt() > 100.0) {
            String warning = String.format(
                "[Stress Test] WARNING: MSPT spike detected (max: %.0fms, 95th: %.0fms)",
                tps.maxMspt(),
                tps.mspt95thPercentile());
            System.out.println("[Cyleno] " + warning);
            msptSpikeWarnings++;
        }

        // Triggers on heap usage above 80%; the same sample already fed maxMemoryPercent above.
        if (memory.getHeapUsagePercent() > 80.0) {
            String warning = String.format(
                "[Stress Test] WARNING: High memory usage (%.1f%%)",
                memory.getHeapUsagePercent());
            System.out.println("[Cyleno] " + warning);
            broadcastToOps(server, warning);
            memoryWarnings++;
        }

        // Both references update even when a warning fired, so a gradual decline never warns. For
        // example, 20 to 17 to 14 stays above 16.0 and 13.6 in turn.
        lastReportedChunks = currentChunks;
        lastTps = tps.tps();
    }

    /**
     * Format bytes to human-readable string.
     */
    private String formatBytes(long bytes) {
        // Uses binary units: 1536 gives "1.5 KB" and 3221225472 gives "3.00 GB"; the GB threshold
        // 1024^3 still fits in an int.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.1f KB", bytes / 1024.0);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", bytes / (1024.0 * 1024));
        } else {
            return String.format("%.2f GB", bytes / (1024.0 * 1024 * 1024));
        }
    }

    /**
     * Broadcast a message to server operators.
     */
    private void broadcastToOps(MinecraftServer server, String message) {
        // The text component is built once and sent to each qualifying player.
        class_2561 component = class_2561.method_43470(message);

        // Send to all ops
        for (class_3222 player : server.method_3760().method_14571()) {
            // Use reflection-safe permission check
            if (checkPermission(player, 2)) {
                // Only players for whom checkPermission at level 2 returns true receive the
                // message.
                player.method_43496(component);
            }
        }
    }

    /**
     * Check player permission level safely using reflection.
     */
    private static boolean checkPermission(Object player, int level) {
        // Looks up public hasPermission(int) and then hasPermissions(int) reflectively. If both
        // lookups or calls throw, including a null result failing to unbox, the method returns
        // true and the player gets the message.
        try {
            // Try hasPermission(int) first
            Method hasPermission = player.getClass().getMethod("hasPermission", int.class);
            return (Boolean) hasPermission.invoke(player, level);
        } catch (Exception e) {
            try {
                // Fallback to hasPermissions(int)
                Method hasPermissions = player.getClass().getMethod("hasPermissions", int.class);
                return (Boolean) hasPermissions.invoke(player, level);
            } catch (Exception e2) {
                // If all else fails, assume player has permission
                return true;
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public int getActiveBotCount() {
        return activeBots.size();
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public int getViewDistance() {
        return viewDistance;
    }

    /**
     * Sums each bot's own count, so it returns 0 once stop has cleared the list; it is separate
     * from the server-wide count that the reports use.
     */
    public int getTotalLoadedChunks() {
        int total = 0;
        for (StressTestBot bot : activeBots) {
            total += bot.getLoadedChunkCount();
        }
        return total;
    }

    /**
     * Returns a new list, so callers cannot add or remove bots from the manager through it.
     */
    public List<StressTestBot> getBots() {
        return new ArrayList<>(activeBots);
    }

    /**
     * Get spawn position from server level data.
     */
    private class_2338 getSpawnPosition(class_3218 level) {
        // First tries a public getSharedSpawnPos on class_3218 reflectively. If that fails and
        // method_8401 yields a class_5268, it calls getSpawnPos on it. If that value is some other
        // type or the call throws, control falls through to the fixed default.
        try {
            // Try direct getSharedSpawnPos() first
            Method getSharedSpawnPos = class_3218.class.getMethod("getSharedSpawnPos");
            return (class_2338) getSharedSpawnPos.invoke(level);
        } catch (Exception e) {
            // Fallback: get spawn from the server level data
            try {
                Object levelData = level.method_8401();
                if (levelData instanceof class_5268 serverData) {
                    Method getSpawnPos = class_5268.class.getMethod("getSpawnPos");
                    return (class_2338) getSpawnPos.invoke(serverData);
                }
            } catch (Exception e2) {
                // Ignore
            }
            // Ultimate fallback to safe default
            System.out.println("[Cyleno] Warning: Could not determine spawn position, using default (0, 80, 0)");
            // Reached both when the second lookup throws and when the level data is not a
            // class_5268.
            return new class_2338(0, 80, 0);
        }
    }
}
