package sports;

/**
 * The sides of a match. Turns alternate between KNIGHTS and UNDEAD; NEUTRAL belongs to neither.
 */
public enum TeamType {
    KNIGHTS(0),
    UNDEAD(1),
    NEUTRAL(2);

    /** Length of the per-team arrays indexed by id. */
    public static final int size = values().length;

    /** Index into per-team arrays such as Block.unitsViewingThisTile and World.startPosition. */
    public final int id;

    TeamType(int id) {
        this.id = id;
    }

    /** KNIGHTS and UNDEAD oppose each other; NEUTRAL stays NEUTRAL. */
    public TeamType enemyTeam() {
        if (this == KNIGHTS) {
            return UNDEAD;
        }
        if (this == UNDEAD) {
            return KNIGHTS;
        }
        return NEUTRAL;
    }
}
