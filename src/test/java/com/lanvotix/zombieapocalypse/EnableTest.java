/*
 * Checks what enabling the plugin sets up: the bundled config.yml copied into the data folder, the
 * executor bound to each command, and the log line counting registered recipes. It also checks
 * that the console's status readout gives one line per loaded world.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvotix.zombieapocalypse.feature.KitFeature;
import com.lanvotix.zombieapocalypse.feature.RecipeFeature;
import com.lanvotix.zombieapocalypse.feature.TeleportFeature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.World;
import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {

    @Test
    void j1EnableSavesTheConfigBindsTheCommandsAndRegistersTheRecipes() throws IOException {
        // The data-folder copy must equal the jar resource byte for byte, so saving must not
        // rewrite or reformat it.
        try (InputStream jar = getClass().getResourceAsStream("/config.yml")) {
            assertArrayEquals(jar.readAllBytes(), Files.readAllBytes(pluginsFolder.resolve("ZombieApocalypse/config.yml")));
        }
        // The plugin instance handles the main command itself, while kits, recipes and the three
        // teleport commands go to feature objects.
        assertSame(plugin, server.getPluginCommand("apocalypse").getExecutor());
        assertInstanceOf(KitFeature.class, server.getPluginCommand("kits").getExecutor());
        assertInstanceOf(RecipeFeature.class, server.getPluginCommand("recipes").getExecutor());
        for (String name : List.of("tpa", "tpaccept", "tpdeny")) {
            assertInstanceOf(TeleportFeature.class, server.getPluginCommand(name).getExecutor());
        }
        assertTrue(server.log.contains("[ZombieApocalypse] Registered 21 custom recipes"), server.log::toString);
    }

    @Test
    void j2ConsoleStatusHasALineForEachWorld() {
        // A world created after enable still gets its own line; with no time set, the nether reads
        // day 0 time 0.
        server.createWorld("world_nether", World.Environment.NETHER);
        setDay(15, 14000);
        server.dispatchCommand(console, "apocalypse");
        server.dispatchCommand(console, "apocalypse status");
        List<String> lines = List.of("[world] day=15 time=14000 bloodmoon=true", "[world_nether] day=0 time=0 bloodmoon=false");
        // The bare command and the status subcommand give the console identical output, so the
        // pair of lines repeats.
        assertEquals(List.of(lines.get(0), lines.get(1), lines.get(0), lines.get(1)), console.messages);
    }
}
