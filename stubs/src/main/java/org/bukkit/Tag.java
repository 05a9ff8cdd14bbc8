// Stand-in for the Paper server API: the material tags the plugin reads.
package org.bukkit;

public interface Tag<T> {

    Tag<Material> LOGS = m -> m.name().endsWith("_LOG");
    Tag<Material> LEAVES = m -> m.name().endsWith("_LEAVES");
    Tag<Material> ITEMS_AXES = m -> m.name().endsWith("_AXE");

    boolean isTagged(T item);
}
