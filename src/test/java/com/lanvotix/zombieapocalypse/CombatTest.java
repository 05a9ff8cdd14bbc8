/*
 * Exercises the plugin's combat rules through real damage and interact calls on the test server.
 * It covers each weapon's on-hit effect, the legendaries' extra effects, the adrenaline injector,
 * the scavenger set bonus and zombie-bite infection. Helpers join a player who holds or wears a
 * newly built item. Checks then read back potion effects, health, velocity, fire ticks, recorded
 * explosions or messages. Pre-cancelled events prove that a denied hit leaves no trace, and config
 * edits reload the plugin mid-test so that later hits use the new values.
 */
package com.lanvotix.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class CombatTest extends PluginTest {

    /**
     * Joins a new player named from the world's current entity count and puts a newly built copy
     * of the item in the main hand; that player is the damager the weapon tests pass to damage.
     */
    private Player holding(ApocalypseItems item) {
        Player player = server.join("p" + world.entities.size());
        player.getInventory().setItemInMainHand(item.build());
        return player;
    }

    /**
     * Each piece is built once only to read the slot its equippable component names, then built
     * again for the stack put there, so callers never name slots.
     */
    private void wear(Player player, ApocalypseItems... pieces) {
        for (ApocalypseItems piece : pieces) {
            player.getEquipment().setItem(piece.build().getItemMeta().getEquippable().getSlot(), piece.build());
        }
    }

    /**
     * Only the actual vector is rounded to nine decimals, which absorbs floating-point noise from
     * the knockback math; the expected components are compared as written, so they must be exact
     * decimals such as 0.35.
     */
    private static void assertVector(Vector expected, Vector actual) {
        assertEquals(List.of(expected.getX(), expected.getY(), expected.getZ()),
                List.of(actual.getX(), actual.getY(), actual.getZ()).stream().map(v -> Math.round(v * 1e9) / 1e9).toList());
    }

    @Test
    void j16EachWeaponHasItsOnHitEffect() {
        Zombie bled = zombie(0, 2);
        bled.damage(1, holding(ApocalypseItems.RUSTY_MACHETE));
        assertNotNull(bled.getPotionEffect(PotionEffectType.WITHER));

        Zombie batted = zombie(0, 2);
        batted.damage(1, holding(ApocalypseItems.NAIL_BAT));
        // The bat sends the zombie, which stands two blocks ahead on z, off at 1.2 along z and
        // 0.35 upward.
        assertVector(new Vector(0, 0.35, 1.2), batted.getVelocity());

        Player butcher = holding(ApocalypseItems.BONE_CLEAVER);
        Zombie undead = zombie(0, 2);
        LivingEntity villager = (LivingEntity) world.spawnEntity(at(0, 2), EntityType.VILLAGER);
        double villagerHealth = villager.getHealth();
        undead.damage(5, butcher);
        villager.damage(5, butcher);
        // Both targets take the same 5-point hit, but the zombie ends at 11 rather than 15 while
        // the villager loses exactly 5, so the cleaver's extra damage applies only to the zombie.
        assertEquals(List.of(11.0, villagerHealth - 5), List.of(undead.getHealth(), villager.getHealth()));

        Zombie breached = zombie(0, 2);
        breached.damage(1, holding(ApocalypseItems.BREACHER_AXE));
        assertEquals(1, breached.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        // Besides knocking it 0.7 forward and 0.2 up, the axe leaves slowness at amplifier 1.
        assertVector(new Vector(0, 0.2, 0.7), breached.getVelocity());
    }

    @Test
    void j16LegendariesLifestealCleavePlagueExecuteAndExplode() {
        Player reaper = holding(ApocalypseItems.REAPER_SCYTHE);
        reaper.setHealth(10);
        Zombie target = zombie(0, 2);
        Zombie beside = zombie(2, 2);
        Zombie away = zombie(0, 20);
        target.damage(10, reaper);
        // Traced numbers: the reaper starts at 10 and gains 3.5 from the 10-point hit, the target
        // drops from 20 to 10, the zombie two blocks aside loses 6 to the cleave, and the one 18
        // blocks away keeps all 20.
        assertEquals(List.of(13.5, 10.0, 14.0, 20.0),
                List.of(reaper.getHealth(), target.getHealth(), beside.getHealth(), away.getHealth()));

        Player plague = holding(ApocalypseItems.PLAGUEBRINGER);
        plague.teleport(at(100, 0));
        Zombie wounded = zombie(100, 2);
        wounded.setHealth(10);
        Zombie healthy = zombie(102, 2);
        // A 7-point hit on a zombie at 10 health kills it, which plain damage would not, and the
        // kill poisons the nearby zombie at amplifier 2 but not the wielder.
        wounded.damage(7, plague);
        assertTrue(wounded.isDead());
        assertEquals(2, healthy.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertNull(plague.getPotionEffect(PotionEffectType.POISON));
        // The same 7 points on a zombie at full health only take it to 13, so the execute depends
        // on the target's health.
        healthy.damage(7, plague);
        assertEquals(13.0, healthy.getHealth());

        Player gunner = holding(ApocalypseItems.HELLFIRE_CARBINE);
        Projectile bolt = (Projectile) world.spawnEntity(at(0, 0), EntityType.ARROW);
        bolt.setShooter(gunner);
        // The arrow is the damager and its shooter is looked up, so the carbine's effect applies
        // to a projectile hit: 200 fire ticks and one explosion of power 2.5 at the target,
        // credited to the gunner.
        healthy.damage(5, bolt);
        assertEquals(200, healthy.getFireTicks());
        World.Explosion explosion = world.explosions.get(0);
        assertEquals(List.of(healthy.getLocation(), 2.5f, gunner), List.of(explosion.location(), explosion.power(), explosion.source()));
        // After the gunner switches to a plain crossbow, the same arrow no longer explodes, so the
        // effect follows what the shooter holds at impact.
        gunner.getInventory().setItemInMainHand(new ItemStack(Material.CROSSBOW));
        healthy.damage(1, bolt);
        assertEquals(1, world.explosions.size());
    }

    @Test
    void j16CancelledHitsHaveNoOnHitEffect() {
        Zombie target = zombie(0, 2);
        Zombie beside = zombie(2, 2);
        // Every hit below is pre-cancelled, covering a plain on-hit weapon, a legendary with
        // lifesteal and cleave, and a projectile legendary; none of their effects may show
        // afterwards.
        fireCancelled(new EntityDamageByEntityEvent(holding(ApocalypseItems.RUSTY_MACHETE), target, 5));
        Player reaper = holding(ApocalypseItems.REAPER_SCYTHE);
        reaper.setHealth(10);
        fireCancelled(new EntityDamageByEntityEvent(reaper, target, 10));
        Projectile bolt = (Projectile) world.spawnEntity(at(0, 0), EntityType.ARROW);
        bolt.setShooter(holding(ApocalypseItems.HELLFIRE_CARBINE));
        fireCancelled(new EntityDamageByEntityEvent(bolt, target, 5));
        assertNull(target.getPotionEffect(PotionEffectType.WITHER));
        assertEquals(List.of(10.0, 20.0, 0), List.of(reaper.getHealth(), beside.getHealth(), target.getFireTicks()));
        assertTrue(world.explosions.isEmpty());
    }

    @Test
    void j17AdrenalineInjectorFromTheMainHandWithACooldown() {
        Player player = holding(ApocalypseItems.ADRENALINE_INJECTOR);
        ItemStack injectors = player.getInventory().getItemInMainHand();
        injectors.setAmount(2);
        PlayerInteractEvent use = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, injectors, EquipmentSlot.HAND);
        fire(use);
        assertTrue(use.isCancelled());
        assertEquals(List.of(1, 240), List.of(player.getPotionEffect(PotionEffectType.SPEED).getAmplifier(),
                player.getPotionEffect(PotionEffectType.SPEED).getDuration()));
        assertNotNull(player.getPotionEffect(PotionEffectType.REGENERATION));
        // One injector is consumed and honey bottles go on cooldown, which is what blocks the next
        // click.
        assertEquals(1, injectors.getAmount());
        assertTrue(player.hasCooldown(Material.HONEY_BOTTLE));

        // During the cooldown a second click only prints the still-pumping action bar and leaves
        // the count at one.
        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, injectors, EquipmentSlot.HAND));
        assertEquals(List.of("§dAdrenaline kicks in!", "§dYour adrenaline is still pumping."), player.actionBars);
        assertEquals(1, injectors.getAmount());
        ticks(600);
        // A click into the air arrives cancelled, and still uses the injector.
        fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, injectors, EquipmentSlot.HAND));
        // Using the last injector empties the stack, which reads back as air.
        assertEquals(Material.AIR, injectors.getType());

        Player other = holding(ApocalypseItems.ADRENALINE_INJECTOR);
        ItemStack held = other.getInventory().getItemInMainHand();
        // An off-hand right click and a main-hand left click are both ignored: no injector used
        // and no cooldown started.
        fire(new PlayerInteractEvent(other, Action.RIGHT_CLICK_AIR, held, EquipmentSlot.OFF_HAND));
        fire(new PlayerInteractEvent(other, Action.LEFT_CLICK_AIR, held, EquipmentSlot.HAND));
        assertEquals(List.of(1, false), List.of(held.getAmount(), other.hasCooldown(Material.HONEY_BOTTLE)));
    }

    @Test
    void j18FullScavengerSetGivesSpeed() throws IOException {
        config("set-bonuses.scavenger-speed-amplifier", 2);
        Player full = server.join("full");
        Player three = server.join("three");
        wear(full, ApocalypseItems.SCAVENGER_HELMET, ApocalypseItems.SCAVENGER_CHESTPLATE,
                ApocalypseItems.SCAVENGER_LEGGINGS, ApocalypseItems.SCAVENGER_BOOTS);
        wear(three, ApocalypseItems.SCAVENGER_HELMET, ApocalypseItems.SCAVENGER_CHESTPLATE,
                ApocalypseItems.SCAVENGER_LEGGINGS, ApocalypseItems.RIOT_BOOTS);
        // The full set already has speed at amplifier 0 after 20 ticks and shows the configured 2
        // only after another 20, so the two checks pin both points.
        ticks(20);
        assertEquals(0, full.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        ticks(20);
        assertEquals(2, full.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertNull(three.getPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void j13BitesInfectUntilCuredOrTurned() throws IOException {
        // A chance of 1.0 makes every zombie hit infect, so the test does not depend on
        // randomness.
        config("infection.chance-on-hit", 1.0);
        NamespacedKey endKey = new NamespacedKey("zombieapocalypse", "infection-end");
        Zombie zombie = zombie(0, 2);
        Player bitten = server.join("bitten");
        long before = System.currentTimeMillis();
        bitten.damage(1, zombie);
        long end = bitten.getPersistentDataContainer().get(endKey, PersistentDataType.LONG);
        // The end is compared with System.currentTimeMillis, and bracketing the bite with two
        // clock reads checks that it lies 180,000 ms after the bite without fixing the exact
        // instant.
        assertTrue(end >= before + 180_000 && end <= System.currentTimeMillis() + 180_000);
        assertEquals("§4You've been bitten! Find a golden apple before the infection takes hold.", bitten.messages.get(0));
        ticks(20);
        assertNotNull(bitten.getPotionEffect(PotionEffectType.SLOWNESS));
        assertNull(bitten.getPotionEffect(PotionEffectType.NAUSEA));
        fire(new PlayerItemConsumeEvent(bitten, new ItemStack(Material.GOLDEN_APPLE)));
        assertFalse(bitten.getPersistentDataContainer().has(endKey, PersistentDataType.LONG));
        assertEquals("§aThe infection has been cured.", bitten.messages.get(1));

        Player suited = server.join("suited");
        wear(suited, ApocalypseItems.HAZMAT_HELMET, ApocalypseItems.HAZMAT_CHESTPLATE,
                ApocalypseItems.HAZMAT_LEGGINGS, ApocalypseItems.HAZMAT_BOOTS);
        // A full hazmat set stops a bite from starting an infection.
        suited.damage(1, zombie);
        assertFalse(suited.getPersistentDataContainer().has(endKey, PersistentDataType.LONG));
        // A bite that protection denies does not infect.
        Player spared = server.join("spared");
        fireCancelled(new EntityDamageByEntityEvent(zombie, spared, 1));
        assertFalse(spared.getPersistentDataContainer().has(endKey, PersistentDataType.LONG));

        // The first player is bitten with a 20-second duration, then the config drops to 0 so that
        // the second bite is due at once.
        config("infection.duration-seconds", 20);
        Player turning = server.join("turning");
        turning.damage(1, zombie);
        config("infection.duration-seconds", 0);
        Player doomed = server.join("doomed");
        doomed.damage(1, zombie);
        ticks(20);
        // The pattern accepts 19 or 20 because wall-clock time passes between the bite and the 20
        // ticks; the supplier prints every action bar on failure.
        assertTrue(turning.actionBars.get(0).matches("§4Turning in (19|20)s\\.\\.\\."), turning.actionBars::toString);
        assertNotNull(turning.getPotionEffect(PotionEffectType.NAUSEA));
        // A zero-second infection kills its victim within 20 ticks, and the death broadcast
        // reaches the other online player as that player's latest message.
        assertTrue(doomed.isDead());
        assertEquals("§4doomed succumbed to the infection.", turning.messages.get(turning.messages.size() - 1));
    }
}
