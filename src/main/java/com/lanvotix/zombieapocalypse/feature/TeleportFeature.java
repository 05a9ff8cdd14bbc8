/*
 * Handles teleport requests between players through /tpa, /tpaccept and /tpdeny, and completes
 * player names for /tpa. A request is stored under the target's UUID, holding the requester and an
 * absolute expiry time. The target then accepts or denies it, which removes the entry; on accept,
 * the requester is moved to the target. Each target holds at most one pending request, so a newer
 * /tpa to the same player replaces the older one. Expiry is only checked when the target resolves,
 * so stale entries stay in the map until then or until replaced.
 */
package com.lanvotix.zombieapocalypse.feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * {@code /tpa} style teleport request system: ask, accept, or deny.
 * Requests expire so stale prompts don't linger.
 */
public final class TeleportFeature implements CommandExecutor, TabCompleter {

    /**
     * expiresAt is in epoch milliseconds, compared against System.currentTimeMillis() in resolve.
     */
    private record Request(UUID requester, long expiresAt) {}

    private final JavaPlugin plugin;
    /** target -> pending request. */
    private final Map<UUID, Request> pending = new HashMap<>();

    public TeleportFeature(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        // When disabled, no executor or completer is set here, so the three commands get no
        // handling from this class.
        if (!plugin.getConfig().getBoolean("tpa.enabled", true)) return;
        for (String name : List.of("tpa", "tpaccept", "tpdeny")) {
            plugin.getCommand(name).setExecutor(this);
        }
        plugin.getCommand("tpa").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can teleport.");
            return true;
        }
        // Dispatches on the registered command name rather than the typed label, so aliases route
        // the same way; an unknown name returns false, which makes Bukkit show the command's
        // usage.
        return switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "tpa" -> request(player, args);
            case "tpaccept" -> resolve(player, true);
            case "tpdeny" -> resolve(player, false);
            default -> false;
        };
    }

    private boolean request(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage("§cUsage: /tpa <player>");
            return true;
        }
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage("§cThat player isn't online.");
            return true;
        }
        if (target.equals(player)) {
            player.sendMessage("§cYou're already there.");
            return true;
        }
        // The config value is in seconds: the default 60 becomes 60000 ms, and the message below
        // shows 60s.
        long ttlMs = plugin.getConfig().getLong("tpa.expire-seconds", 60) * 1000L;
        // put overwrites any request already pending for this target, whoever sent it.
        pending.put(target.getUniqueId(), new Request(player.getUniqueId(), System.currentTimeMillis() + ttlMs));

        player.sendMessage("§aRequest sent to §f" + target.getName() + "§a. It expires in "
                + (ttlMs / 1000) + "s.");
        target.sendMessage("§e" + player.getName() + " §7wants to teleport to you.");
        target.sendMessage("§a/tpaccept §7to allow, §c/tpdeny §7to refuse.");
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
        return true;
    }

    private boolean resolve(Player player, boolean accept) {
        // The entry is removed before any checks, so an expired request, an offline requester or a
        // denial all use it up; a second /tpaccept then reports nothing pending.
        Request request = pending.remove(player.getUniqueId());
        if (request == null) {
            player.sendMessage("§cYou have no pending requests.");
            return true;
        }
        // Only a time strictly past expiresAt counts as expired.
        if (System.currentTimeMillis() > request.expiresAt()) {
            player.sendMessage("§cThat request already expired.");
            return true;
        }
        // Looked up by UUID, which gives null when the requester has gone offline.
        Player requester = plugin.getServer().getPlayer(request.requester());
        if (requester == null) {
            player.sendMessage("§cThey went offline.");
            return true;
        }
        if (!accept) {
            player.sendMessage("§7Request denied.");
            requester.sendMessage("§c" + player.getName() + " denied your request.");
            return true;
        }
        // Requester travels to the target.
        requester.teleport(player);
        // The sound plays at the requester's new location, next to the target.
        requester.playSound(requester.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
        player.sendMessage("§a" + requester.getName() + " teleported to you.");
        requester.sendMessage("§aTeleported to " + player.getName() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. Every other online player's name is offered, and
        // the list is not narrowed by what has been typed.
        if (args.length != 1) return List.of();
        List<String> names = new ArrayList<>();
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> !p.equals(sender))
                .forEach(p -> names.add(p.getName()));
        return names;
    }
}
