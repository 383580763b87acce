// Stand-in for the game's dedicated server, which no registry here serves: one world that loads no
// terrain, a player list, a command dispatcher and a 20-per-second tick, firing the Fabric events
// where the real host does. Only the members that the mod and the start call.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5268;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public class MinecraftServer {
    private static final int TICK_HISTORY = 100;
    private static final long NANOS_PER_TICK = TimeUnit.MILLISECONDS.toNanos(50);

    private final Path worldDirectory;
    private final class_3218 world;
    private final class_3324 playerList;
    private final long[] tickTimes = new long[TICK_HISTORY];
    private int ticks = 0;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private CommandDispatcher<class_2168> commandDispatcher;
    private volatile boolean running = false;

    public MinecraftServer(Path worldDirectory, int viewDistance, class_2338 spawnPos) {
        this.worldDirectory = worldDirectory;
        this.world = new class_3218(new class_5268(spawnPos));
        this.playerList = new class_3324(viewDistance);
    }

    /** Creates the command dispatcher, firing command registration, then reports the server started. */
    public void start() {
        commandDispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(commandDispatcher, null, null);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One tick: the start event, the queued work, the end event; its duration is recorded. */
    public void tick() {
        long start = System.nanoTime();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickTimes[ticks++ % TICK_HISTORY] = System.nanoTime() - start;
    }

    /** The server thread: ticks 20 times a second until halted, then stops. */
    public void run() {
        while (running) {
            long next = System.nanoTime() + NANOS_PER_TICK;
            tick();
            LockSupport.parkNanos(next - System.nanoTime());
        }
        stop();
    }

    public void halt() {
        running = false;
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /** Queues work for the server thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return commandDispatcher;
    }

    /** Durations in nanoseconds of the last ticks, at most 100. */
    public long[] method_54835() {
        return Arrays.copyOf(tickTimes, Math.min(ticks, TICK_HISTORY));
    }

    public Path method_27050(class_5218 savePath) {
        return worldDirectory.resolve(savePath.getRelativePath()).normalize();
    }

    public int method_3788() {
        return playerList.method_14571().size();
    }

    public class_3218 method_30002() {
        return world;
    }

    public class_3324 method_3760() {
        return playerList;
    }
}
