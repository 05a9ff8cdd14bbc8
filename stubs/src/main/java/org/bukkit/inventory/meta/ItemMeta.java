// Stand-in for the Paper server API: the name, lore, model, data, modifiers and components of an item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private NamespacedKey itemModel;
    private PersistentDataContainer data = new PersistentDataContainer();
    private Map<Attribute, List<AttributeModifier>> modifiers = new EnumMap<>(Attribute.class);
    private Boolean glintOverride;
    private EquippableComponent equippable = new EquippableComponent();

    /** Host side: the meta a new stack of the material gets; null for air. */
    public static ItemMeta forType(Material type) {
        if (type.isAir()) return null;
        if (type.getMaxDurability() == 0) return new ItemMeta();
        return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new Damageable();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public NamespacedKey getItemModel() {
        return itemModel;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /**
     * Paper throws when the same modifier is already applied; here a duplicate is simply added
     * again.
     */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    /**
     * With no modifiers this gives an empty list, where Paper gives null when the meta has none at
     * all.
     */
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        return List.copyOf(modifiers.getOrDefault(attribute, List.of()));
    }

    public Boolean getEnchantmentGlintOverride() {
        return glintOverride;
    }

    public void setEnchantmentGlintOverride(Boolean glintOverride) {
        this.glintOverride = glintOverride;
    }

    /** A copy: it counts only once given back through setEquippable. */
    public EquippableComponent getEquippable() {
        return equippable.clone();
    }

    public void setEquippable(EquippableComponent equippable) {
        this.equippable = equippable.clone();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            copy.modifiers = new EnumMap<>(Attribute.class);
            modifiers.forEach((attribute, list) -> copy.modifiers.put(attribute, new ArrayList<>(list)));
            copy.equippable = equippable.clone();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
