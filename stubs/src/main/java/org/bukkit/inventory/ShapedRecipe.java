// Stand-in for the Paper server API: a crafting recipe of 1 to 3 rows of symbols, and what each symbol is.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows;
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    /** 1 to 3 rows, all of one length from 1 to 3; a symbol keeps its ingredient if still used. */
    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        }
        Map<Character, ItemStack> kept = new HashMap<>();
        for (String row : shape) {
            if (row.length() < 1 || row.length() > 3 || row.length() != shape[0].length()) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2 or 3 characters, all the same length");
            }
            for (char symbol : row.toCharArray()) kept.put(symbol, ingredients.get(symbol));
        }
        rows = shape.clone();
        ingredients.clear();
        ingredients.putAll(kept);
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        if (!ingredients.containsKey(symbol)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
        }
        ingredients.put(symbol, new ItemStack(material));
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    /** Every symbol of the shape; null for those without an ingredient. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> copy = new HashMap<>();
        ingredients.forEach((symbol, item) -> copy.put(symbol, item == null ? null : item.clone()));
        return copy;
    }
}
