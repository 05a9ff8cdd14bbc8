/*
 * Checks how the plugin shapes hostile spawns: zombie stats grow with the world's day, natural
 * zombies turn into tagged variants, night brings horde waves around each player, villagers may
 * become armed guards and new chunks may get an underground bunker. Each test sets the day, the
 * time or a config value through the shared PluginTest helpers, spawns entities or fires events,
 * then reads attributes, equipment and blocks back. Expected numbers are written as the formulas
 * they come from, such as 3 + 40 * 0.15.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SpawnsTest extends PluginTest {

    private double value(Zombie zombie, Attribute attribute) {
        return zombie.getAttribute(attribute).getValue();
    }

    @Test
    void j10ZombiesScaleWithTheDayUpToTheCapAndSurgeFromDay100() {
        setDay(40, 1000);
        Zombie day40 = zombie(0, 0);
        // On day 40 health is 20 + 40 * 0.5 = 40, and the zombie starts at full health, not only
        // with a raised maximum.
        assertEquals(List.of(40.0, 40.0), List.of(value(day40, Attribute.MAX_HEALTH), day40.getHealth()));
        assertEquals(3 + 40 * 0.15, value(day40, Attribute.ATTACK_DAMAGE), 1e-9);
        assertEquals(0.23 + 40 * 0.01, value(day40, Attribute.MOVEMENT_SPEED), 1e-9);

        setDay(80, 1000);
        // Day 80 would give 20 + 80 * 0.5 = 60, but health stops at 50, the bonus of 30 reached on
        // day 60.
        assertEquals(50.0, value(zombie(0, 0), Attribute.MAX_HEALTH), 1e-9);
        setDay(0, 1000);
        assertEquals(20.0, value(zombie(0, 0), Attribute.MAX_HEALTH));

        // A blood moon night raises health and damage, not speed.
        setDay(15, 14000);
        Zombie bloodMoon = zombie(0, 0);
        // Time 14000 of day 15 is a blood moon: health is 20 + 7.5 * 1.75 = 33.125, while speed
        // stays at 0.23 + 0.15 = 0.38.
        assertEquals(20 + 15 * 0.5 * 1.75, value(bloodMoon, Attribute.MAX_HEALTH), 1e-9);
        assertEquals(0.23 + 15 * 0.01, value(bloodMoon, Attribute.MOVEMENT_SPEED), 1e-9);

        setDay(100, 1000);
        Zombie surged = zombie(0, 0);
        // From day 100 the expected values count only 60 days, the capped amount, and the surge
        // multiplies that bonus: health 20 + 30 * 3 = 110, damage 3 + 9 * 2 = 21.
        assertEquals(20 + 60 * 0.5 * 3, surged.getHealth(), 1e-9);
        assertEquals(3 + 60 * 0.15 * 2, value(surged, Attribute.ATTACK_DAMAGE), 1e-9);
        assertEquals(1, surged.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertNotNull(surged.getPotionEffect(PotionEffectType.RESISTANCE));
        assertEquals(0.4, value(surged, Attribute.KNOCKBACK_RESISTANCE), 1e-9);
        assertEquals("§4Ancient Dead", surged.getCustomName());
    }

    @Test
    void j11NaturalZombiesBecomeVariantsAndOtherNaturalMonstersAreCancelled() throws IOException {
        config("zombie-variants.chance", 1.0);
        NamespacedKey variantKey = new NamespacedKey("zombieapocalypse", "zombie_variant");
        Map<String, Zombie> variants = new HashMap<>();
        // Variants are picked at random, so up to 500 natural zombies are spawned until all four
        // tags have been seen; putIfAbsent keeps the first zombie of each tag.
        for (int i = 0; i < 500 && variants.size() < 4; i++) {
            Zombie zombie = (Zombie) world.spawnEntity(at(0, 0), EntityType.ZOMBIE, SpawnReason.NATURAL);
            variants.putIfAbsent(zombie.getPersistentDataContainer().get(variantKey, PersistentDataType.STRING), zombie);
        }
        assertEquals(Set.of("runner", "brute", "plague_carrier", "armored_dead"), variants.keySet());
        assertEquals("§eRunner", variants.get("runner").getCustomName());
        assertEquals(0.23 + 0.14, value(variants.get("runner"), Attribute.MOVEMENT_SPEED), 1e-9);
        assertEquals(44.0, variants.get("brute").getHealth());
        assertEquals(5.0, value(variants.get("plague_carrier"), Attribute.ATTACK_DAMAGE));
        assertEquals(Material.IRON_HELMET, variants.get("armored_dead").getEquipment().getHelmet().getType());
        assertEquals(0f, variants.get("armored_dead").getEquipment().dropChances.get(EquipmentSlot.HEAD));
        // A zombie made by the zombie helper carries no variant tag, even at chance 1.0.
        assertNull(zombie(0, 0).getPersistentDataContainer().get(variantKey, PersistentDataType.STRING));

        // A natural skeleton is removed at once, while one spawned without a reason lives.
        Entity natural = world.spawnEntity(at(0, 0), EntityType.SKELETON, SpawnReason.NATURAL);
        Entity custom = world.spawnEntity(at(0, 0), EntityType.SKELETON);
        assertTrue(natural.isDead());
        assertFalse(custom.isDead());

        Player player = server.join("alice");
        player.damage(1, variants.get("brute"));
        // A brute's hit poisons nobody; only the plague carrier's does, for 120 ticks at amplifier
        // 0.
        assertNull(player.getPotionEffect(PotionEffectType.POISON));
        player.damage(1, variants.get("plague_carrier"));
        assertEquals(List.of(120, 0), List.of(player.getPotionEffect(PotionEffectType.POISON).getDuration(),
                player.getPotionEffect(PotionEffectType.POISON).getAmplifier()));
    }

    @Test
    void j12HordeWavesComeAtNightAroundEachPlayer() {
        Player player = server.join("alice");
        player.teleport(at(100, 100));
        // Starts 6000 ticks before time 13000, so the 6000 ticks below end exactly at 13000 of day
        // 5, when the wave comes.
        setDay(5, 13000 - 6000);
        ticks(6000);
        List<Zombie> wave = entities(Zombie.class);
        // A wave is 2 plus the day number: 7 zombies on day 5.
        assertEquals(2 + 5, wave.size());
        for (Zombie zombie : wave) {
            double dx = zombie.getLocation().getX() - 100;
            double dz = zombie.getLocation().getZ() - 100;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Each zombie lands 12 to 24 blocks from the player horizontally, on the ground at y
            // 64.
            assertTrue(distance >= 12 && distance <= 24 && zombie.getLocation().getY() == 64, zombie.getLocation()::toString);
        }

        setDay(6, 1000 - 6000);
        ticks(6000);
        assertEquals(7, entities(Zombie.class).size());

        // Day 15 at night is a blood moon: the wave is tripled (the blood moon's boss has a name).
        setDay(15, 14000 - 6000);
        ticks(6000);
        // The blood moon wave of day 15 is (2 + 15) * 3 = 51 unnamed zombies on top of the 7 left
        // from day 5; the named boss is filtered out.
        assertEquals(7 + (2 + 15) * 3, entities(Zombie.class).stream().filter(z -> z.getCustomName() == null).count());
    }

    @Test
    void j14VillagersBecomeGuardsThatHitTheNearestMonster() throws IOException {
        config("guards.chance-per-villager", 1.0);
        Villager guard = (Villager) world.spawnEntity(at(0, 0), EntityType.VILLAGER);
        assertEquals(List.of(40.0, 40.0), List.of(guard.getAttribute(Attribute.MAX_HEALTH).getValue(), guard.getHealth()));
        assertEquals(List.of(Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_SWORD),
                List.of(guard.getEquipment().getHelmet().getType(), guard.getEquipment().getChestplate().getType(),
                        guard.getEquipment().getItemInMainHand().getType()));
        assertEquals("§bGuard", guard.getCustomName());

        Zombie near = zombie(3, 0);
        Zombie farther = zombie(10, 0);
        Zombie outOfRange = zombie(30, 0);
        ticks(60);
        // After 60 ticks only the nearest zombie, 3 blocks off, has lost health (20 to 16); the
        // zombies at 10 and 30 blocks still have 20.
        assertEquals(List.of(16.0, 20.0, 20.0), List.of(near.getHealth(), farther.getHealth(), outOfRange.getHealth()));

        config("guards.chance-per-villager", 0.0);
        assertNull(world.spawnEntity(at(0, 0), EntityType.VILLAGER).getCustomName());
    }

    @Test
    void j24NewChunksInSolidGroundGetAStockedBunker() throws IOException {
        config("bunkers.chance-per-chunk", 1.0);
        // true marks the chunk as newly generated.
        fire(new ChunkLoadEvent(new Chunk(world, 0, 0), true));
        // The floor level is found by climbing to the chest at (11, y, 11); every check below is
        // relative to it, and if no chest is found y ends at 20 and the next assertion fails.
        int y = -41;
        while (y < 20 && world.getBlockAt(11, y, 11).getType() != Material.CHEST) y++;
        assertEquals(Material.CHEST, world.getBlockAt(5, y, 11).getType());
        Set<Material> bricks = Set.of(Material.DEEPSLATE_BRICKS, Material.CRACKED_DEEPSLATE_BRICKS);
        // Each triple is x, height above the floor and z: two side walls, the floor (y - 1) and
        // the ceiling (y + 4), in plain or cracked bricks.
        for (int[] wall : new int[][] {{3, 0, 8}, {13, 2, 8}, {8, -1, 8}, {8, 4, 8}}) {
            assertTrue(bricks.contains(world.getBlockAt(wall[0], y + wall[1], wall[2]).getType()));
        }
        assertEquals(Material.AIR, world.getBlockAt(8, y + 1, 8).getType());
        assertEquals(Material.LANTERN, world.getBlockAt(5, y + 3, 11).getType());
        List<Material> furniture = List.of(Material.CRAFTING_TABLE, Material.FURNACE, Material.BARREL);
        for (int i = 0; i < 3; i++) {
            Material placed = world.getBlockAt(new int[] {6, 7, 10}[i], y, 5).getType();
            assertTrue(placed == furniture.get(i) || placed == Material.COBWEB, placed::toString);
        }
        for (int x : new int[] {5, 11}) {
            Inventory chest = ((Chest) world.getBlockAt(x, y, 11).getState()).getInventory();
            List<Material> stock = IntStream.range(0, 27).mapToObj(chest::getItem).filter(Objects::nonNull)
                    .map(ItemStack::getType).toList();
            assertTrue(stock.size() >= 3 && (stock.contains(Material.COOKED_BEEF) || stock.contains(Material.IRON_INGOT)),
                    stock::toString);
        }
        List<Zombie> guards = entities(Zombie.class);
        assertEquals(2, guards.size());
        // The first bunker zombie stands at the centre of block (8, 8) on the floor level, at(8.5,
        // 8.5) moved down from y 64.
        assertEquals(at(8.5, 8.5).add(0, y - 64, 0), guards.get(0).getLocation());

        // An old chunk, and a new one over a cave, get none.
        fire(new ChunkLoadEvent(new Chunk(world, 2, 0), false));
        // Clears a column at x 66, z 2 in chunk (4, 0), which spans x 64 to 79, so that new chunk
        // gets no bunker either.
        for (int cave = -45; cave < 30; cave++) world.getBlockAt(66, cave, 2).setType(Material.AIR);
        fire(new ChunkLoadEvent(new Chunk(world, 4, 0), true));
        assertEquals(2, entities(Zombie.class).size());
    }
}
