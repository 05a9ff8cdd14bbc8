// Stand-in for the Paper server API: a drag across an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Unlike Paper's, this event carries no dragged items, slots, cursor or drag type, only who
 * dragged and the top inventory.
 */
public class InventoryDragEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final Inventory top;
    private boolean cancelled;

    public InventoryDragEvent(HumanEntity whoClicked, Inventory top) {
        this.whoClicked = whoClicked;
        this.top = top;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return top;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
