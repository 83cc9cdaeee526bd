/*
 * Stand-in for the Bukkit API's Sound: only the sounds that the bundled yml files name.
 */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP
}
