// Stand-in for the Paper server API: block data with a level (the light block's 0 to 15).
package org.bukkit.block.data;

import org.bukkit.Material;

public class Levelled extends BlockData {

    private int level;

    public Levelled(Material material, int level) {
        super(material);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
