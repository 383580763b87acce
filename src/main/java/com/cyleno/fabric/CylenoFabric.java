/*
 * Hooks the mod into the dedicated server. It registers the benchmark command and brackets every
 * server tick with TickTracker start and end calls. After each tick end it advances the stress
 * test while one is running. GC monitoring starts once the server has started; on stopping it
 * ends, along with any running stress test.
 */
package com.cyleno.fabric;

import com.cyleno.command.BenchmarkCommand;
import com.cyleno.metrics.GcMonitor;
import com.cyleno.metrics.TickTracker;
import com.cyleno.stress.StressTestManager;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class CylenoFabric implements DedicatedServerModInitializer {
    @Override
    public void onInitializeServer() {
        BenchmarkCommand command = new BenchmarkCommand();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            command.register(dispatcher)
        );

        ServerTickEvents.START_SERVER_TICK.register(server ->
            TickTracker.getInstance().onTickStart()
        );

        // onTickEnd runs before the stress test tick in this handler, so the duration TickTracker
        // records for this tick excludes the stress work done here.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            TickTracker.getInstance().onTickEnd();

            StressTestManager stressTestManager = StressTestManager.getInstance();
            if (stressTestManager.isRunning()) {
                stressTestManager.tick(server);
            }
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server ->
            GcMonitor.getInstance().start()
        );

        // The GC listeners are detached and a running stress test is stopped with the server still
        // available, before shutdown continues.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            GcMonitor.getInstance().stop();

            StressTestManager stressTestManager = StressTestManager.getInstance();
            if (stressTestManager.isRunning()) {
                stressTestManager.stop(server);
            }
        });

        System.out.println("[Cyleno] Fabric mod initialized");
    }
}
