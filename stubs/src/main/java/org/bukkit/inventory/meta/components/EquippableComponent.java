// Stand-in for the Paper server API: where an item is worn and the equipment asset it shows there.
package org.bukkit.inventory.meta.components;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlot;

public class EquippableComponent {

    private EquipmentSlot slot;
    private NamespacedKey model;

    public EquipmentSlot getSlot() {
        return slot;
    }

    public void setSlot(EquipmentSlot slot) {
        this.slot = slot;
    }

    public NamespacedKey getModel() {
        return model;
    }

    public void setModel(NamespacedKey model) {
        this.model = model;
    }

    @Override
    public EquippableComponent clone() {
        EquippableComponent copy = new EquippableComponent();
        copy.slot = slot;
        copy.model = model;
        return copy;
    }
}
