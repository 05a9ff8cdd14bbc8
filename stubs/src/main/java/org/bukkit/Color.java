// Stand-in for the Paper server API: an RGB colour.
package org.bukkit;

public record Color(int asRGB) {

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red << 16 | green << 8 | blue);
    }
}
