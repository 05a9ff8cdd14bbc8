// Stand-in for the Paper server API: an entity's attribute, a base value plus its modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.List;

public class AttributeInstance {

    private double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    /** Base plus every modifier (all are ADD_NUMBER). */
    public double getValue() {
        return baseValue + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum();
    }
}
