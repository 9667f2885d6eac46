package sports.util;

/** Describes how to send updates about a particular Entity */
public enum EntitySendScheme {
    NEVER_SEND,     // Never send this entity when sending an update
    INITIAL_ONLY,   // Send only the first time
    EACH_TURN,      // Send when unit is updated at the end of a turn
    PER_FRAME_UPDATES // Send visual updates at a message rate independent of turn messages
}
