// Stand-in for the dedicated server's launcher and the Fabric loader, which no registry here serves:
// it loads the mods that fabric.mod.json names, starts the server stand-in and runs each line typed
// on standard input as a console command. "stop", or the end of input, stops the server.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.minecraft.class_2168;
import net.minecraft.class_2338;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Main {
    private static final int VIEW_DISTANCE = 10;
    private static final int CONSOLE_PERMISSION_LEVEL = 4;

    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = new MinecraftServer(
            Files.createDirectories(Path.of("world")), VIEW_DISTANCE, new class_2338(0, 64, 0));
        server.start();
        Thread serverThread = new Thread(server::run, "Server thread");
        serverThread.start();

        class_2168 console = new class_2168(server, CONSOLE_PERMISSION_LEVEL,
            text -> System.out.println(text.getString()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            String command = line.startsWith("/") ? line.substring(1) : line;
            server.execute(() -> {
                try {
                    server.getCommandDispatcher().execute(command, console);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            });
        }
        server.execute(server::halt);
        serverThread.join();
    }

    /** Calls onInitializeServer() on each class that the server entrypoint of fabric.mod.json lists. */
    public static void loadMods() throws Exception {
        try (Reader reader = new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("server")) {
                ((DedicatedServerModInitializer) Class.forName(entrypoint.getAsString())
                    .getDeclaredConstructor().newInstance()).onInitializeServer();
            }
        }
    }
}
