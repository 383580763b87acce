/*
 * Runs one bot against a world that records each chunk force and release, checking which chunks it
 * holds as it moves and after it stops.
 */
package com.cyleno.stress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5268;

import org.junit.jupiter.api.Test;

class StressTestBotTest {

    @Test
    void botForcesTheChunksItEntersAndReleasesThoseItLeaves() {
        List<String> calls = new ArrayList<>();
        // Records each call as x,z,forced before delegating, so the test sees releases and forces
        // in order.
        class_3218 world = new class_3218(new class_5268(new class_2338(0, 64, 0))) {
            @Override
            public boolean method_17988(int x, int z, boolean forced) {
                calls.add(x + "," + z + "," + forced);
                return super.method_17988(x, z, forced);
            }
        };
        // One block a tick toward +z, forcing a 3 x 3 area around its chunk.
        StressTestBot bot = new StressTestBot(0, 1, 20.0, new class_2338(0, 64, 0), 1);
        bot.start(world);
        assertEquals(9, world.method_14178().method_14151());

        calls.clear();
        for (int i = 0; i < 15; i++) {
            bot.tick(world);
        }
        assertEquals(List.of(), calls, "z 15.5 is still chunk 0");

        // The sixteenth tick reaches z 16.5, chunk 1, so the 3 x 3 area shifts one row: row -1 is
        // released first, then row 2 is forced, and the six shared chunks get no call.
        bot.tick(world);
        assertEquals(Set.of("-1,-1,false", "0,-1,false", "1,-1,false"), new HashSet<>(calls.subList(0, 3)));
        assertEquals(Set.of("-1,2,true", "0,2,true", "1,2,true"), new HashSet<>(calls.subList(3, 6)));
        assertEquals(6, calls.size());

        bot.stop(world);
        // Stopping releases all nine.
        assertEquals(0, world.method_14178().method_14151());
        calls.clear();
        bot.tick(world);
        assertEquals(List.of(), calls, "a stopped bot does nothing");
    }
}
