/*
 * Opening a chest applies one effect picked at random from a weighted static table, then removes
 * the chest. The opener and chest travel as entity ids, and begin turns them back into entities.
 * enact draws the effect and applies it only on the server, using the owning player's connection
 * id, but it destroys the chest on every side.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;

import java.util.List;

import sports.Globals;
import sports.action.openChestEffects.CloneUnit;
import sports.action.openChestEffects.Effect;
import sports.action.openChestEffects.GiveLoot;
import sports.action.openChestEffects.OpenPortal;
import sports.action.openChestEffects.SpawnLitBomb;
import sports.action.openChestEffects.SpawnMonster;
import sports.entities.Chest;
import sports.entities.Unit;
import sports.entities.items.Bomb;
import sports.entities.items.BootsOfSpeed;
import sports.entities.items.CrystalBall;
import sports.entities.items.CursedBlade;
import sports.entities.items.DungeonMap;
import sports.entities.items.EarthTotem;
import sports.entities.items.LifeCharm;
import sports.entities.items.ShieldOfStone;
import sports.entities.items.SpikedGauntlet;
import sports.entities.items.StaffOfWood;
import sports.entities.items.Sword;
import sports.entities.items.WandOfFire;
import sports.entities.items.WandOfForce;
import sports.entities.items.WarpCrystal;
import sports.random.Random;
import sports.world.EntitySystem;

public class OpenChestAction extends AbstractAction {

	/**
	 * Serialized ids. The entity references below carry no tag, so begin looks them up again from
	 * these ids.
	 */
	@TaggedFieldSerializer.Tag(0)
	private int openerId;
	
	@TaggedFieldSerializer.Tag(1)
	private int chestId;
	
	private Unit opener;
	private Chest chest;
	
	private static List<Effect> effectTable = Lists.newArrayList(
		new GiveLoot(BootsOfSpeed.class, 1), new GiveLoot(LifeCharm.class, 1), 
		new GiveLoot(ShieldOfStone.class, 1),
		new GiveLoot(StaffOfWood.class, 1),  new GiveLoot(Bomb.class, 1.4f), 
		new GiveLoot(SpikedGauntlet.class, 1), new GiveLoot(CrystalBall.class, 0.5f), 
		new GiveLoot(WarpCrystal.class, 1), new GiveLoot(DungeonMap.class, 0.5f),
		new GiveLoot(WandOfFire.class, 1), new GiveLoot(WandOfForce.class, 0.7f),
		new GiveLoot(Sword.class, 1), new GiveLoot(CursedBlade.class, 0.5f),
		new GiveLoot(EarthTotem.class, 1), new CloneUnit(0.8f),
		new SpawnMonster(0.8f), new OpenPortal(0.8f),
		new SpawnLitBomb(0.5f));

	/**
	 * Summed once when the class loads, so any entries added to effectTable later would not be
	 * counted.
	 */
	private static final float totalWeight;
	static {
		float weight = 0;
		for (Effect effect : effectTable) {
			weight += effect.getWeight();
		}
		
		totalWeight = weight;
	}
	
	/**
	 * No-arg constructor that Kryo can instantiate before it fills in the tagged fields.
	 */
	@SuppressWarnings("unused")
	private OpenChestAction() {
	}
	
	public OpenChestAction(Unit opener, Chest chest) {
		this.opener = opener;
		this.chest = chest;
		this.openerId = opener.entityID;
		this.chestId = chest.entityID;
		
		
	}

	@Override
	public boolean begin() {
		opener = EntitySystem.getInstance().get(openerId, Unit.class);
		chest = EntitySystem.getInstance().get(chestId, Chest.class);
		return false;
	}

	@Override
	public boolean update(int delta) {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void enact() {
		if(Globals.isServer()) {
			// The loop subtracts each weight in table order until the remainder reaches zero or
			// below. For example, with weights 1, 1, 1 and a roll of 1.5, the first entry leaves
			// 0.5 and the second leaves -0.5, so the second entry is chosen.
			float chosenWeight = Random.randf() * totalWeight;
			Effect chosenEffect = null;
			for(Effect effect : effectTable) {
				chosenWeight -= effect.getWeight();
				if(chosenWeight <= 0) {
					chosenEffect = effect;
					break;
				}
			}
			// Reached only if the loop ends with the remainder still above zero. A life charm is
			// then given instead.
			if(chosenEffect == null) {
				Globals.error("OpenChestAction ended up with null effect!");
				chosenEffect = new GiveLoot(LifeCharm.class, 1);
			}
			chosenEffect.applyEffect(opener, chest, getOwningPlayerConnectionId());
		}
		
		// Runs on every side, unlike the effect above, which only the server applies.
		chest.destroyEntity();
	}

}
