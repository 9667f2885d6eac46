package sports;

/** The theme of a generated room, which decides its decoration and contents. */
public enum RoomType {
    DUNGEON,
    FIELD,
    GRASS,
    LIBRARY,
    PILLAR_ROOM,
    BARREL_ROOM,
    FEASTING_ROOM,
    TREASURE_ROOM,
    KNIGHT_GOAL
}
