/*
 * Three turn stages: not yet started, in progress, and finished.
 */
package sports.ai;

public enum TakingTurnState {
	NOT_TAKEN_TURN, TAKING_TURN, FINISHED_TAKING_TURN
}
