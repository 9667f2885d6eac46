/*
 * Covers deploying and dropping items and the chest effects, on a board opened with size 14 before
 * each test. Deploys go through ItemDeployRequestAction and Board.process. Chest effects are
 * applied by calling applyEffect directly. Effects that wait for a turn end are driven by calling
 * createPreTurnActions on the shared GameInfo. The earth totem's quake is visible as soon as that
 * call returns. The bomb's explosion instead sits in the game server listener's actionQueue until
 * the test removes it and processes it.
 */
package sports.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.google.common.collect.Lists;

import sports.AnimationType;
import sports.Board;
import sports.Globals;
import sports.action.openChestEffects.CloneUnit;
import sports.action.openChestEffects.GiveLoot;
import sports.action.openChestEffects.OpenPortal;
import sports.action.openChestEffects.SpawnLitBomb;
import sports.action.openChestEffects.SpawnMonster;
import sports.client.TextureSystem;
import sports.entities.Chest;
import sports.entities.GameInfo;
import sports.entities.Item;
import sports.entities.Portal;
import sports.entities.Unit;
import sports.entities.items.Bomb;
import sports.entities.items.Brawlserker;
import sports.entities.items.EarthTotem;
import sports.entities.items.LifeCharm;
import sports.entities.items.Sword;
import sports.entities.items.WandOfFire;
import sports.entities.items.WandOfForce;
import sports.entities.units.GolemGrass;
import sports.entities.units.GolemMud;
import sports.entities.units.GolemStone;
import sports.entities.units.Knight;
import sports.entities.units.KnightHeavy;
import sports.entities.units.Skeleton;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

/** J19-J20 (deploy and drop items) and A11 (chest effects), as the server resolves them. */
public class ItemRulesTest
{
	@Before
	public void board() throws IOException
	{
		// Fourteen a side, because these tests use coordinates up to 13, such as the unit at (13,
		// 9).
		Board.open(14);
	}

	@AfterClass
	public static void close()
	{
		Board.close();
	}

	private static void deploy(Unit unit, Item item, int x, int y)
	{
		// Items are named by entity id, together with the target tile.
		Board.process(new ItemDeployRequestAction(unit.entityID, item.entityID, new Vector2i(x, y)));
	}

	@Test
	public void deploySquaresKeepToRangeLineOfSightFreeTilesAndTouchdownRules()
	{
		Knight knight = Board.add(new Knight(), 5, 5);
		Board.add(new Skeleton(), 4, 5);
		Board.set(BlockType.DUNGEON_WALL, 6, 5);
		Board.set(BlockType.KNIGHT_TOUCHDOWN_AREA, 5, 8);

		Bomb bomb = Board.give(knight, new Bomb());
		// From (5, 5) the bomb reaches the free tile (5, 6) but not (5, 7), two tiles off. It also
		// cannot go on (4, 5), where a skeleton stands.
		assertTrue(bomb.validDeploySquare(knight, new Vector2i(5, 6)));
		assertFalse(bomb.validDeploySquare(knight, new Vector2i(5, 7)));
		assertFalse(bomb.validDeploySquare(knight, new Vector2i(4, 5)));

		WandOfFire fire = Board.give(knight, new WandOfFire());
		// (1, 1) is accepted and (0, 1), one tile further from (5, 5), is not. (9, 5) lies behind
		// the wall at (6, 5), and (5, 8) is a touchdown tile.
		assertTrue(fire.validDeploySquare(knight, new Vector2i(1, 1)));
		assertFalse(fire.validDeploySquare(knight, new Vector2i(0, 1)));
		assertFalse(fire.validDeploySquare(knight, new Vector2i(9, 5)));
		assertFalse(fire.validDeploySquare(knight, new Vector2i(5, 8)));

		WandOfForce death = Board.give(knight, new WandOfForce());
		// Unlike the other two items, this wand accepts both the occupied (4, 5) and the touchdown
		// tile (5, 8).
		assertTrue(death.validDeploySquare(knight, new Vector2i(4, 5)));
		assertTrue(death.validDeploySquare(knight, new Vector2i(5, 8)));
	}

	@Test
	public void aBombGoesOffAtTheThirdTurnEndKillingAllButCharmBearersWithinThree()
	{
		Knight bomber = Board.add(new Knight(), 5, 5);
		LifeCharm charm = Board.give(bomber, new LifeCharm());
		Bomb bomb = Board.give(bomber, new Bomb());
		Skeleton near = Board.add(new Skeleton(), 5, 9);
		Skeleton far = Board.add(new Skeleton(), 9, 6);
		// Two tiles off in a straight line: thrown one tile on.
		Knight aside = Board.add(new Knight(), 7, 6);
		Board.give(aside, new LifeCharm());
		Board.set(BlockType.DUNGEON_WALL, 3, 6);
		deploy(bomber, bomb, 5, 6);
		assertTrue(bomber.alreadyActed);
		// Once deployed, the bomb is detached (attach id 0), lies on its tile and cannot be picked
		// up.
		assertEquals(0, bomb.attachToEntityID);
		assertEquals(new Vector2i(5, 6), bomb.getPosition());
		assertFalse(bomb.canPickup);

		GameInfo.getInstance().createPreTurnActions();
		GameInfo.getInstance().createPreTurnActions();
		// After two turn ends the queue is still empty, and the third one queues the explosion.
		assertTrue(Globals.gameServer.listener.actionQueue.isEmpty());
		GameInfo.getInstance().createPreTurnActions();
		Board.process(Globals.gameServer.listener.actionQueue.remove());
		assertTrue(bomb.isMarkedForDestroy());
		// The bomb sits at (5, 6). near at (5, 9) is 3 tiles off and dies, while far at (9, 6) is
		// 4 tiles off and lives. The bomber is 1 tile off and survives by spending its charm.
		assertTrue(near.isMarkedForDestroy());
		assertFalse(far.isMarkedForDestroy());
		assertFalse(bomber.isMarkedForDestroy());
		assertTrue(charm.isMarkedForDestroy());
		// aside goes from (7, 6) to (8, 6). The wall at (3, 6), 2 tiles off, becomes walkable.
		assertEquals(new Vector2i(8, 6), aside.getPosition());
		assertTrue(World.getInstance().getBlockType(3, 6).walkable);
	}

	@Test
	public void theWandOfFireBurnsTheTargetAndMayLightTilesWithinTwo()
	{
		Knight caster = Board.add(new Knight(), 2, 2);
		WandOfFire wand = Board.give(caster, new WandOfFire());
		Vector2i target = new Vector2i(2, 8);
		deploy(caster, wand, target.x, target.y);
		assertTrue(caster.alreadyActed);
		assertTrue(wand.isMarkedForDestroy());
		assertEquals(BlockType.COBBLE_BURNING, World.getInstance().getBlockType(target));
		// Every burning tile on the 14 by 14 board must be within Manhattan distance 2 of the
		// target.
		for (int x = 0; x < 14; x++)
			for (int y = 0; y < 14; y++)
				if (World.getInstance().getBlockType(x, y) == BlockType.COBBLE_BURNING)
					assertTrue(target.manhattanDistance(new Vector2i(x, y)) <= 2);
	}

	@Test
	public void theWandOfDeathStrikesTheFiveEnemiesNearestTheTarget()
	{
		Knight caster = Board.add(new Knight(), 1, 5);
		WandOfForce wand = Board.give(caster, new WandOfForce());
		Knight mate = Board.add(new Knight(), 4, 5);
		Skeleton charmed = Board.add(new Skeleton(), 6, 5);
		LifeCharm charm = Board.give(charmed, new LifeCharm());
		List<Skeleton> struck = Lists.newArrayList(Board.add(new Skeleton(), 6, 4), Board.add(new Skeleton(), 6, 6),
				Board.add(new Skeleton(), 5, 5), Board.add(new Skeleton(), 7, 5));
		Skeleton sixth = Board.add(new Skeleton(), 8, 5);
		deploy(caster, wand, 6, 5);
		assertTrue(wand.isMarkedForDestroy());
		assertTrue(charm.isMarkedForDestroy());
		assertFalse(charmed.isMarkedForDestroy());
		for (Skeleton s : struck)
			assertTrue(s.isMarkedForDestroy());
		assertFalse(sixth.isMarkedForDestroy());
		assertFalse(mate.isMarkedForDestroy());
	}

	@Test
	public void aCharmBearerStruckByTheWandOfDeathIsThrownOneTileFromTheCaster()
	{
		Knight caster = Board.add(new Knight(), 1, 5);
		WandOfForce wand = Board.give(caster, new WandOfForce());
		Skeleton charmed = Board.add(new Skeleton(), 4, 5);
		Board.give(charmed, new LifeCharm());
		deploy(caster, wand, 4, 5);
		// The caster is at (1, 5), so the charmed skeleton is thrown east from (4, 5) to (5, 5).
		assertEquals(new Vector2i(5, 5), charmed.getPosition());
	}

	@Test
	public void theEarthTotemQuakesAtTheNextTurnEndFellingUnitsByTheirBlock()
	{
		Knight placer = Board.add(new Knight(), 5, 5);
		// Block 6 keeps the placer standing, while the block-0 skeleton 3 tiles from the totem
		// falls. The skeleton 11 tiles off is untouched.
		placer.setBlock(6);
		EarthTotem totem = Board.give(placer, new EarthTotem());
		Skeleton weak = Board.add(new Skeleton(), 5, 9);
		weak.setBlock(0);
		Skeleton outOfReach = Board.add(new Skeleton(), 13, 9);
		outOfReach.setBlock(0);
		deploy(placer, totem, 5, 6);
		assertEquals(new Vector2i(5, 6), totem.getPosition());

		// One turn end is enough both to set off the quake and to remove the totem.
		GameInfo.getInstance().createPreTurnActions();
		assertTrue(weak.isKnockedDown());
		assertFalse(placer.isKnockedDown());
		assertFalse(outOfReach.isKnockedDown());
		assertTrue(totem.isMarkedForDestroy());
	}

	@Test
	public void aDroppedItemLiesOnTheCarriersTileButTheBrawlserkerCannotBeDropped()
	{
		KnightHeavy heavy = Board.add(new KnightHeavy(), 3, 3);
		Sword sword = Board.give(heavy, new Sword());
		Board.process(new DropItemAction(heavy.entityID, sword.entityID));
		assertEquals(0, sword.attachToEntityID);
		assertEquals(new Vector2i(3, 3), sword.getPosition());
		assertNull(heavy.findItem(Sword.class));
		// A KnightHeavy already carries a Brawlserker, so findItem can return it without one being
		// given here.
		assertFalse(new DropItemAction(heavy.entityID, heavy.findItem(Brawlserker.class).entityID).isValid());
	}

	@Test
	public void chestEffectsGiveLootCloneTheOpenerRaiseAGolemLightABombOrOpenPortals()
	{
		Knight opener = Board.add(new Knight(), 3, 3);
		// The chest shares the opener's tile, so "near the chest" also means near the opener.
		Chest chest = Board.add(new Chest(), 3, 3);
		new GiveLoot(Sword.class, 1).applyEffect(opener, chest, 0);
		assertNotNull(opener.findItem(Sword.class));

		new CloneUnit(1).applyEffect(opener, chest, 0);
		// The clone makes two Knights.
		assertEquals(2, Lists.newArrayList(EntitySystem.getInstance().getEntitiesOfType(Knight.class)).size());

		new SpawnMonster(1).applyEffect(opener, chest, 0);
		// On the default floor the spawned golem is a GolemStone. The next test gets GolemGrass
		// and GolemMud by changing the floor.
		GolemStone golem = EntitySystem.getInstance().getEntitiesOfType(GolemStone.class).iterator().next();
		assertTrue(near(golem.getPosition(), chest.getPosition()));

		new SpawnLitBomb(1).applyEffect(opener, chest, 0);
		Bomb bomb = EntitySystem.getInstance().getEntitiesOfType(Bomb.class).iterator().next();
		assertTrue(near(bomb.getPosition(), chest.getPosition()));
		// The spawned bomb is already lit, set to go off in 3 turns.
		assertEquals(3, bomb.detonateInTurns);

		new OpenPortal(1).applyEffect(opener, chest, 0);
		List<Portal> portals = Lists.newArrayList(EntitySystem.getInstance().getEntitiesOfType(Portal.class));
		assertEquals(2, portals.size());
		// Picks whichever of the two portals is not on the chest's tile.
		Portal far = portals.get(portals.get(0).getPosition().equals(chest.getPosition()) ? 1 : 0);
		assertTrue("far portal in the other room", far.getX() >= 7);
		int distance = opener.getPosition().manhattanDistance(far.getPosition());
		// The opener ends up 1 to 3 tiles from the far portal.
		assertTrue(distance >= 1 && distance <= 3);
	}

	@Test
	public void aChestGolemOnGrassOrMudWearsItsOwnSpriteStandingAndRunning()
	{
		Knight opener = Board.add(new Knight(), 3, 3);
		for (int x = 2; x <= 4; x++)
			for (int y = 2; y <= 4; y++)
			{
				Board.set(BlockType.DUNGEON_GRASS, x, y);
				// Grass covers the 3 by 3 square around (3, 3), and mud covers the one around (10,
				// 10). Each chest below stands at one of those centres.
				Board.set(BlockType.DUNGEON_MUD, x + 7, y + 7);
			}
		new SpawnMonster(1).applyEffect(opener, Board.add(new Chest(), 3, 3), 0);
		new SpawnMonster(1).applyEffect(opener, Board.add(new Chest(), 10, 10), 0);
		Unit[] golems = { EntitySystem.getInstance().getEntitiesOfType(GolemGrass.class).iterator().next(),
				EntitySystem.getInstance().getEntitiesOfType(GolemMud.class).iterator().next() };
		String[] sprites = { "unit_golem_grass.png", "unit_golem_mud.png" };
		for (int i = 0; i < 2; i++)
		{
			int sprite = TextureSystem.get().getTextureIndexByName(sprites[i]);
			// clientUpdate is what sets textureIndex. It is called again after the switch to
			// RUNNING, to show that the running animation keeps the same sprite.
			golems[i].clientUpdate(100);
			assertEquals(sprite, golems[i].textureIndex);
			golems[i].setAnimation(AnimationType.RUNNING);
			golems[i].clientUpdate(100);
			assertEquals(sprite, golems[i].textureIndex);
		}
	}

	/** Within the 3 x 3 square around the centre. */
	private static boolean near(Vector2i pos, Vector2i centre)
	{
		// Chebyshev distance 1, which counts the centre tile itself as near.
		return Math.abs(pos.x - centre.x) <= 1 && Math.abs(pos.y - centre.y) <= 1;
	}
}
