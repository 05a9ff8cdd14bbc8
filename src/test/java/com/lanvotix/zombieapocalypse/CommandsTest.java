/*
 * Drives the plugin's commands as a player and as the console, checking their replies and side
 * effects. It covers the status readout, item giving, boss spawning, config reload, tab
 * completion, the kit claim with its day-based cooldown, and teleport requests. Each test sets the
 * world day or config first and dispatches command lines through the server. It then compares the
 * latest message, or the inventory, entities and boss bars the command leaves behind. Messages are
 * compared with their colour codes, so a change of wording or colour breaks these checks.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {

    /**
     * Builds a key in the plugin's namespace, the form used for the item id, attribute modifiers
     * and models.
     */
    private static NamespacedKey key(String key) {
        return new NamespacedKey("zombieapocalypse", key);
    }

    /**
     * Returns the newest message; it throws if none was sent, since index -1 is out of range.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    @Test
    void j2PlayerStatusShowsTheDayTheBloodMoonAndTheKills() {
        Player player = server.join("alice");
        setDay(3, 14000);
        // A bare command and one with an unknown subcommand both fall back to the same three
        // status lines, so the player receives six lines in two equal groups.
        server.dispatchCommand(player, "apocalypse");
        server.dispatchCommand(player, "apocalypse nonsense");
        List<String> status = List.of("§cApocalypse day: §f3", "§cBlood moon: §7no", "§cZombie kills: §f0");
        assertEquals(List.of(status, status), List.of(player.messages.subList(0, 3), player.messages.subList(3, 6)));
    }

    @Test
    void j3GiveBuildsTheItemForAPlayerAndDropsItAtSpawnForTheConsole() {
        Player player = server.join("alice");
        server.dispatchCommand(player, "apocalypse give riot_helmet");
        ItemStack helmet = player.getInventory().getItem(0);
        ItemMeta meta = helmet.getItemMeta();
        assertEquals(Material.IRON_HELMET, helmet.getType());
        assertEquals("§9Riot Helmet", meta.getDisplayName());
        assertEquals(3, meta.getLore().size());
        assertEquals("RIOT_HELMET", meta.getPersistentDataContainer().get(key("item_id"), PersistentDataType.STRING));
        AttributeModifier armor = meta.getAttributeModifiers(Attribute.ARMOR).iterator().next();
        // Modifier keys are the lowercase item id plus a suffix, and the armour bonus of 3 is
        // bound to the head slot group.
        assertEquals(List.of(key("riot_helmet_armor"), 3.0, EquipmentSlotGroup.HEAD),
                List.of(armor.getKey(), armor.getAmount(), armor.getSlotGroup()));
        assertEquals(key("riot_helmet_knockback_resistance"),
                meta.getAttributeModifiers(Attribute.KNOCKBACK_RESISTANCE).iterator().next().getKey());
        assertEquals(key("riot_helmet"), meta.getItemModel());
        assertEquals(EquipmentSlot.HEAD, meta.getEquippable().getSlot());
        assertEquals(key("riot"), meta.getEquippable().getModel());
        assertNull(meta.getEnchantmentGlintOverride());
        assertEquals("§aGave you a riot_helmet.", last(player.messages));

        // The uppercase id resolves to the same item as the lowercase form, and the given items
        // fill the inventory in order, so the boots land in slot 1 and the scythe in 2.
        server.dispatchCommand(player, "apocalypse give HAZMAT_BOOTS");
        server.dispatchCommand(player, "apocalypse give reaper_scythe");
        LeatherArmorMeta boots = (LeatherArmorMeta) player.getInventory().getItem(1).getItemMeta();
        assertEquals(Color.fromRGB(214, 220, 60), boots.getColor());
        assertEquals(key("hazmat"), boots.getEquippable().getModel());
        ItemMeta scythe = player.getInventory().getItem(2).getItemMeta();
        // The legendary scythe forces the enchantment glint and has no equip slot.
        assertEquals(Boolean.TRUE, scythe.getEnchantmentGlintOverride());
        assertNull(scythe.getEquippable().getSlot());

        // The console has no inventory, so the item drops as an entity exactly at world spawn.
        server.dispatchCommand(console, "apocalypse give nail_bat");
        Item dropped = entities(Item.class).get(0);
        assertTrue(is(dropped.getItemStack(), ApocalypseItems.NAIL_BAT));
        assertEquals(world.getSpawnLocation(), dropped.getLocation());
        assertEquals("Dropped nail_bat at world spawn.", last(console.messages));

        server.dispatchCommand(player, "apocalypse give");
        assertEquals("§cUsage: /apocalypse give <item>", last(player.messages));
        server.dispatchCommand(player, "apocalypse give x");
        assertEquals("§cUnknown item: x", last(player.messages));
    }

    @Test
    void j4BossCommandRaisesAScaledBossNearThePlayerOrAtSpawn() {
        // Expected health per boss type on day 10; the type varies, so the check looks up
        // whichever name the spawned boss got.
        Map<String, Double> healthOnDay10 = Map.of(
                "§4The Devourer", 240.0, "§5The Screamer", 150.0, "§2The Bloated One", 195.0);
        Player player = server.join("alice");
        player.teleport(at(50, 50));
        setDay(10, 1000);
        server.dispatchCommand(player, "apocalypse boss");
        Zombie boss = entities(Zombie.class).get(0);
        Location where = boss.getLocation();
        // The boss lands within 12 blocks of the player on both x and z at the test height of 64;
        // the supplier prints the location if the check fails.
        assertTrue(Math.abs(where.getX() - 50) <= 12 && Math.abs(where.getZ() - 50) <= 12 && where.getY() == 64, where::toString);
        assertEquals(healthOnDay10.get(boss.getCustomName()), boss.getHealth());
        assertEquals(boss.getHealth(), boss.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertEquals(List.of(9.0, 0.28, 0.8), List.of(boss.getAttribute(Attribute.ATTACK_DAMAGE).getValue(),
                boss.getAttribute(Attribute.MOVEMENT_SPEED).getValue(),
                boss.getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue()));
        // A duration of Integer.MAX_VALUE keeps the fire resistance on for the boss's whole life.
        assertEquals(Integer.MAX_VALUE, boss.getPotionEffect(PotionEffectType.FIRE_RESISTANCE).getDuration());
        BossBar bar = server.bossBars.get(0);
        assertEquals(List.of(boss.getCustomName(), BarStyle.SEGMENTED_10, 1.0), List.of(bar.getTitle(), bar.getStyle(), bar.getProgress()));
        assertEquals(boss.getCustomName() + " §7has risen.", last(player.messages));

        // Past the cap every type has the max health.
        setDay(200, 1000);
        // The console has no location, so this boss appears at world spawn; on day 200 its health
        // is the 600 cap, whatever its type.
        server.dispatchCommand(console, "apocalypse boss");
        Zombie capped = entities(Zombie.class).get(1);
        assertEquals(600.0, capped.getHealth());
        assertEquals(world.getSpawnLocation(), capped.getLocation());
        assertEquals("Spawned a boss at world spawn.", last(console.messages));
    }

    @Test
    void j5ReloadPutsAValueEditedInTheDataFolderInForce() throws IOException {
        setDay(3, 14000);
        server.dispatchCommand(console, "apocalypse status");
        // Setting the interval to 3 makes day 3 a blood-moon night; the reload confirmation lands
        // between the two status lines because the config helper reloads from the console.
        config("bloodmoon.interval-days", 3);
        server.dispatchCommand(console, "apocalypse status");
        assertEquals(List.of("[world] day=3 time=14000 bloodmoon=false", "§aZombieApocalypse config reloaded.",
                "[world] day=3 time=14000 bloodmoon=true"), console.messages);
    }

    @Test
    void j6TabCompletion() {
        Player alice = server.join("alice");
        server.join("bob");
        PluginCommand apocalypse = server.getPluginCommand("apocalypse");
        // With an empty first argument, all four subcommands are suggested in this order.
        assertEquals(List.of("status", "give", "boss", "reload"), apocalypse.tabComplete(alice, "apocalypse", new String[] {""}));
        List<String> items = apocalypse.tabComplete(alice, "apocalypse", new String[] {"give", ""});
        assertEquals(21, items.size());
        assertTrue(items.containsAll(List.of("rusty_machete", "hellfire_carbine")));
        // The boss subcommand takes no argument, so nothing is suggested.
        assertEquals(List.of(), apocalypse.tabComplete(alice, "apocalypse", new String[] {"boss", ""}));
        // Tpa suggests the other online player but not the sender.
        assertEquals(List.of("bob"), server.getPluginCommand("tpa").tabComplete(alice, "tpa", new String[] {""}));
    }

    @Test
    void j7KitsGiveTheLoadoutOncePerCooldown() {
        Player player = server.join("alice");
        setDay(10, 0);
        server.dispatchCommand(player, "kits");
        assertTrue(is(player.getInventory().getItem(0), ApocalypseItems.NAIL_BAT));
        List<String> rest = List.of("COOKED_BEEF x 16", "TORCH x 32", "GOLDEN_APPLE x 1", "STONE_PICKAXE x 1", "STONE_AXE x 1");
        for (int slot = 1; slot <= 5; slot++) {
            // Slots 1 to 5 hold plain stacks, so their toString form names the material and
            // amount.
            assertEquals("ItemStack{" + rest.get(slot - 1) + "}", player.getInventory().getItem(slot).toString());
        }

        setDay(12, 0);
        server.dispatchCommand(player, "kits");
        // After a claim on day 10, a claim on day 12 is refused with 3 days left, so the next
        // claim is due on day 15.
        assertEquals("§cKit on cooldown. §7Available in §f3 §7day(s).", last(player.messages));

        // After the cooldown, with a full inventory, the kit lands at the player's feet.
        setDay(15, 0);
        // All 36 storage slots are filled with full stone stacks, so no part of the kit fits.
        for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        server.dispatchCommand(player, "kits");
        assertEquals(6, entities(Item.class).size());
        // All six kit stacks drop as item entities at the player's exact location.
        assertTrue(entities(Item.class).stream().allMatch(i -> i.getLocation().equals(player.getLocation())));

        server.dispatchCommand(console, "kits");
        assertEquals("Only players can claim a kit.", last(console.messages));
    }

    @Test
    void j9TeleportRequests() throws IOException, InterruptedException {
        Player alice = server.join("alice");
        Player bob = server.join("bob");
        // The target is moved 100 blocks away, so the accepted teleport visibly brings the sender
        // to it.
        bob.teleport(at(100, 100));
        server.dispatchCommand(alice, "tpa bob");
        assertEquals("§ealice §7wants to teleport to you.", bob.messages.get(0));
        server.dispatchCommand(bob, "tpaccept");
        assertEquals(bob.getLocation(), alice.getLocation());
        assertEquals("§aTeleported to bob.", last(alice.messages));

        server.dispatchCommand(alice, "tpa bob");
        server.dispatchCommand(bob, "tpdeny");
        assertEquals("§7Request denied.", last(bob.messages));
        assertEquals("§cbob denied your request.", last(alice.messages));
        // A denied request is gone, so accepting straight after finds nothing pending.
        server.dispatchCommand(bob, "tpaccept");
        assertEquals("§cYou have no pending requests.", last(bob.messages));

        // A request to oneself, to a player who never joined, and one with no name each get their
        // own error.
        for (String line : List.of("tpa alice", "tpa carol", "tpa")) server.dispatchCommand(alice, line);
        assertEquals(List.of("§cYou're already there.", "§cThat player isn't online.", "§cUsage: /tpa <player>"),
                alice.messages.subList(alice.messages.size() - 3, alice.messages.size()));

        server.dispatchCommand(alice, "tpa bob");
        server.quit(alice);
        server.dispatchCommand(bob, "tpaccept");
        assertEquals("§cThey went offline.", last(bob.messages));

        // With a zero-second expiry, the 5 ms sleep makes the request older than its lifetime, so
        // accepting reports it as expired.
        config("tpa.expire-seconds", 0);
        Player carol = server.join("carol");
        server.dispatchCommand(carol, "tpa bob");
        Thread.sleep(5);
        server.dispatchCommand(bob, "tpaccept");
        assertEquals("§cThat request already expired.", last(bob.messages));
    }
}
