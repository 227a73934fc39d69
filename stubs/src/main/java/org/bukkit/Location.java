// Stand-in for the Paper server's API, not the real one.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    public double distance(Location other) {
        if (!world.equals(other.world)) throw new IllegalArgumentException("Cannot measure between two worlds");
        return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
    }
}
