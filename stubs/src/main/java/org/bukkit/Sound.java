// Stand-in for the Paper server's API, not the real one.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_PLING }
