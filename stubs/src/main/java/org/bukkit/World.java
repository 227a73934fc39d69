// Stand-in for the Paper server's API, not the real one.
package org.bukkit;

/** Worlds with the same name are the same world. */
public record World(String name) {}
