/*
 * Defines the plugin's custom weapons, armor and consumables as enum constants, each holding a
 * material, a colored name, lore lines, an optional leather tint and a list of attribute bonuses.
 * build() turns a constant into a fresh ItemStack and stamps the constant's name into the stack's
 * persistent data, and from() reads that name back to map any stack to its constant. The full-set
 * checks call from() on the four worn armor slots. The item model key, the attribute modifier keys
 * and the worn equipment asset are all derived from the constant's name, so renaming a constant
 * changes every one of them, and stacks that already carry the old id stop being recognised.
 */
package com.lanvotix.zombieapocalypse.item;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Every custom item as a buildable weapon / armor piece / consumable.
 *
 * <p>Each one pairs a vanilla material with custom lore, an optional leather
 * dye tint, attribute modifiers, and a PersistentDataContainer id so at
 * runtime we can look up "is this one of our gear".
 */
public enum ApocalypseItems {

    // ── Weapons ──────────────────────────────────────────────────────
    RUSTY_MACHETE(Material.IRON_SWORD, "§cRusty Machete", List.of(
            "§8§oPulled off the Cordon fence on the second day.",
            "§8§oThe rust is not all rust.",
            "§4Bleed §7on hit."
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 6.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.ATTACK_SPEED, -2.2, EquipmentSlotGroup.MAINHAND))),

    /**
     * Attack speed modifiers add to the player's base of 4.0, so -2.0 leaves this bat at 2.0
     * swings per second. The 4.0 damage adds to the player's base of 1.0, giving 5.0 per hit.
     */
    NAIL_BAT(Material.WOODEN_SWORD, "§6Nail Bat", List.of(
            "§8§oSomeone's last good idea in a hardware aisle.",
            "§8§oThey did not make it out. The bat did.",
            "§6Heavy knockback§7."
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 4.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.ATTACK_SPEED, -2.0, EquipmentSlotGroup.MAINHAND))),

    BONE_CLEAVER(Material.IRON_AXE, "§fBone Cleaver", List.of(
            "§8§oThe butcher kept his shop open three weeks",
            "§8§olonger than anyone else on the street.",
            "§fBonus damage §7vs undead."
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 8.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.ATTACK_SPEED, -3.0, EquipmentSlotGroup.MAINHAND))),

    /**
     * With an empty attribute list the loop in build() adds no modifiers, so the crossbow keeps
     * vanilla stats and only gains its name, lore, model and id.
     */
    SURVIVOR_CROSSBOW(Material.CROSSBOW, "§eSurvivor's Crossbow", List.of(
            "§8§oQuiet. Out here quiet is the whole trick.",
            "§8§oRebuilt from a hunting rig and fence wire."
    ), null, List.of()),

    // ── Hazmat full set ──────────────────────────────────────────────
    HAZMAT_HELMET(Material.LEATHER_HELMET, "§aHazmat Hood", hazmatLore(),
            Color.fromRGB(214, 220, 60), List.of(ItemAttr.of(Attribute.ARMOR, 2.0, EquipmentSlotGroup.HEAD))),
    /**
     * All four Hazmat pieces share one RGB tint, and it is applied only because their materials
     * produce LeatherArmorMeta. Every piece's constant name starts with "HAZMAT_", which
     * isWearingFullHazmat relies on and which equipmentAsset turns into the worn asset "hazmat".
     */
    HAZMAT_CHESTPLATE(Material.LEATHER_CHESTPLATE, "§aHazmat Suit", hazmatLore(),
            Color.fromRGB(214, 220, 60), List.of(ItemAttr.of(Attribute.ARMOR, 5.0, EquipmentSlotGroup.CHEST))),
    HAZMAT_LEGGINGS(Material.LEATHER_LEGGINGS, "§aHazmat Legs", hazmatLore(),
            Color.fromRGB(214, 220, 60), List.of(ItemAttr.of(Attribute.ARMOR, 4.0, EquipmentSlotGroup.LEGS))),
    HAZMAT_BOOTS(Material.LEATHER_BOOTS, "§aHazmat Boots", hazmatLore(),
            Color.fromRGB(214, 220, 60), List.of(ItemAttr.of(Attribute.ARMOR, 2.0, EquipmentSlotGroup.FEET))),

    // ── Riot full set ────────────────────────────────────────────────
    RIOT_HELMET(Material.IRON_HELMET, "§9Riot Helmet", riotLore(), null,
            List.of(ItemAttr.of(Attribute.ARMOR, 3.0, EquipmentSlotGroup.HEAD),
                    ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.HEAD),
                    ItemAttr.of(Attribute.KNOCKBACK_RESISTANCE, 0.1, EquipmentSlotGroup.HEAD))),
    /**
     * Each Riot piece adds 0.1 knockback resistance, so the full set reaches 0.4, with 3 + 7 + 6 +
     * 3 = 19 armor and 4 toughness.
     */
    RIOT_CHESTPLATE(Material.IRON_CHESTPLATE, "§9Riot Vest", riotLore(), null,
            List.of(ItemAttr.of(Attribute.ARMOR, 7.0, EquipmentSlotGroup.CHEST),
                    ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.CHEST),
                    ItemAttr.of(Attribute.KNOCKBACK_RESISTANCE, 0.1, EquipmentSlotGroup.CHEST))),
    RIOT_LEGGINGS(Material.IRON_LEGGINGS, "§9Riot Legs", riotLore(), null,
            List.of(ItemAttr.of(Attribute.ARMOR, 6.0, EquipmentSlotGroup.LEGS),
                    ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.LEGS),
                    ItemAttr.of(Attribute.KNOCKBACK_RESISTANCE, 0.1, EquipmentSlotGroup.LEGS))),
    RIOT_BOOTS(Material.IRON_BOOTS, "§9Riot Boots", riotLore(), null,
            List.of(ItemAttr.of(Attribute.ARMOR, 3.0, EquipmentSlotGroup.FEET),
                    ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.FEET),
                    ItemAttr.of(Attribute.KNOCKBACK_RESISTANCE, 0.1, EquipmentSlotGroup.FEET))),

    // ── Scavenger full set (mobility) ────────────────────────────────
    SCAVENGER_HELMET(Material.CHAINMAIL_HELMET, "§6Scavenger Mask", List.of(
            "§8§oNobody issued this. Somebody made it.",
            "§8§oOut here that is the whole difference.",
            "§6Full set: §7move faster through the dead."
    ), null, List.of(ItemAttr.of(Attribute.ARMOR, 3.0, EquipmentSlotGroup.HEAD),
            ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.HEAD))),
    /**
     * No movement modifier is listed for the Scavenger pieces; the enum only detects the full set
     * through isWearingFullScavenger.
     */
    SCAVENGER_CHESTPLATE(Material.CHAINMAIL_CHESTPLATE, "§6Scavenger Jacket", List.of(
            "§8§oNobody issued this. Somebody made it.",
            "§8§oOut here that is the whole difference.",
            "§6Full set: §7move faster through the dead."
    ), null, List.of(ItemAttr.of(Attribute.ARMOR, 6.0, EquipmentSlotGroup.CHEST),
            ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.CHEST))),
    SCAVENGER_LEGGINGS(Material.CHAINMAIL_LEGGINGS, "§6Scavenger Chaps", List.of(
            "§8§oNobody issued this. Somebody made it.",
            "§8§oOut here that is the whole difference.",
            "§6Full set: §7move faster through the dead."
    ), null, List.of(ItemAttr.of(Attribute.ARMOR, 5.0, EquipmentSlotGroup.LEGS),
            ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.LEGS))),
    SCAVENGER_BOOTS(Material.CHAINMAIL_BOOTS, "§6Scavenger Boots", List.of(
            "§8§oNobody issued this. Somebody made it.",
            "§8§oOut here that is the whole difference.",
            "§6Full set: §7move faster through the dead."
    ), null, List.of(ItemAttr.of(Attribute.ARMOR, 3.0, EquipmentSlotGroup.FEET),
            ItemAttr.of(Attribute.ARMOR_TOUGHNESS, 1.0, EquipmentSlotGroup.FEET))),

    // ── Specials ─────────────────────────────────────────────────────
    BREACHER_AXE(Material.DIAMOND_AXE, "§bBreacher Axe", List.of(
            "§8§oFire crews cut doors open with these.",
            "§8§oNow it is mostly used to keep them shut.",
            "§bStaggers §7anything it hits."
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 11.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.ATTACK_SPEED, -2.8, EquipmentSlotGroup.MAINHAND))),

    /**
     * A honey bottle has no armor suffix, so armorSlot returns null and build() adds no equippable
     * component; with no attributes, only the name, lore, model and id set it apart from a vanilla
     * bottle.
     */
    ADRENALINE_INJECTOR(Material.HONEY_BOTTLE, "§dAdrenaline Injector", List.of(
            "§8§oOne dose. Ten seconds of being someone",
            "§8§ofast enough to get away.",
            "§7Right-click to inject.",
            "§dSpeed and regeneration §7for a short escape."
    ), null, List.of()),

    // ── LEGENDARIES ──────────────────────────────────────────────────
    REAPER_SCYTHE(Material.NETHERITE_HOE, "§6§lReaper's Scythe", List.of(
            "§8§oFound standing upright in the dirt at Site 9,",
            "§8§owith a hundred of them stopped in a ring around it.",
            "§8§oNobody knows who put it there.",
            "§6Lifesteal §7- every hit feeds you.",
            "§6Cleave §7- strikes everything around you.",
            "§6§lLEGENDARY"
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 18.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.ATTACK_SPEED, -2.4, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.MAX_HEALTH, 6.0, EquipmentSlotGroup.MAINHAND))),

    /**
     * Knockback resistance is bound to MAINHAND, so it counts only while the sword is held in the
     * main hand.
     */
    PLAGUEBRINGER(Material.NETHERITE_SWORD, "§5§lPlaguebringer", List.of(
            "§8§oSite 9 was trying to weaponise the sickness.",
            "§8§oThis is the only part of the programme",
            "§8§othat ever worked exactly as intended.",
            "§5Contagion §7- the plague leaps to nearby foes.",
            "§5Execute §7- finishes the wounded outright.",
            "§6§lLEGENDARY"
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 15.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.ATTACK_SPEED, -2.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.KNOCKBACK_RESISTANCE, 0.5, EquipmentSlotGroup.MAINHAND))),

    /**
     * Bound to MAINHAND, the movement bonus adds 0.02 to the player's base of 0.1, giving 0.12
     * while the carbine is held. The attack damage bonus applies to melee hits with it.
     */
    HELLFIRE_CARBINE(Material.CROSSBOW, "§c§lHellfire Carbine", List.of(
            "§8§oWhen the Cordon fell, command stopped",
            "§8§otrying to save the buildings.",
            "§8§oThis is what they issued instead.",
            "§cIncendiary §7- bolts detonate on impact.",
            "§6§lLEGENDARY"
    ), null, List.of(ItemAttr.of(Attribute.ATTACK_DAMAGE, 9.0, EquipmentSlotGroup.MAINHAND),
            ItemAttr.of(Attribute.MOVEMENT_SPEED, 0.02, EquipmentSlotGroup.MAINHAND)));

    // ── Plumbing ─────────────────────────────────────────────────────
    public static final String NAMESPACE = "zombieapocalypse";
    /**
     * Static fields are initialised after every enum constant has been constructed, so the
     * constructor and the lore helpers must not read ID_KEY or LEGENDARY; build() and from() can
     * use them because they run later.
     */
    private static final NamespacedKey ID_KEY = new NamespacedKey(NAMESPACE, "item_id");

    /** Legendary items carry the enchant shimmer via the glint override. */
    private static final EnumSet<ApocalypseItems> LEGENDARY = EnumSet.of(
            REAPER_SCYTHE, PLAGUEBRINGER, HELLFIRE_CARBINE);

    /**
     * Legendary status comes only from membership in LEGENDARY, not from the lore's LEGENDARY
     * line, so a new legendary must be added to both.
     */
    public boolean isLegendary() {
        return LEGENDARY.contains(this);
    }

    private final Material material;
    private final String displayName;
    private final List<String> lore;
    /**
     * Null for every non-leather entry; build() also ignores a non-null color when the material's
     * meta is not LeatherArmorMeta.
     */
    private final Color leatherColor;
    private final List<ItemAttr> attributes;

    ApocalypseItems(Material material, String displayName, List<String> lore,
                    Color leatherColor, List<ItemAttr> attributes) {
        this.material = material;
        this.displayName = displayName;
        this.lore = lore;
        this.leatherColor = leatherColor;
        this.attributes = attributes;
    }

    /**
     * For example, REAPER_SCYTHE yields "reaper_scythe", which modelKey() prefixes with the
     * namespace.
     */
    public String modelPath() {
        // "RUSTY_MACHETE" → "rusty_machete"
        return name().toLowerCase();
    }

    /**
     * build() sets this as the stack's item model, e.g. zombieapocalypse:nail_bat, so the client
     * looks up a model under that key instead of the material's own.
     */
    public NamespacedKey modelKey() {
        return new NamespacedKey(NAMESPACE, modelPath());
    }

    /** Build a fresh stack of this item with everything wired up. */
    public ItemStack build() {
        ItemStack stack = new ItemStack(material);
        // getItemMeta returns a copy, so every change below stays off the stack until setItemMeta
        // at the end.
        ItemMeta meta = stack.getItemMeta();

        meta.setDisplayName(displayName);
        meta.setLore(lore);
        meta.setItemModel(modelKey());

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The stored value is the exact constant name, which from() later compares with name();
        // this id, not the display name or lore, is what marks a stack as ours.
        pdc.set(ID_KEY, PersistentDataType.STRING, name());

        // Each modifier's key is the lowercased constant name, an underscore and the attribute's
        // key path, so keys are unique per item as long as an entry lists each attribute once,
        // which every entry here does. ADD_NUMBER adds the amount to the attribute's base value
        // while the item sits in the given slot group.
        for (ItemAttr attr : attributes) {
            meta.addAttributeModifier(attr.attribute(), new AttributeModifier(
                    new NamespacedKey(NAMESPACE, name().toLowerCase() + "_"
                            + attr.attribute().getKey().getKey()),
                    attr.amount(), AttributeModifier.Operation.ADD_NUMBER, attr.slot()));
        }

        // Both checks are needed: only the Hazmat entries carry a color, and the pattern binding
        // gives access to setColor.
        if (leatherColor != null && meta instanceof LeatherArmorMeta lam) {
            lam.setColor(leatherColor);
        }

        if (isLegendary()) {
            meta.setEnchantmentGlintOverride(true);  // the enchant shimmer, on purpose
        }

        // Armor pieces wear the equipment asset of their set, so the worn
        // texture comes from the set instead of the vanilla material.
        EquipmentSlot slot = armorSlot();
        // armorSlot decides whether this is worn gear; weapons and the injector return null and
        // skip the equippable setup.
        if (slot != null) {
            EquippableComponent equippable = meta.getEquippable();
            equippable.setSlot(slot);
            // For example, RIOT_CHESTPLATE gets zombieapocalypse:riot, so all four Riot pieces
            // share one worn texture.
            equippable.setModel(new NamespacedKey(NAMESPACE, equipmentAsset()));
            meta.setEquippable(equippable);
        }

        // Writes the modified copy back; without this the stack would remain a plain vanilla item.
        stack.setItemMeta(meta);
        return stack;
    }

    /** Asset id of the worn texture: the set prefix before the first underscore, e.g. "riot". */
    public String equipmentAsset() {
        // Takes everything before the first underscore, e.g. SCAVENGER_BOOTS gives "scavenger".
        // build() calls it only for armor materials, whose constants all begin HAZMAT_, RIOT_ or
        // SCAVENGER_.
        return name().substring(0, name().indexOf('_')).toLowerCase();
    }

    private EquipmentSlot armorSlot() {
        // The slot is read from the material's name suffix, e.g. CHAINMAIL_LEGGINGS maps to LEGS
        // and IRON_SWORD falls through to null.
        String m = material.name();
        if (m.endsWith("_HELMET")) return EquipmentSlot.HEAD;
        if (m.endsWith("_CHESTPLATE")) return EquipmentSlot.CHEST;
        if (m.endsWith("_LEGGINGS")) return EquipmentSlot.LEGS;
        if (m.endsWith("_BOOTS")) return EquipmentSlot.FEET;
        return null;
    }

    // ── Detection helpers used at runtime ────────────────────────────

    /** Returns the matching ApocalypseItems entry, or empty if the stack is not ours. */
    public static Optional<ApocalypseItems> from(ItemStack stack) {
        // Null stacks and stacks without meta, such as empty slots, count as not ours rather than
        // failing.
        if (stack == null || !stack.hasItemMeta()) return Optional.empty();
        String id = stack.getItemMeta().getPersistentDataContainer()
                .get(ID_KEY, PersistentDataType.STRING);
        // A missing id means the stack was not made by build(), for example a plain iron sword.
        if (id == null) return Optional.empty();
        // A linear scan over the constants; an id left by a renamed or removed constant gives an
        // empty result instead of the exception valueOf would throw.
        return Arrays.stream(values()).filter(i -> i.name().equals(id)).findFirst();
    }

    /** True when the player is head-to-toe in a full Hazmat set. */
    public static boolean isWearingFullHazmat(Player player) {
        // Delegates to the prefix check; HAZMAT is the set name, matched against "HAZMAT_".
        return isWearingFullSet(player, "HAZMAT");
    }

    /** True when the player wears all four pieces of the set with the given prefix. */
    public static boolean isWearingFullSet(Player player, String setPrefix) {
        EntityEquipment eq = player.getEquipment();
        // All four slots must hold a piece of the set, and && stops at the first miss. Only the
        // prefix is checked, not which piece sits in which slot.
        return inSet(eq.getHelmet(), setPrefix)
                && inSet(eq.getChestplate(), setPrefix)
                && inSet(eq.getLeggings(), setPrefix)
                && inSet(eq.getBoots(), setPrefix);
    }

    private static boolean inSet(ItemStack s, String prefix) {
        // Appending the underscore makes "RIOT" match RIOT_BOOTS but not a constant whose name
        // merely begins with RIOT without a following underscore.
        return from(s).filter(i -> i.name().startsWith(prefix + "_")).isPresent();
    }

    /** True when the player wears all four Scavenger pieces. */
    public static boolean isWearingFullScavenger(Player player) {
        EntityEquipment eq = player.getEquipment();
        // Stricter than isWearingFullSet: each slot must hold exactly its own Scavenger piece.
        return matches(eq.getHelmet(), SCAVENGER_HELMET)
                && matches(eq.getChestplate(), SCAVENGER_CHESTPLATE)
                && matches(eq.getLeggings(), SCAVENGER_LEGGINGS)
                && matches(eq.getBoots(), SCAVENGER_BOOTS);
    }

    public static boolean matches(ItemStack s, ApocalypseItems expected) {
        // Enum constants are singletons, so identity comparison is exact; a null or foreign stack
        // gives an empty Optional and so false.
        return from(s).filter(i -> i == expected).isPresent();
    }

    /**
     * Called during constant construction; it builds a fresh list from literals and reads no
     * static field, so it runs before the statics are initialised.
     */
    private static List<String> hazmatLore() {
        return List.of(
                "§8§oContainment issued these on day one.",
                "§8§oContainment lasted until day four.",
                "§aFull set: §7immune to infection."
        );
    }

    /**
     * Like hazmatLore, each call returns a new immutable list shared by no other constant.
     */
    private static List<String> riotLore() {
        return List.of(
                "§8§oThe Cordon was ordered to hold for six hours.",
                "§8§oThe men wearing this held for nine.",
                "§9Knockback resistance§7."
        );
    }
}
