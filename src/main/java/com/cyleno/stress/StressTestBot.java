/*
 * Simulates a player that flies straight out from spawn and keeps a square of chunk positions
 * around itself forced in a level. The constructor spreads the bots evenly around the compass by
 * index. start forces the first square, tick moves the bot by one server tick and shifts the
 * square only when the bot crosses into a new chunk, and stop releases everything. All bots share
 * one static map of holder counts per level, so a position covered by several squares stays forced
 * until its last holder lets go.
 */
package com.cyleno.stress;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Moves at a fixed height in a straight line from spawn. The level gets true for positions near
 * the bot and false once every bot has left them behind.
 */
public class StressTestBot {

    // Forcing is a flag on the level, so each level's positions count the bots that hold them.
    private static final Map<class_3218, Map<class_1923, Integer>> FORCE_COUNTS = new HashMap<>();

    /**
     * The heading is in degrees, and the speed is in blocks per server tick.
     */
    private final int botIndex;
    private final float directionYaw;
    private final double speedPerTick;
    private final int viewDistance;

    /**
     * The bot's position. y is set to 80 and never changes.
     */
    private double x;
    private double y;
    private double z;

    /**
     * loadedChunks is the square this bot currently holds a count on. lastChunkPos is compared on
     * each tick to detect a chunk crossing.
     */
    private final Set<class_1923> loadedChunks = new HashSet<>();
    private class_1923 lastChunkPos;
    private boolean isActive = true;

    public StressTestBot(int botIndex, int totalBots, double blocksPerSecond, class_2338 spawnPos, int viewDistance) {
        this.botIndex = botIndex;
        this.viewDistance = viewDistance;

        // Example: 8 bots sit 45 degrees apart, so bot 3 heads at 135 degrees.
        float anglePerBot = 360f / totalBots;
        this.directionYaw = anglePerBot * botIndex;

        // There are 20 ticks per second, so 10 blocks per second gives 0.5 blocks per tick.
        this.speedPerTick = blocksPerSecond / 20.0;

        // Adding 0.5 starts the bot at the centre of the spawn block column.
        this.x = spawnPos.method_10263() + 0.5;
        this.y = 80.0;
        this.z = spawnPos.method_10260() + 0.5;

        this.lastChunkPos = new class_1923(spawnPos);
    }

    public void tick(class_3218 level) {
        // A stopped bot ignores ticks, so it never forces positions again after stop.
        if (!isActive) {
            return;
        }

        double radians = Math.toRadians(directionYaw);
        // A yaw of 0 moves toward +z. A yaw of 90 gives sin = 1, so the bot moves toward -x.
        double dx = -Math.sin(radians) * speedPerTick;
        double dz = Math.cos(radians) * speedPerTick;

        x += dx;
        z += dz;

        // Flooring before the int cast maps negative coordinates correctly: -0.5 becomes -1, while
        // a plain cast would give 0.
        class_1923 currentChunk = new class_1923(new class_2338((int) Math.floor(x), (int) y, (int) Math.floor(z)));
        if (!currentChunk.equals(lastChunkPos)) {
            updateChunkLoading(level, currentChunk);
            lastChunkPos = currentChunk;
        }
    }

    public void start(class_3218 level) {
        // tick only forces positions when the chunk changes, so without start nothing is forced
        // until the bot leaves the spawn chunk. Calling start again at the same centre changes no
        // counts, because the whole square is already held.
        updateChunkLoading(level, lastChunkPos);
    }

    public void stop(class_3218 level) {
        isActive = false;

        // Each held position loses one count. A position still held by another bot stays forced.
        for (class_1923 pos : loadedChunks) {
            setForced(level, pos, false);
        }
        loadedChunks.clear();
    }

    private void updateChunkLoading(class_3218 level, class_1923 center) {
        Set<class_1923> newChunks = new HashSet<>();

        // The square has 2 × viewDistance + 1 positions per side, so a viewDistance of 2 gives 25.
        for (int dx = -viewDistance; dx <= viewDistance; dx++) {
            for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                newChunks.add(new class_1923(center.field_9181 + dx, center.field_9180 + dz));
            }
        }

        // Positions in both the old and new squares are skipped by both loops, so their counts
        // never dip. Moving one chunk east with a viewDistance of 2 releases 5 positions and
        // forces 5.
        for (class_1923 pos : loadedChunks) {
            if (!newChunks.contains(pos)) {
                setForced(level, pos, false);
            }
        }

        for (class_1923 pos : newChunks) {
            if (!loadedChunks.contains(pos)) {
                setForced(level, pos, true);
            }
        }

        loadedChunks.clear();
        loadedChunks.addAll(newChunks);
    }

    private static void setForced(class_3218 level, class_1923 pos, boolean forced) {
        Map<class_1923, Integer> counts = FORCE_COUNTS.computeIfAbsent(level, key -> new HashMap<>());
        // The flag on the level is written only when a count moves from 0 to 1 (true) or reaches 0
        // (false). A release with no matching entry leaves -1, which is removed without touching
        // the flag. Example: two bots share a position, so the counts go 1 (set true), 2, 1, then
        // 0 (set false).
        int holders = counts.merge(pos, forced ? 1 : -1, Integer::sum);
        if (holders <= 0) {
            counts.remove(pos);
        }
        if (holders == (forced ? 1 : 0)) {
            level.method_17988(pos.field_9181, pos.field_9180, forced);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public int getBotIndex() {
        return botIndex;
    }

    /**
     * This is the number of positions this bot currently holds. It is 0 after stop.
     */
    public int getLoadedChunkCount() {
        return loadedChunks.size();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
