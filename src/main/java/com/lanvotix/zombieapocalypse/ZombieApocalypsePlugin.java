/*
 * Acts as the plugin entry point: onEnable builds each feature around this plugin and registers
 * it, and the class then routes the apocalypse command and its tab completion. The boss and
 * milestone features are kept in fields because the command handler uses them after enabling,
 * bosses for the boss subcommand and milestones for the kill count in the status view. The same
 * BossFeature instance is handed to the blood moon feature, so both spawn bosses through one
 * object and its shared map of boss bars. The status view combines the clock's day, the static
 * blood moon check and the kill count.
 */
package com.lanvotix.zombieapocalypse;

import com.lanvotix.zombieapocalypse.feature.BloodMoonFeature;
import com.lanvotix.zombieapocalypse.feature.BossFeature;
import com.lanvotix.zombieapocalypse.feature.BunkerFeature;
import com.lanvotix.zombieapocalypse.feature.CustomItemEffectsFeature;
import com.lanvotix.zombieapocalypse.feature.DynamicLightFeature;
import com.lanvotix.zombieapocalypse.feature.GuardVillagerFeature;
import com.lanvotix.zombieapocalypse.feature.HordeFeature;
import com.lanvotix.zombieapocalypse.feature.InfectionFeature;
import com.lanvotix.zombieapocalypse.feature.KitFeature;
import com.lanvotix.zombieapocalypse.feature.MilestoneFeature;
import com.lanvotix.zombieapocalypse.feature.RecipeFeature;
import com.lanvotix.zombieapocalypse.feature.SetBonusFeature;
import com.lanvotix.zombieapocalypse.feature.SurvivalTweaksFeature;
import com.lanvotix.zombieapocalypse.feature.TeleportFeature;
import com.lanvotix.zombieapocalypse.feature.TreeFellerFeature;
import com.lanvotix.zombieapocalypse.feature.ZombieScalingFeature;
import com.lanvotix.zombieapocalypse.feature.ZombieVarietyFeature;
import com.lanvotix.zombieapocalypse.item.ApocalypseItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ZombieApocalypse — a zombie survival game.
 *
 * Every mechanic is its own self contained Feature class. This entrypoint
 * just wires the features together and routes the single /apocalypse command.
 */
public final class ZombieApocalypsePlugin extends JavaPlugin implements TabCompleter {

    /**
     * Kept past onEnable so the status view can ask for a player's zombie kills; null until
     * onEnable has run.
     */
    private MilestoneFeature milestones;
    private BossFeature bosses;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config only when no config file exists yet, so a
        // server's edited values are kept.
        saveDefaultConfig();

        // Built before BloodMoonFeature because its constructor takes this same instance.
        bosses = new BossFeature(this);
        milestones = new MilestoneFeature(this);

        new ZombieScalingFeature(this).register();
        new ZombieVarietyFeature(this).register();
        new HordeFeature(this).register();
        new InfectionFeature(this).register();
        new GuardVillagerFeature(this).register();
        new SurvivalTweaksFeature(this).register();
        new CustomItemEffectsFeature(this).register();

        // Blood moon spawns bosses, so it gets the shared boss feature.
        bosses.register();
        new BloodMoonFeature(this, bosses).register();
        milestones.register();

        new KitFeature(this).register();
        new TreeFellerFeature(this).register();
        new RecipeFeature(this).register();
        new DynamicLightFeature(this).register();

        new TeleportFeature(this).register();
        new SetBonusFeature(this).register();
        new BunkerFeature(this).register();

        // Tab completion for the command declared in the plugin descriptor is routed to
        // onTabComplete below.
        getCommand("apocalypse").setTabCompleter(this);
    }

    // ----- /apocalypse command -----

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Guards against being called for any other command name.
        if (!command.getName().equalsIgnoreCase("apocalypse")) {
            return false;
        }
        // No arguments means status; lowercasing with Locale.ROOT makes "RELOAD" match the same
        // way on every server locale.
        String sub = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "reload" -> {
                // Values read through getConfig afterwards come from the new file, but checks
                // already made, such as the enabled flag read in BloodMoonFeature.register, are
                // not redone.
                reloadConfig();
                sender.sendMessage("§aZombieApocalypse config reloaded.");
            }
            case "give" -> {
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /apocalypse give <item>");
                    return true;
                }
                try {
                    // Case-insensitive lookup: "give foo" looks up FOO, and an unknown name makes
                    // valueOf throw the IllegalArgumentException caught below.
                    ApocalypseItems item = ApocalypseItems.valueOf(args[1].toUpperCase(Locale.ROOT));
                    if (sender instanceof Player player) {
                        player.getInventory().addItem(item.build());
                        sender.sendMessage("§aGave you a " + item.name().toLowerCase(Locale.ROOT) + ".");
                    } else {
                        // Console has no inventory; drop the item at world spawn instead.
                        Location spawn = getServer().getWorlds().get(0).getSpawnLocation();
                        // The first entry of getWorlds is used as the server's main world.
                        spawn.getWorld().dropItem(spawn, item.build());
                        sender.sendMessage("Dropped " + item.name().toLowerCase(Locale.ROOT) + " at world spawn.");
                    }
                } catch (IllegalArgumentException ex) {
                    sender.sendMessage("§cUnknown item: " + args[1]);
                }
            }
            case "boss" -> {
                if (sender instanceof Player player) {
                    // The boss lands at a random surface spot within 12 blocks of the player.
                    bosses.spawnBossNear(player);
                } else {
                    bosses.spawnBossAt(getServer().getWorlds().get(0).getSpawnLocation());
                    sender.sendMessage("Spawned a boss at world spawn.");
                }
            }
            // "status" and any unknown subcommand show the status.
            default -> {
                if (sender instanceof Player player) {
                    // Day and blood moon state are taken from the player's own world.
                    long day = ApocalypseClock.dayOf(player.getWorld());
                    boolean moon = BloodMoonFeature.isActive(player.getWorld(), this);
                    sender.sendMessage("§cApocalypse day: §f" + day);
                    sender.sendMessage("§cBlood moon: " + (moon ? "§4ACTIVE" : "§7no"));
                    sender.sendMessage("§cZombie kills: §f" + milestones.killsOf(player));
                } else {
                    // The console has no world of its own, so it gets one line per loaded world.
                    getServer().getWorlds().forEach(w ->
                            sender.sendMessage("[" + w.getName() + "] day="
                                    + ApocalypseClock.dayOf(w) + " time=" + w.getTime()
                                    + " bloodmoon=" + BloodMoonFeature.isActive(w, this)));
                }
            }
        }
        // Returning true for every handled subcommand stops Bukkit from printing the command's
        // usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Offers all four subcommands without filtering by what has been typed so far.
            return List.of("status", "give", "boss", "reload");
        }
        // Item names are offered in lowercase and turned back to enum names by the uppercase
        // lookup in the give branch.
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            List<String> names = new ArrayList<>();
            Arrays.stream(ApocalypseItems.values())
                    .forEach(i -> names.add(i.name().toLowerCase(Locale.ROOT)));
            return names;
        }
        // An empty list rather than null, since null makes Bukkit fall back to suggesting player
        // names.
        return List.of();
    }
}
