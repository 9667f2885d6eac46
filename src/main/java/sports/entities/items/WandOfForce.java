/*
 * A deployable item that acts once. When its carrier uses it on a tile within range 8, the server
 * builds a WandOfForceAction with radius 8, broadcasts it and runs it locally. On every side the
 * item is then dropped, moved to the target and removed.
 */
package sports.entities.items;

import sports.Globals;
import sports.action.WandOfForceAction;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.Vector2i;

public class WandOfForce extends Item {
	int areaRadius = 8;
	
	public WandOfForce() {
		itemName = "Wand of Death";
		itemDescription = "Powerful magic destroys targets in the area." + " " + "Holds 1 charge.";
		itemDescriptionDeployable = itemDescription + " " + "LEFT CLICK to cast.";
		deployRange = 8;
		deployable = true;
		canDeployOnEnemies = true;
		canDeployInTouchDownArea = true;
		textureIndex = TextureSystem.get().getTextureIndexByName("item_wand_of_force.png");
	}
	
	public void deploy(Vector2i dest) {
		Unit unit = getCarrier();
		// With no carrier there is no unit to act for, so the deploy is ignored and the item
		// stays.
		if (unit == null) {
			return;
		}
		// Only the server creates the action. Clients just drop and remove their own copy of the
		// item.
		if (Globals.isServer()) {
			WandOfForceAction act = new WandOfForceAction(unit, dest, areaRadius);
			Globals.gameServer.sendAction(act);
			act.enact();
		}
		unit.dropItem(this);
		this.setPos(dest.x, dest.y);
		this.destroyEntity();
	}
}
