/*
 * Pickable entity carrying movement, block, tackle, dodge and deploy stats, most of them tagged
 * for network sync. Picking the item up attaches it to its carrier, and dropping it detaches it
 * and places it on the carrier's tile. Deployable items enter the client's deploy mode when
 * clicked. validDeploySquare checks a target square, while deploy, preActivate and activate are
 * empty hooks for subclasses.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

//An object that can be picked up by a unit, and does something cool
public class Item extends Entity {
	public String itemName;
	public String itemDescription;
	@Tag(22) public int moveDistanceBonus;
	@Tag(23) public boolean diagonalTackle;
	@Tag(24) public int blockBonus;
	@Tag(25) public int deployRange;
	@Tag(26) public int tackleBonus;
	@Tag(27) public boolean deployable;
	@Tag(28) public boolean canPickup=true;
	@Tag(29) public int dodgeBonus;
	@Tag(30) public boolean canDeployOnEnemies = false;
	/**
	 * Decides whether the item stays visible while attached to its carrier.
	 */
	protected boolean renderWhileHeld = false;
	public String itemDescriptionDeployable;
	private boolean droppable = true;
	public boolean canDeployInTouchDownArea = true;

	
	//toggles deploy mode for this item if its carrier can be ordered
	public void onItemClicked() {
		if (deployable) {
			Unit carrier = getCarrier();
			if (carrier == null || carrier.alreadyActed) return;
			
			boolean canGiveOrders = carrier.canClientOrderThisUnit();
			if (!canGiveOrders) return;
			
			// Clicking the item that is already deploying cancels deploy mode. Otherwise this item
			// becomes the one being deployed.
			if (Globals.gameClient.input.getDeployingItem() == this) {
				Globals.gameClient.input.setDeployingItem(null);
			} else {
				Globals.gameClient.input.setDeployingItem(this);
			}
		}		
	}

	public void onPickedUp(Unit u) {
		// Attaching makes the entity's rendering follow the carrier's tile.
		attachToEntityID = u.entityID;
		this.renderAsSprite = this.renderWhileHeld;
	}
	
	public void onDropped(Unit u) {
		this.attachToEntityID = 0;
		this.renderAsSprite = true;
		// The item's own position was not updated while it was carried, so it takes the carrier's
		// tile.
		this.setPos(u.getX(), u.getY());
	}
	
	/**
	 * The checks run in this order: touchdown-area rule, Manhattan range, blocked square unless
	 * deploying on enemies is allowed, and line of sight. For example, a deployer at (2,2)
	 * targeting (4,3) is 3 away and needs a deployRange of at least 3.
	 */
	public boolean validDeploySquare(Unit deployer, Vector2i dest) {
		BlockType b = World.getInstance().getBlockType(dest);
		if (!canDeployInTouchDownArea && (b == BlockType.UNDEAD_TOUCHDOWN_AREA || b == BlockType.KNIGHT_TOUCHDOWN_AREA)) {
			return false;
		}
		
		int dist = dest.manhattanDistance(deployer.getPosition());
		if (dist > deployRange) return false;
		
		if (!canDeployOnEnemies) {
			if (World.getInstance().isBlocked(dest.x, dest.y)) {
				return false;
			}
		}
		
		if (!World.getInstance().hasLineOfSight(deployer.getPosition(), dest)) {
			return false;
		}
		
		return true;
	}
	
	public void deploy(Vector2i dest) {
		
	}
	
	public void preActivate() {
		
	}
	
	public void activate() {
		
	}
	
	public Unit getCarrier() {
		// Looks up the entity in attachToEntityID as a Unit.
		return EntitySystem.getInstance().get(attachToEntityID, Unit.class);
	}

	public boolean isDroppable() {
		return droppable;
	}

	public void setDroppable(boolean droppable) {
		this.droppable = droppable;
	}
}
