/*
 * Covers behaviour that unfolds over server ticks: blood-moon onset and dawn, boss bars tracking
 * boss health for nearby players, boss loot and type-specific effects, and kill and day
 * milestones. Bosses are spawned through the console command and picked out as the newest zombie.
 * A name-filtered variant respawns until the wanted type appears. Time moves by setting the world
 * day and then running ticks, so the plugin's repeating tasks see the change.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class OverTimeTest extends PluginTest {

    private Zombie boss() {
        server.dispatchCommand(console, "apocalypse boss");
        // Returns the last zombie in the world's list, which takes the newly spawned boss to be
        // listed last.
        return entities(Zombie.class).get(entities(Zombie.class).size() - 1);
    }

    private Zombie boss(String name) {
        Zombie boss = boss();
        // Retries up to 100 spawns until the boss has the wanted name; if none matches, the last
        // spawned boss is returned anyway, and every earlier boss stays in the world.
        for (int i = 0; i < 100 && !name.equals(boss.getCustomName()); i++) boss = boss();
        return boss;
    }

    @Test
    void j19BloodMoonComesOnEveryFifteenthNightAndEndsAtDawn() {
        Player player = server.join("alice");
        // Day 14 runs from 100 ticks before time 13000 to just past it without any bar, so this
        // night brings no blood moon.
        setDay(14, 13000 - 100);
        ticks(100);
        assertTrue(server.bossBars.isEmpty());

        setDay(15, 13000 - 100);
        ticks(100);
        assertTrue(server.log.contains("[ZombieApocalypse] BLOOD MOON has begun in 'world' (day 15)"));
        BossBar bar = server.bossBars.get(0);
        assertEquals(List.of("§4☠ BLOOD MOON ☠", BarColor.RED, List.of(player)),
                List.of(bar.getTitle(), bar.getColor(), bar.getPlayers()));
        assertEquals("§4BLOOD MOON", player.titles.get(0));
        Zombie boss = entities(Zombie.class).get(0);
        // The boss spawns within 12 blocks of the player on each of x and z, so its squared
        // distance is at most 2 × 12 × 12 = 288.
        assertTrue(boss.getLocation().distanceSquared(player.getLocation()) <= 2 * 12 * 12);
        server.dispatchCommand(player, "apocalypse");
        // The blood-moon line is second to last because the kill count follows it.
        assertEquals("§cBlood moon: §4ACTIVE", player.messages.get(player.messages.size() - 2));

        ticks(5000);
        // 5000 ticks after onset the bar stands at half; the next 5100 ticks take the time past
        // 23000, when the moon ends, the bar is cleared and the dawn title shows.
        assertEquals(0.5, bar.getProgress(), 1e-9);
        ticks(5100);
        assertTrue(server.log.contains("[ZombieApocalypse] Blood moon has ended in 'world'"));
        assertEquals(List.of(), bar.getPlayers());
        assertEquals("§aDawn", player.titles.get(player.titles.size() - 1));
    }

    @Test
    void j20BossBarsShowHealthNearbyAndDeadBossesDropLoot() throws IOException {
        config("boss.legendary-drop-chance", 1.0);
        List<EntityDeathEvent> deaths = new ArrayList<>();
        // Records each death event so the drops and experience the plugin leaves on it can be
        // read.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDeath(EntityDeathEvent event) {
                deaths.add(event);
            }
        }, plugin);
        Player near = server.join("near");
        Player far = server.join("far");
        far.teleport(at(100, 0));
        Zombie boss = boss();
        BossBar bar = server.bossBars.get(0);
        boss.setHealth(boss.getHealth() / 4);
        // The bar shows a quarter only after 20 ticks, and only to the player standing near the
        // boss, not the one 100 blocks away.
        ticks(20);
        assertEquals(List.of(0.25, List.of(near)), List.of(bar.getProgress(), bar.getPlayers()));

        boss.damage(1000, near);
        EntityDeathEvent death = deaths.get(0);
        List<Material> drops = death.getDrops().stream().map(ItemStack::getType).toList();
        // Drops start with fixed loot, then one legendary item, then two golden apples; experience
        // is 5 plus a bonus of 200.
        assertEquals(List.of(Material.NETHER_STAR, Material.BLAZE_ROD, Material.BONE), drops.subList(0, 3));
        assertEquals(List.of(1, 3, 8), death.getDrops().subList(0, 3).stream().map(ItemStack::getAmount).toList());
        assertTrue(ApocalypseItems.from(death.getDrops().get(3)).orElseThrow().isLegendary());
        assertEquals(List.of(Material.GOLDEN_APPLE, 2), List.of(drops.get(4), death.getDrops().get(4).getAmount()));
        assertEquals(5 + 200, death.getDroppedExp());
        assertEquals(List.of(), bar.getPlayers());
        assertEquals(List.of(boss.getCustomName() + " §7has been put down.", "§6It dropped something legendary."),
                near.messages.subList(near.messages.size() - 2, near.messages.size()));

        Zombie bloated = boss("§2The Bloated One");
        bloated.damage(1000);
        World.Explosion explosion = world.explosions.get(world.explosions.size() - 1);
        // The Bloated One explodes with power 3 where it died.
        assertEquals(List.of(bloated.getLocation(), 3f), List.of(explosion.location(), explosion.power()));

        // The Screamer calls three minions on some of the hits it takes; a cancelled hit calls none.
        Zombie screamer = boss("§5The Screamer");
        int before = entities(Zombie.class).size();
        for (int i = 0; i < 100; i++) fireCancelled(new EntityDamageEvent(screamer, 0.1));
        assertEquals(before, entities(Zombie.class).size());
        // Real hits repeat until the zombie count changes, and it must rise by exactly three.
        for (int i = 0; i < 100 && entities(Zombie.class).size() == before; i++) screamer.damage(0.1);
        assertEquals(before + 3, entities(Zombie.class).size());
    }

    @Test
    void j21KillAndDayMilestones() {
        Player player = server.join("alice");
        for (int i = 0; i < 25; i++) zombie(0, 2).damage(100, player);
        // This zombie dies with no attacker and is not counted, so the total stays at 25.
        zombie(0, 2).damage(100);
        // The 25-kill reward lands in slot 0, along with a title and a broadcast.
        assertTrue(is(player.getInventory().getItem(0), ApocalypseItems.NAIL_BAT));
        assertEquals(List.of("§625 Kills"), player.titles);
        assertTrue(player.messages.contains("§6alice §7has put down §f25 §7zombies."));
        server.dispatchCommand(player, "apocalypse");
        assertEquals("§cZombie kills: §f25", player.messages.get(player.messages.size() - 1));

        setDay(15, 0);
        ticks(400);
        // 400 ticks on day 15 must announce the day milestone exactly once.
        assertEquals(1, player.messages.stream().filter("§4Day 15 §7of the apocalypse. It is getting worse."::equals).count());
    }
}
