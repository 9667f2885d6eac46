package sports;

/** The animation an entity is currently playing. */
public enum AnimationType {
    STILL,
    RUNNING,
    CHARGING,
    ATTACKING,
    CASTING
}
