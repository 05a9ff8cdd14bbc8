// Stand-in for the Paper server API: the meta of leather armour, which can be dyed.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends Damageable {

    private Color color;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
