/*
 * Plays an item pickup. The item is drawn as a sprite that rises for ANIM_TIME, hangs for
 * HOLD_TIME, then drops back to the ground, and enact gives it to the unit.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.entities.Item;
import sports.entities.Unit;
import sports.world.EntitySystem;

public class PickupItemAction extends AbstractAction {

	@TaggedFieldSerializer.Tag(0)
	private int unitId;
	
	@TaggedFieldSerializer.Tag(1)
	private int itemId;
	
	private Unit unit;
	private Item item;
	
	private int totalTime;
	private static final int ANIM_TIME = 600;
	private static final int HOLD_TIME = 600;
	private static final float RAISE_HEIGHT = 1f;
	
	@SuppressWarnings("unused")
	private PickupItemAction() {
	}
	
	public PickupItemAction(Unit unit, Item item) {
		this.unit = unit;
		this.item = item;
		this.unitId = unit.entityID;
		this.itemId = item.entityID;
	}

	@Override
	public boolean begin() {
		unit = EntitySystem.getInstance().get(unitId, Unit.class);
		item = EntitySystem.getInstance().get(itemId, Item.class);
		
		Globals.gameClient.audio.playFindItemGoodJingle();
		
		item.renderAsSprite = true;
		// The render priority stays raised during the animation, and update sets it back to 0 when
		// done.
		item.setRenderPriority(0.4f);
		
		return false;
	}

	@Override
	public boolean update(int delta) {
		totalTime += delta;
		
		// Completes after 1200 ms in total, restoring the offset and the render priority.
		if(totalTime > (ANIM_TIME + HOLD_TIME)) {
			item.offsetZ = 0;
			item.setRenderPriority(0);
			return true;
		}
		else {
			if(totalTime < ANIM_TIME) {
				// Linear rise; at 300 ms the item is at 1 * 300/600 = 0.5.
				item.offsetZ = RAISE_HEIGHT * totalTime / (float)ANIM_TIME;
			}
			else {
				item.offsetZ = RAISE_HEIGHT;
			}
		}
		
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void enact() {
		item.renderAsSprite = true;
		unit.pickupItem(item);
	}

}
