/*
 * Drives the mod end to end through one shared server. boot loads the mods and starts the server
 * once. Each test then sends commands through the server's dispatcher with run or lines, advances
 * time with tick, and reads the chunk count with loadedChunks. The server, its tick history and
 * any stress test persist between tests, so order matters: the detailed-report test runs first so
 * its tick totals are exact, and the shutdown test runs last, with unannotated tests falling
 * between under JUnit's default order value.
 */
package com.cyleno.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyleno.api.PerformanceGrade;
import com.cyleno.metrics.GcMonitor;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3215;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs, run as the start runs them: the mod loaded once from fabric.mod.json (its hooks are
 * static), the server stand-in started and ticked, commands sent through its dispatcher.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CylenoFabricTest {
    /**
     * Shared by every test and stopped only by the last one.
     */
    private static MinecraftServer server;
    /**
     * Everything printed while the mods loaded and the server started, kept for the load-message
     * test.
     */
    private static String bootOutput;

    /**
     * Like Runnable but allowed to throw, so console can wrap calls that throw checked exceptions.
     */
    interface Action {
        void run() throws Exception;
    }

    @BeforeAll
    static void boot() throws Exception {
        // The stress-status test expects a view distance of 10, matching the 10 given here.
        server = new MinecraftServer(Files.createTempDirectory("world"), 10, new class_2338(0, 64, 0));
        bootOutput = console(() -> {
            Main.loadMods();
            server.start();
        });
    }

    /**
     * Swaps System.out for a buffer while the action runs; the finally restores the original
     * stream even when the action throws, in which case the exception propagates and the captured
     * text is dropped.
     */
    private static String console(Action action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Each call gets a fresh list that the source fills with every text the command sends back.
     * The dispatcher skips nodes whose requirement the source fails, so a denied command surfaces
     * as a CommandSyntaxException, not as a message.
     */
    private static List<class_2561> run(String command, int permissionLevel) throws CommandSyntaxException {
        List<class_2561> output = new ArrayList<>();
        server.getCommandDispatcher().execute(command, new class_2168(server, permissionLevel, output::add));
        return output;
    }

    /**
     * Runs at level 2, the level the benchmark commands accept, and keeps only plain text,
     * dropping styles.
     */
    private static List<String> lines(String command) throws CommandSyntaxException {
        return run(command, 2).stream().map(class_2561::getString).toList();
    }

    private static void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * Stress tests use this count to see chunks being forced and released.
     */
    private static int loadedChunks() {
        class_3215 chunkManager = server.method_30002().method_14178();
        return chunkManager.method_14151();
    }

    @Test
    void loadingTheModPrintsItsLine() {
        assertTrue(bootOutput.contains("[Cyleno] Fabric mod initialized"));
    }

    @Test
    @Order(1)
    void detailedReportUsesServerTickTimesUntil200TicksThenRollingWindows() throws Exception {
        // 10 ticks is below the 200 that switch the report to rolling windows, so the
        // single-window layout shows, and fast test ticks keep TPS at its 20 cap.
        tick(10);
        List<String> single = lines("benchmark detailed");
        assertEquals("=== Detailed Server Benchmark ===", single.get(0));
        assertEquals("--- Performance ---", single.get(1));
        assertEquals("TPS: 20.0/20", single.get(2));
        assertTrue(single.get(3).matches("MSPT: [0-9.]+ms \\(min: [0-9.]+, max: [0-9.]+, 95th: [0-9.]+\\)"), single.get(3));
        assertTrue(single.stream().anyMatch(line -> line.matches("Process: [0-9.]+% \\| System: [0-9.]+%")), "CPU readings");
        assertTrue(single.contains("--- Disk ---"));
        assertTrue(single.stream().anyMatch(line -> line.startsWith("Player Capacity: Min ")));
        assertTrue(single.stream().anyMatch(line -> line.startsWith("Bottleneck: ")));

        // 10 + 190 = 200 ticks in all, where the rolling layout appears; any earlier test that
        // ticked would shift this, hence Order(1).
        tick(190);
        List<String> rolling = lines("benchmark detailed");
        assertEquals("--- Performance (Rolling) ---", rolling.get(1));
        assertEquals("TPS:  10s: 20.0  |  1m: 20.0  |  5m: 20.0", rolling.get(2));
        assertTrue(rolling.get(3).startsWith("MSPT: 10s: ") && rolling.get(4).startsWith("95th: 10s: "));
    }

    @Test
    void quickReportShowsTpsMemoryAndGradeInItsColour() throws Exception {
        // The grade line is checked against whatever score the live server earns: the grade is
        // recomputed from the printed score and the line's colour compared with that grade's
        // colour.
        List<class_2561> output = run("benchmark", 2);
        assertEquals("=== Server Benchmark ===", output.get(0).getString());
        assertTrue(output.get(1).getString().matches("TPS: 20\\.0/20 \\| MSPT: [0-9.]+ms"));
        assertTrue(output.get(2).getString().matches("Memory: .+ / .+ \\([0-9.]+%\\)"));
        // Sixteen cells, each a full or an empty block, then the percent.
        assertTrue(output.get(3).getString().matches("\\[[\u2588\u2591]{16}] [0-9.]+%"));
        Matcher grade = Pattern.compile("Grade: (\\w+) \\((\\d+)/100\\)").matcher(output.get(4).getString());
        assertTrue(grade.matches());
        PerformanceGrade expected = PerformanceGrade.fromScore(Integer.parseInt(grade.group(2)));
        assertEquals(expected.getDisplayName(), grade.group(1));
        assertEquals(expected.getColor(), ((class_5250) output.get(4)).getStyle().getColor());
    }

    @Test
    void clearConfirms() throws Exception {
        assertEquals(List.of("Benchmark cache cleared."), lines("benchmark clear"));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        List<String> help = lines("benchmark help");
        // Seven lines, the fifth being the stress start usage.
        assertEquals(7, help.size());
        assertEquals("/benchmark stress start <count> [speed] - Start stress test", help.get(4));
    }

    @Test
    void stressTestForcesChunksReportsAndReleasesThemAll() throws Exception {
        List<class_2561> operator = new ArrayList<>();
        List<class_2561> player = new ArrayList<>();
        // One player at level 2 and one at level 0 join, each collecting what is sent to them, to
        // show that the closing report reaches only the first.
        server.method_3760().method_14571().addAll(List.of(new class_3222(2, operator::add), new class_3222(0, player::add)));
        try {
            assertEquals(List.of("Started stress test with 3 bots at 4.5 blocks/sec"), lines("benchmark stress start 3 4.5"));
            // 441 = 21 x 21 chunks, a radius of 10 around the start point; all three bots begin at
            // the same place, so their squares overlap completely.
            assertEquals(441, loadedChunks());
            // A second start is refused while one runs, so the 5 is never used.
            assertEquals(List.of("Stress test already running. Use /benchmark stress stop first."), lines("benchmark stress start 5"));

            // 200 ticks let the periodic console update print; console captures it so the test can
            // read it.
            String update = console(() -> tick(200));
            assertTrue(update.contains("[Cyleno] [Stress Test] TPS: 20.0 | MSPT: "), update);
            assertTrue(update.contains("[Cyleno] [Stress Test] CPU: Process "), update);

            List<String> status = lines("benchmark stress status");
            assertEquals("Bots: 3 at 4.5 blocks/sec", status.get(1));
            assertEquals("View Distance: 10 chunks (radius)", status.get(2));
            // The tracked count adds each bot's own square, 3 x 441 = 1323, counting shared chunks
            // once per bot; the server count counts each chunk once and changes as bots spread
            // apart, so it is compared with the live value.
            assertEquals("Bot Tracked Chunks: 1323", status.get(3));
            assertEquals("Server Loaded Chunks: " + loadedChunks(), status.get(4));
            assertTrue(status.contains("Bot 0: X=1 Z=46 (0° direction, 441 chunks)"), status.toString());

            // Stopping releases every forced chunk and sends the report.
            assertEquals(List.of("Stress test stopped."), lines("benchmark stress stop"));
            assertEquals(0, loadedChunks());
            List<String> summary = operator.stream().map(class_2561::getString).toList();
            assertTrue(summary.contains("========== STRESS TEST REPORT =========="), summary.toString());
            assertTrue(summary.contains("  1. Server handled 3 bots comfortably. Consider re-testing with more bots."));
            assertTrue(summary.contains("  2. Test ran for under 1 minute with no issues. Run a longer test for more accurate results."));
            // The level-0 player receives nothing.
            assertEquals(List.of(), player);

            assertEquals(List.of("No stress test running."), lines("benchmark stress status"));
            assertEquals(List.of("No stress test is currently running."), lines("benchmark stress stop"));
        } finally {
            // Removes both players so later tests see an empty list even after a failed assertion.
            server.method_3760().method_14571().clear();
        }
    }

    @Test
    void stressStartRefusesCountAndSpeedOutOfRange() {
        // Count must lie in 1 to 100 and speed may not exceed 20.0; the argument parser rejects
        // the word with its range message before any command runs.
        assertEquals("Integer must not be less than 1, found 0",
            assertThrows(CommandSyntaxException.class, () -> lines("benchmark stress start 0")).getMessage());
        assertEquals("Integer must not be more than 100, found 101",
            assertThrows(CommandSyntaxException.class, () -> lines("benchmark stress start 101")).getMessage());
        assertEquals("Double must not be more than 20.0, found 30.0",
            assertThrows(CommandSyntaxException.class, () -> lines("benchmark stress start 3 30")).getMessage());
    }

    @Test
    void benchmarkNeedsPermissionLevel2() {
        // Level 1 is refused at the root and level 0 at a subcommand, each as a syntax error.
        assertThrows(CommandSyntaxException.class, () -> run("benchmark", 1));
        assertThrows(CommandSyntaxException.class, () -> run("benchmark stress status", 0));
    }

    @Test
    void gcMonitorCountsACollectionAndFeedsTheDetailedReport() throws Exception {
        // Taken before the request, so the summary counts only collections from here on.
        long since = System.currentTimeMillis();
        // System.gc only requests a collection, so the loop polls for up to 100 x 50 ms = 5 s
        // until the monitor records one.
        System.gc();
        GcMonitor.GcSummary summary = GcMonitor.getInstance().getSummary(since);
        for (int wait = 0; wait < 100 && summary.youngCount() + summary.oldCount() == 0; wait++) {
            Thread.sleep(50);
            summary = GcMonitor.getInstance().getSummary(since);
        }
        assertTrue(summary.youngCount() + summary.oldCount() > 0);
        // Once a collection has been counted, the detailed report carries the GC section.
        assertTrue(lines("benchmark detailed").contains("--- GC Activity (5min) ---"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void serverStoppingEndsARunningStressTest() throws Exception {
        // Runs last because it stops the shared server; two bots force chunks so the stop has
        // something to release.
        lines("benchmark stress start 2");
        assertTrue(loadedChunks() > 0);
        // console swallows the shutdown output; stopping the server must end the stress test and
        // release its chunks without a stop command.
        console(server::stop);
        assertEquals(0, loadedChunks());
        assertEquals(List.of("No stress test running."), lines("benchmark stress status"));
    }
}
