package sports;

import sports.random.Random;

/** Penalties a referee can give: KNOCKDOWN knocks the target down, WARNING is only a whistle. */
public enum PenaltyType {
    KNOCKDOWN,
    WARNING;

    /** Uses the per-thread game random, so call it on the server. */
    public static PenaltyType random() {
        return values()[Random.rand(values().length)];
    }
}
