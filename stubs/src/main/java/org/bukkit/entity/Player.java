// Stand-in for the Paper server API: an online player; keeps what it is sent so the host can read it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

/**
 * Records what the player is sent in public lists and keeps cooldowns, recipes, game mode and
 * sneaking in memory, while breakBlock fires the break event before the block breaks.
 */
public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    public final List<String> messages = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    /** Host side: the last block change sent for each location. */
    public final Map<Location, BlockData> blockChanges = new HashMap<>();
    private final Map<Material, Integer> cooldownEnds = new EnumMap<>(Material.class);
    private final Set<NamespacedKey> discovered = new HashSet<>();
    private Inventory openInventory;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Keeps only the title, so the subtitle and fade timings are lost here, unlike the server,
        // which shows all of them.
        titles.add(title);
    }

    public void sendActionBar(String message) {
        actionBars.add(message);
    }

    /**
     * Plays and records nothing, unlike the server, which plays the sound to this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** The cooldown runs for that many server ticks. */
    public void setCooldown(Material material, int ticks) {
        cooldownEnds.put(material, Bukkit.getServer().getCurrentTick() + ticks);
    }

    public boolean hasCooldown(Material material) {
        return cooldownEnds.getOrDefault(material, 0) > Bukkit.getServer().getCurrentTick();
    }

    public int discoverRecipes(Collection<NamespacedKey> recipes) {
        return (int) recipes.stream().filter(discovered::add).count();
    }

    public boolean hasDiscoveredRecipe(NamespacedKey recipe) {
        return discovered.contains(recipe);
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    /** The inventory last opened for this player. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void sendBlockChange(Location location, BlockData data) {
        blockChanges.put(location.clone(), data);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Breaks the block as this player would with the held item: the event first, then the block. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getServer().getPluginManager().callEvent(event);
        return !event.isCancelled() && block.breakNaturally(inventory.getItemInMainHand());
    }
}
