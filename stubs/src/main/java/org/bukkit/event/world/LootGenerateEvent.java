// Stand-in for the Paper server API: loot is made for a container; the list can be changed.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class LootGenerateEvent extends Event {

    private final World world;
    private final List<ItemStack> loot;

    public LootGenerateEvent(World world, List<ItemStack> loot) {
        this.world = world;
        this.loot = loot;
    }

    public World getWorld() {
        return world;
    }

    public List<ItemStack> getLoot() {
        return loot;
    }
}
