/*
 * Never-rendered decoration whose square blocks all movement.
 */
package sports.entities;

import sports.util.CollisionType;

public class DummyDeco extends Entity {
	public DummyDeco() {
		collision = CollisionType.ALL;
		renderAsSprite = false;
	}

}
