/*
 * Registers a `/benchmark` command tree and turns metric snapshots into formatted chat reports.
 * The quick and detailed reports collect TPS, memory and CPU snapshots. TPS comes from the shared
 * `TickTracker` windows once it has counted 200 ticks, and from a direct
 * `TpsMetricCollector.collect` call before that. The snapshots feed `PerformanceGrader`, and in
 * the detailed report also `PlayerCapacityCalculator` and `generateRecommendations`;
 * `ChatFormatting` and the local `formatBytes` and `formatUptime` helpers format the output. The
 * stress subcommands drive the `StressTestManager` singleton, and start and stop each check
 * `isRunning` before acting.
 */
package com.cyleno.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.cyleno.api.PerformanceGrade;
import com.cyleno.data.CpuSnapshot;
import com.cyleno.data.DiskSnapshot;
import com.cyleno.data.JvmSnapshot;
import com.cyleno.data.MemorySnapshot;
import com.cyleno.data.TpsSnapshot;
import com.cyleno.metrics.CpuMetricCollector;
import com.cyleno.metrics.DiskMetricCollector;
import com.cyleno.metrics.GcMonitor;
import com.cyleno.metrics.JvmMetricCollector;
import com.cyleno.metrics.MemoryMetricCollector;
import com.cyleno.metrics.TickTracker;
import com.cyleno.metrics.TpsMetricCollector;
import com.cyleno.scoring.PerformanceGrader;
import com.cyleno.scoring.PlayerCapacityCalculator;
import com.cyleno.stress.StressTestBot;
import com.cyleno.stress.StressTestManager;
import com.cyleno.util.ChatFormatting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Command handler for /benchmark command.
 */
public class BenchmarkCommand {

    /**
     * The collectors are created once per command object and reused by every invocation. Each
     * report therefore calls `collect()` again instead of keeping earlier results. Only the
     * detailed report uses the disk collector.
     */
    private final TpsMetricCollector tpsCollector = new TpsMetricCollector();
    private final CpuMetricCollector cpuCollector = new CpuMetricCollector();
    private final MemoryMetricCollector memoryCollector = new MemoryMetricCollector();
    private final DiskMetricCollector diskCollector = new DiskMetricCollector();
    private final JvmMetricCollector jvmCollector = new JvmMetricCollector();
    
    /**
     * The grader and the capacity calculator are shared in the same way. They receive the same
     * snapshots that the report prints, so the grade and the capacity figures always match the
     * numbers shown beside them.
     */
    private final PerformanceGrader grader = new PerformanceGrader();
    private final PlayerCapacityCalculator capacityCalculator = new PlayerCapacityCalculator();

    /**
     * The `requires` check sits on the root literal, so every subcommand inherits the level-2
     * permission test. Brigadier enforces the argument ranges before any handler runs: count must
     * be 1 to 100 and speed 0.5 to 20.0. Omitting speed routes to the `count` node's executor,
     * which passes a default of 8.0 blocks/sec.
     */
    public void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("benchmark")
            .requires(source -> checkPermission(source, 2))
            .executes(this::executeBasic)
            .then(class_2170.method_9247("detailed")
                .executes(this::executeDetailed))
            .then(class_2170.method_9247("clear")
                .executes(this::executeClear))
            .then(class_2170.method_9247("help")
                .executes(this::executeHelp))
            .then(class_2170.method_9247("stress")
                .then(class_2170.method_9247("start")
                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> executeStressStart(ctx, 8.0))
                        .then(class_2170.method_9244("speed", DoubleArgumentType.doubleArg(0.5, 20.0))
                            .executes(ctx -> executeStressStart(ctx, DoubleArgumentType.getDouble(ctx, "speed"))))))
                .then(class_2170.method_9247("stop")
                    .executes(this::executeStressStop))
                .then(class_2170.method_9247("status")
                    .executes(this::executeStressStatus)))
        );
    }

    /**
     * The quick report prints a heading, TPS with MSPT, heap usage with a percentage and a bar,
     * and the overall grade. It always returns 1.
     */
    private int executeBasic(CommandContext<class_2168> ctx) {
        MinecraftServer server = ctx.getSource().method_9211();

        TickTracker tracker = TickTracker.getInstance();
        // The threshold of 200 counted ticks decides whether the 10-second rolling window is used.
        // Below it, the tracker window is not used, and a one-off collection from the server
        // supplies the TPS snapshot.
        TpsSnapshot tps = tracker.getTickCount() >= 200 
            ? tracker.get10s() 
            : tpsCollector.collect(server);
        MemorySnapshot memory = memoryCollector.collect();
        CpuSnapshot cpu = cpuCollector.collect();
        // Grading happens before any output is produced. The grade line at the end therefore
        // reflects exactly the snapshots printed above it.
        PerformanceGrader.GradingResult gradingResult = grader.grade(tps, cpu, memory);

        ctx.getSource().method_9226(() -> class_2561.method_43470("=== Server Benchmark ==="), false);

        // Each line is built inside a supplier lambda. Plain text pieces and coloured pieces from
        // `ChatFormatting` are appended in order to one mutable text object.
        ctx.getSource().method_9226(() -> {
            class_5250 line = class_2561.method_43470("TPS: ");
            line.method_10852(ChatFormatting.coloredTps(tps.tps()));
            line.method_10852(class_2561.method_43470("/20 | MSPT: "));
            line.method_10852(ChatFormatting.coloredMspt(tps.avgMspt()));
            return line;
        }, false);

        ctx.getSource().method_9226(() -> {
            class_5250 line = class_2561.method_43470(String.format("Memory: %s / %s (",
                formatBytes(memory.heapUsed()),
                formatBytes(memory.heapMax())));
            // The percentage comes from `getHeapUsagePercent` on the snapshot. The byte figures
            // just before it go through `formatBytes`; for example, 1536 bytes prints as "1.5 KB".
            line.method_10852(ChatFormatting.coloredMemory(memory.getHeapUsagePercent()));
            line.method_10852(class_2561.method_43470(")"));
            return line;
        }, false);

        ctx.getSource().method_9226(() -> ChatFormatting.memoryBar(memory.heapUsed(), memory.heapMax()), false);

        ctx.getSource().method_9226(() -> gradeComponent(gradingResult.grade(), gradingResult.score()), false);

        return 1;
    }

    /**
     * The detailed report collects memory, CPU, disk and JVM snapshots first. It then picks the
     * TPS source and grades, and computes player capacity before printing anything. Sections
     * follow in a fixed order: performance, memory, GC activity, CPU, JVM, disk, analysis,
     * recommendations. The GC, disk and recommendation sections appear only when their data is
     * present.
     */
    private int executeDetailed(CommandContext<class_2168> ctx) {
        MinecraftServer server = ctx.getSource().method_9211();

        MemorySnapshot memory = memoryCollector.collect();
        CpuSnapshot cpu = cpuCollector.collect();
        // The disk collector is given the path returned by `method_27050` for `field_24188`. Its
        // snapshot reports `isAvailable()`, which later gates both the disk section and the
        // disk-space recommendation.
        DiskSnapshot disk = diskCollector.collect(server.method_27050(class_5218.field_24188));
        JvmSnapshot jvm = jvmCollector.collect();
        
        TickTracker tracker = TickTracker.getInstance();
        // Without 200 ticks there is no rolling data, so the 1m and 5m snapshots are left null.
        // Only `tps10s` is then filled, from a direct collection. The null checks inside the
        // rolling lines rely on this.
        boolean hasTickData = tracker.getTickCount() >= 200;
        TpsSnapshot tps10s = hasTickData ? tracker.get10s() : tpsCollector.collect(server);
        TpsSnapshot tps1m = hasTickData ? tracker.get1m() : null;
        TpsSnapshot tps5m = hasTickData ? tracker.get5m() : null;
        
        // Both grading and capacity use the 10-second snapshot, never the 1m or 5m windows. The
        // score therefore tracks the most recent load.
        PerformanceGrader.GradingResult gradingResult = grader.grade(tps10s, cpu, memory);
        PlayerCapacityCalculator.PlayerCapacity capacity = capacityCalculator.calculate(
            tps10s, cpu, memory, server.method_3788());

        ctx.getSource().method_9226(() -> class_2561.method_43470("=== Detailed Server Benchmark ==="), false);

        // The rolling layout prints three lines (TPS, average MSPT and 95th-percentile MSPT). Each
        // line shows the 10s value and appends the 1m and 5m values when those snapshots exist.
        if (hasTickData) {
            ctx.getSource().method_9226(() -> 
                class_2561.method_43470("--- Performance (Rolling) ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
            ctx.getSource().method_9226(() -> {
                class_5250 line = class_2561.method_43470("TPS:  10s: ");
                line.method_10852(ChatFormatting.coloredTps(tps10s.tps()));
                if (tps1m != null) {
                    line.method_10852(class_2561.method_43470("  |  1m: "));
                    line.method_10852(ChatFormatting.coloredTps(tps1m.tps()));
                }
                if (tps5m != null) {
                    line.method_10852(class_2561.method_43470("  |  5m: "));
                    line.method_10852(ChatFormatting.coloredTps(tps5m.tps()));
                }
                return line;
            }, false);
            ctx.getSource().method_9226(() -> {
                class_5250 line = class_2561.method_43470("MSPT: 10s: ");
                line.method_10852(ChatFormatting.coloredMspt(tps10s.avgMspt()));
                if (tps1m != null) {
                    line.method_10852(class_2561.method_43470("  |  1m: "));
                    line.method_10852(ChatFormatting.coloredMspt(tps1m.avgMspt()));
                }
                if (tps5m != null) {
                    line.method_10852(class_2561.method_43470("  |  5m: "));
                    line.method_10852(ChatFormatting.coloredMspt(tps5m.avgMspt()));
                }
                return line;
            }, false);
            ctx.getSource().method_9226(() -> {
                class_5250 line = class_2561.method_43470("95th: 10s: ");
                line.method_10852(ChatFormatting.coloredMspt(tps10s.mspt95thPercentile()));
                if (tps1m != null) {
                    line.method_10852(class_2561.method_43470("  |  1m: "));
                    line.method_10852(ChatFormatting.coloredMspt(tps1m.mspt95thPercentile()));
                }
                if (tps5m != null) {
                    line.method_10852(class_2561.method_43470("  |  5m: "));
                    line.method_10852(ChatFormatting.coloredMspt(tps5m.mspt95thPercentile()));
                }
                return line;
            }, false);
        } else {
            // With only a one-off snapshot, there are no windows to compare. Instead, the MSPT
            // line adds the snapshot's own minimum, maximum and 95th percentile, each with one
            // decimal.
            ctx.getSource().method_9226(() -> 
                class_2561.method_43470("--- Performance ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
            ctx.getSource().method_9226(() -> {
                 class_5250 line = class_2561.method_43470("TPS: ");
                 line.method_10852(ChatFormatting.coloredTps(tps10s.tps()));
                 line.method_10852(class_2561.method_43470("/20"));
                 return line;
            }, false);
            ctx.getSource().method_9226(() -> {
                 class_5250 line = class_2561.method_43470("MSPT: ");
                 line.method_10852(ChatFormatting.coloredMspt(tps10s.avgMspt()));
                 line.method_10852(class_2561.method_43470(String.format(" (min: %.1f, max: %.1f, 95th: %.1f)", 
                    tps10s.minMspt(), tps10s.maxMspt(), tps10s.mspt95thPercentile())));
                 return line;
            }, false);
        }

        ctx.getSource().method_9226(() -> 
            class_2561.method_43470("--- Memory ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("Heap: %s / %s", formatBytes(memory.heapUsed()), formatBytes(memory.heapMax()))), false);
        ctx.getSource().method_9226(() -> ChatFormatting.memoryBar(memory.heapUsed(), memory.heapMax()), false);
        // These GC totals come from the memory snapshot. The section that follows uses `GcMonitor`
        // instead, limited to the last five minutes.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("GC: %d collections, %dms total", memory.gcCount(), memory.gcTimeMs())), false);

        // Real-time GC Monitor Stats
        GcMonitor.GcSummary gcSummary = GcMonitor.getInstance().getSummary(System.currentTimeMillis() - 300000); // Last 5 min
        // The GC activity section is printed only if the window contains at least one young or old
        // collection. Each sub-line is then guarded by its own count.
        if (gcSummary.youngCount() > 0 || gcSummary.oldCount() > 0) {
            ctx.getSource().method_9226(() -> 
                class_2561.method_43470("--- GC Activity (5min) ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
            
            if (gcSummary.youngCount() > 0) {
                // The young total is apportioned from the overall pause time by count share. For
                // example, 300 ms total with 4 young and 2 old collections gives 300*4/6 = 200 ms.
                // The average printed in brackets is the summary's `avgPauseMs`.
                ctx.getSource().method_9226(() -> class_2561.method_43470(
                    String.format("Young: %d collections, %dms total (avg %.1fms)", 
                    gcSummary.youngCount(), 
                    gcSummary.youngCount() > 0 ? (gcSummary.totalPauseMs() * gcSummary.youngCount() / (gcSummary.youngCount() + gcSummary.oldCount())) : 0, 
                    gcSummary.avgPauseMs())), false);
            }
            
            // Old collections are shown in yellow, with the longest pause in the window.
            if (gcSummary.oldCount() > 0) {
                ctx.getSource().method_9226(() -> class_2561.method_43470(
                    String.format("Old: %d collections, longest pause: %dms", 
                    gcSummary.oldCount(), gcSummary.longestPauseMs()))
                    .method_27696(class_2583.field_24360.method_36139(ChatFormatting.YELLOW)), false);
            }
        }

        ctx.getSource().method_9226(() -> 
            class_2561.method_43470("--- CPU ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
        // A negative process load is treated as "metrics unavailable", and a single fallback line
        // replaces the load figures. The core count is printed in both cases.
        if (cpu.processCpuLoad() >= 0) {
            ctx.getSource().method_9226(() -> {
                class_5250 line = class_2561.method_43470("Process: ");
                line.method_10852(ChatFormatting.coloredCpu(cpu.processCpuLoad()));
                line.method_10852(class_2561.method_43470(" | System: "));
                line.method_10852(ChatFormatting.coloredCpu(cpu.systemCpuLoad()));
                return line;
            }, false);
        } else {
            ctx.getSource().method_9226(() -> class_2561.method_43470("CPU metrics unavailable"), false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("Cores: %d", cpu.availableProcessors())), false);

        ctx.getSource().method_9226(() -> 
            class_2561.method_43470("--- JVM ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
        // `formatUptime` turns the JVM uptime into days, hours and minutes, or minutes and seconds
        // when under an hour.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("Uptime: %s", formatUptime(jvm.uptimeMs()))), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("Threads: %d (peak: %d)", jvm.threadCount(), jvm.peakThreadCount())), false);

        // The disk section needs an available disk snapshot. The world size line is then skipped
        // when the size is zero or negative.
        if (disk.isAvailable()) {
            ctx.getSource().method_9226(() -> 
                class_2561.method_43470("--- Disk ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                String.format("Free: %s / %s (%.1f%% used)", 
                    formatBytes(disk.freeSpace()), formatBytes(disk.totalSpace()), disk.getUsagePercent())), false);
            if (disk.worldSize() > 0) {
                ctx.getSource().method_9226(() -> class_2561.method_43470(
                    String.format("World Size: %s", formatBytes(disk.worldSize()))), false);
            }
        }

        ctx.getSource().method_9226(() -> 
            class_2561.method_43470("--- Analysis ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
        // The four sub-scores come from the same grading result as the overall grade printed next.
        ctx.getSource().method_9226(() -> {
            class_5250 line = class_2561.method_43470("Scores: ");
            line.method_10852(ChatFormatting.coloredScore("TPS", gradingResult.tpsScore()));
            line.method_10852(class_2561.method_43470(" | "));
            line.method_10852(ChatFormatting.coloredScore("Mem", gradingResult.memoryScore()));
            line.method_10852(class_2561.method_43470(" | "));
            line.method_10852(ChatFormatting.coloredScore("CPU", gradingResult.cpuScore()));
            line.method_10852(class_2561.method_43470(" | "));
            line.method_10852(ChatFormatting.coloredScore("Stability", gradingResult.stabilityScore()));
            return line;
        }, false);
        ctx.getSource().method_9226(() -> gradeComponent(gradingResult.grade(), gradingResult.score()), false);

        // The capacity result supplies three player counts and a bottleneck label. It also
        // supplies the per-resource capacities that show which resource limits the count.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("Player Capacity: Min %d | Optimal %d | Max %d",
                capacity.minimum(), capacity.optimal(), capacity.maximum())), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            String.format("Bottleneck: %s (TPS: %d, Memory: %d, CPU: %d players)",
                capacity.bottleneck(),
                capacity.tpsCapacity(), capacity.memoryCapacity(), capacity.cpuCapacity()))
            .method_27696(class_2583.field_24360.method_36139(ChatFormatting.YELLOW)), false);

        // Recommendations are built from the same 10-second TPS, CPU, memory and disk snapshots.
        // The whole section, header included, is omitted when the list is empty.
        List<String> recommendations = generateRecommendations(tps10s, cpu, memory, disk);
        if (!recommendations.isEmpty()) {
            ctx.getSource().method_9226(() -> 
                class_2561.method_43470("--- Recommendations ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.YELLOW)), false);
            for (String rec : recommendations) {
                // Each recommendation becomes its own yellow line, indented by two spaces.
                ctx.getSource().method_9226(() -> 
                    class_2561.method_43470("  " + rec).method_27696(class_2583.field_24360.method_36139(ChatFormatting.YELLOW)), false);
            }
        }

        return 1;
    }

    private int executeClear(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("Benchmark cache cleared."), false);
        return 1;
    }

    private int executeHelp(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("=== Benchmark Commands ==="), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/benchmark - Quick performance overview"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/benchmark detailed - Full metrics report"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/benchmark clear - Reset cached metrics"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/benchmark stress start <count> [speed] - Start stress test"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/benchmark stress stop - Stop stress test"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/benchmark stress status - Show stress test status"), false);
        return 1;
    }

    /**
     * The handler reads the count argument and rejects a second start while a test is running,
     * returning 0. It forwards count and speed to the manager. Any exception from `start` becomes
     * an error line with the exception message, again returning 0. The success line passes true
     * where report lines pass false.
     */
    private int executeStressStart(CommandContext<class_2168> ctx, double speed) {
        int count = IntegerArgumentType.getInteger(ctx, "count");
        MinecraftServer server = ctx.getSource().method_9211();
        
        StressTestManager manager = StressTestManager.getInstance();
        
        // Without this check, `start` would be called on a manager that already has bots running.
        if (manager.isRunning()) {
            ctx.getSource().method_9213(class_2561.method_43470("Stress test already running. Use /benchmark stress stop first."));
            return 0;
        }
        
        try {
            manager.start(server, count, speed);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                String.format("Started stress test with %d bots at %.1f blocks/sec", count, speed)), true);
            return 1;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Failed to start stress test: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * The handler returns 0 with an error line when nothing is running. Otherwise it calls `stop`
     * with the server and confirms.
     */
    private int executeStressStop(CommandContext<class_2168> ctx) {
        MinecraftServer server = ctx.getSource().method_9211();
        StressTestManager manager = StressTestManager.getInstance();
        
        if (!manager.isRunning()) {
            ctx.getSource().method_9213(class_2561.method_43470("No stress test is currently running."));
            return 0;
        }
        
        manager.stop(server);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Stress test stopped."), true);
        return 1;
    }

    /**
     * With no test running, one line is printed and the handler still returns 1. Otherwise it
     * shows bot counts, speed, view distance and tracked chunks, then the server's own chunk
     * count. It follows with live TPS, memory, CPU, tick baseline and per-bot positions.
     */
    private int executeStressStatus(CommandContext<class_2168> ctx) {
        StressTestManager manager = StressTestManager.getInstance();
        MinecraftServer server = ctx.getSource().method_9211();
        
        if (!manager.isRunning()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No stress test running."), false);
        } else {
            // The server chunk count is read once, before any output. The line that prints it
            // reuses the value.
            int serverChunks = server.method_30002().method_14178().method_14151();
            
            ctx.getSource().method_9226(() -> class_2561.method_43470("=== Stress Test Status ==="), false);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                String.format("Bots: %d at %.1f blocks/sec", manager.getActiveBotCount(), manager.getCurrentSpeed())), false);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                String.format("View Distance: %d chunks (radius)", manager.getViewDistance())), false);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                String.format("Bot Tracked Chunks: %d", manager.getTotalLoadedChunks())), false);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                String.format("Server Loaded Chunks: %d", serverChunks)), false);
            
            TickTracker tracker = TickTracker.getInstance();
            // TPS is chosen with the same 200-tick rule as the other reports.
            TpsSnapshot tps = tracker.getTickCount() >= 200 
                ? tracker.get10s() 
                : tpsCollector.collect(server);
            MemorySnapshot memory = memoryCollector.collect();
            CpuSnapshot cpu = cpuCollector.collect();
            
            ctx.getSource().method_9226(() -> 
                class_2561.method_43470("--- Live Performance ---").method_27696(class_2583.field_24360.method_36139(ChatFormatting.AQUA)), false);
            
            ctx.getSource().method_9226(() -> {
                class_5250 line = class_2561.method_43470("TPS: ");
                line.method_10852(ChatFormatting.coloredTps(tps.tps()));
                line.method_10852(class_2561.method_43470(" | MSPT: "));
                line.method_10852(ChatFormatting.coloredMspt(tps.avgMspt()));
                return line;
            }, false);
            
            ctx.getSource().method_9226(() -> {
                class_5250 line = class_2561.method_43470(String.format("Memory: %s / %s (",
                    formatBytes(memory.heapUsed()),
                    formatBytes(memory.heapMax())));
                line.method_10852(ChatFormatting.coloredMemory(memory.getHeapUsagePercent()));
                line.method_10852(class_2561.method_43470(")"));
                return line;
            }, false);
            
            ctx.getSource().method_9226(() -> ChatFormatting.memoryBar(memory.heapUsed(), memory.heapMax()), false);
            
            // Here the CPU line is simply left out when the load is negative. No "unavailable"
            // line is printed, unlike in the detailed report.
            if (cpu.processCpuLoad() >= 0) {
                ctx.getSource().method_9226(() -> {
                    class_5250 line = class_2561.method_43470("CPU: ");
                    line.method_10852(ChatFormatting.coloredCpu(cpu.processCpuLoad()));
                    return line;
                }, false);
            }
            
            // The baseline line appears only after the tracker reports its baseline as ready. It
            // shows the baseline average in milliseconds and the last tick as a ratio of that
            // baseline.
            if (tracker.isBaselineReady()) {
                ctx.getSource().method_9226(() -> 
                    class_2561.method_43470(String.format("Tick Baseline: %.1fms | Last Tick: %.1fx", 
                        tracker.getBaselineAvgMs(), tracker.getLastTickRatio()))
                        .method_27696(class_2583.field_24360.method_36139(ChatFormatting.GRAY)), false);
            }
            
            ctx.getSource().method_9226(() -> class_2561.method_43470("--- Bot Positions ---"), false);
            // Each bot's direction is derived from its index and the active bot count. For
            // example, with 4 bots, bot 1 is at 1 * (360/4) = 90°. Position and angle print with
            // no decimals.
            for (StressTestBot bot : manager.getBots()) {
                ctx.getSource().method_9226(() -> class_2561.method_43470(
                    String.format("Bot %d: X=%.0f Z=%.0f (%.0f° direction, %d chunks)",
                        bot.getBotIndex(), bot.getX(), bot.getZ(),
                        bot.getBotIndex() * (360.0f / manager.getActiveBotCount()),
                        bot.getLoadedChunkCount())), false);
            }
        }
        
        return 1;
    }

    /**
     * Every rule is checked independently, and each match adds one sentence. The list is returned
     * in check order, so TPS comes first, then memory, GC, CPU and disk.
     */
    private List<String> generateRecommendations(TpsSnapshot tps, CpuSnapshot cpu, MemorySnapshot memory, DiskSnapshot disk) {
        List<String> recs = new ArrayList<>();

        if (tps.tps() < 18) recs.add("TPS is below 18. Check for lag-causing plugins or reduce view-distance.");
        // The spike rule needs TPS of at least 18, so it never fires together with the low-TPS
        // rule. A server below 18 TPS gets only the first message.
        if (tps.mspt95thPercentile() > 60 && tps.tps() >= 18) {
            recs.add(String.format("Tick spikes detected (95th MSPT: %.0fms). Investigate periodic lag sources.", tps.mspt95thPercentile()));
        }
        if (memory.getHeapUsagePercent() > 85) {
            recs.add(String.format("Memory usage is high (%.0f%%). Consider increasing -Xmx heap allocation.", memory.getHeapUsagePercent()));
        }
        // This average covers all collections counted in the memory snapshot. The guard on
        // `gcCount` prevents division by zero. For example, 600 ms over 10 collections is 60 ms,
        // which exceeds 50 and adds the message.
        if (memory.gcTimeMs() > 0 && memory.gcCount() > 0) {
            double avgGcMs = (double) memory.gcTimeMs() / memory.gcCount();
            if (avgGcMs > 50) {
                recs.add(String.format("GC pauses are long (avg %.0fms). Consider G1GC tuning or more heap.", avgGcMs));
            }
        }
        
        // GC recommendations from monitor
        GcMonitor.GcSummary gcSummary = GcMonitor.getInstance().getSummary(System.currentTimeMillis() - 300000);
        // Unlike the lifetime average above, these two rules use the `GcMonitor` five-minute
        // window. One triggers on a single pause over 200 ms, the other on more than five
        // old-generation collections.
        if (gcSummary.longestPauseMs() > 200) {
            recs.add(String.format("Long GC pause detected (%dms). Consider G1GC tuning or increasing heap.", gcSummary.longestPauseMs()));
        }
        if (gcSummary.oldCount() > 5) {
            recs.add("Frequent Old Gen GC (" + gcSummary.oldCount() + " in 5min). Heap may be undersized.");
        }

        // The CPU rule uses the same process load that the report prints. A negative load
        // (unavailable) never exceeds 80, so it adds nothing.
        if (cpu.processCpuLoad() > 80) {
            recs.add(String.format("CPU usage is high (%.0f%%). Reduce entity count or offload tasks.", cpu.processCpuLoad()));
        }
        // Zero free space is skipped, along with an unavailable disk. The value is converted with
        // binary units; for example, 4294967296 bytes is 4.0 GB, which is under 5 and adds the
        // warning.
        if (disk.isAvailable() && disk.freeSpace() > 0) {
            double freeGB = disk.freeSpace() / (1024.0 * 1024.0 * 1024.0);
            if (freeGB < 5) recs.add(String.format("Low disk space (%.1f GB free). Free up space to prevent world corruption.", freeGB));
        }
        return recs;
    }

    /**
     * The grade line shows the display name and score out of 100, coloured with the grade's own
     * colour.
     */
    private class_5250 gradeComponent(PerformanceGrade grade, int score) {
        return class_2561.method_43470(String.format("Grade: %s (%d/100)", grade.getDisplayName(), score))
            .method_27696(class_2583.field_24360.method_36139(grade.getColor()));
    }

    /**
     * Binary units are used, with thresholds at 1024, 1024² and 1024³. Bytes are printed as a
     * whole number, KB and MB with one decimal, and GB with two decimals. For example, 5368709120
     * prints as "5.00 GB".
     */
    private String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        if (bytes < 1024 * 1024 * 1024) return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
        return String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    // Looks up the permission check by name, trying each known method name; denies access if none exists.
    private static boolean checkPermission(class_2168 source, int level) {
        // The names are tried in array order, and the first one that resolves and invokes
        // successfully decides the result.
        String[] names = {"hasPermission", "hasPermissions", "hasPermissionLevel", "method_9259"};
        for (String name : names) {
            try {
                // `getMethod` finds only public methods taking a single `int`. A missing method, a
                // failed invoke or a failed Boolean unboxing is caught, and the loop moves on to
                // the next name.
                Method method = class_2168.class.getMethod(name, int.class);
                return (Boolean) method.invoke(source, level);
            } catch (Exception e) {
                // try the next known name
            }
        }
        return false;
    }

    /**
     * Each unit is derived from the one below by integer division, and the printed remainders come
     * from modulo. For example, 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day, printed as
     * "1d 1h 1m".
     */
    private String formatUptime(long ms) {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) return String.format("%dd %dh %dm", days, hours % 24, minutes % 60);
        if (hours > 0) return String.format("%dh %dm", hours, minutes % 60);
        return String.format("%dm %ds", minutes, seconds % 60);
    }
}
