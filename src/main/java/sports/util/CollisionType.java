/*
 * Defines three collision settings, in the order NONE, OPPOSING_TEAM, ALL.
 */
package sports.util;

public enum CollisionType {
    NONE,
    OPPOSING_TEAM,
    ALL
}
