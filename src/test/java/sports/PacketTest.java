/*
 * Checks that objects sent between server and client survive Kryo serialisation set up the way
 * KryoNet sets it up. Class setup generates a world, then adds a GameInfo and one logged-in Player
 * to the shared EntitySystem and World singletons. After that it builds one registered Kryo, and
 * every test writes through it. roundTrip writes an object, reads it back and requires the copy to
 * have the same class and to serialise to the same bytes. For objects the client reads, it also
 * holds the byte count to the client's buffer. The tests cover registration order, the world and
 * its chunks, the entities that are sent, and packets and actions that hold maps and lists.
 */
package sports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.KryoSerialization;

import sports.action.Action;
import sports.action.ChargeAction;
import sports.action.MoveAction;
import sports.action.MoveRequestAction;
import sports.action.StartTurnAction;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.Unit;
import sports.entities.units.Knight;
import sports.entities.units.Skeleton;
import sports.math.Vector2i;
import sports.server.NormalDifficulty;
import sports.util.EntitySendScheme;
import sports.world.Block;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;
import sports.world.WorldChunkPacket;

/**
 * What crosses the wire survives a write and a read with the Kryo set up as KryoNet does it, and
 * fits the client's read buffer.
 */
public class PacketTest {
	/** A default KryoNet Client cannot read an object larger than this. */
	private static final int CLIENT_OBJECT_BUFFER = 2048;

	/**
	 * Shared by every test and helper. It is assigned only at the end of class setup, so write and
	 * roundTrip depend on that setup having run.
	 */
	private static Kryo kryo;

	@BeforeClass
	public static void generateWorldOnServerThread() {
		// Records this thread as the server thread before world generation and entity creation,
		// which both run on it.
		Globals.serverThreadID = Thread.currentThread().getId();
		// generateWorld reports failure by returning false. Both singletons are then reset and
		// generation starts again. The loop has no retry limit.
		while (!new NormalDifficulty().generateWorld()) {
			EntitySystem.getInstance().reset();
			World.getInstance().reset();
		}
		// What GameServer and a login add; the player's connection must stay behind.
		EntitySystem.getInstance().add(new GameInfo());
		// The anonymous Connection is set before initPlayer, and initPlayer is given connection id
		// 1.
		Player player = new Player();
		player.connection = new Connection() {};
		player.playerName = "p";
		player.initPlayer(1);
		// Built last, so the registrations are made once the world and entities exist.
		kryo = registeredKryo();
	}

	private static Kryo registeredKryo() {
		// KryoSerialization supplies a Kryo carrying KryoNet's own registrations, and
		// registerPackets adds the game's classes after them. Each call builds a new instance,
		// which lets the registration test compare two separately built sets.
		Kryo k = new KryoSerialization().getKryo();
		Packet.registerPackets(k);
		return k;
	}

	private static byte[] write(Object o) {
		// Kryo's -1 maximum lets the buffer grow past 4096 without limit. Writing therefore never
		// fails on size, and the size check is left to roundTrip. toBytes returns only the bytes
		// written.
		Output out = new Output(4096, -1);
		kryo.writeClassAndObject(out, o);
		return out.toBytes();
	}

	/** Reads o back and checks that writing the copy again gives the same bytes. */
	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T o, boolean toClient) {
		byte[] bytes = write(o);
		// The 2048 limit applies only to objects the client reads. An object of exactly 2048 bytes
		// passes.
		if (toClient)
			assertTrue(o + " takes " + bytes.length + " bytes", bytes.length <= CLIENT_OBJECT_BUFFER);
		Object copy = kryo.readClassAndObject(new Input(bytes));
		assertEquals(o.getClass(), copy.getClass());
		// Writing the copy again must give identical bytes, so every field the serialiser writes
		// must have read back to the same value. Fields it skips are not compared here.
		assertArrayEquals(o.getClass().getName(), bytes, write(copy));
		return (T) copy;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, not its superclasses. A field
		// declared in a parent class throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void bothSidesRegisterTheSameClassesUnderTheSameIdsInNameOrder() {
		Kryo other = registeredKryo();
		// Both instances must end on the same next id. After that, each id is compared with the
		// class registered under it.
		assertEquals(kryo.getNextRegistrationId(), other.getNextRegistrationId());
		// Object belongs to neither group, so the class under id 0 is never checked for order.
		Class<?> previous = Object.class;
		for (int id = 0; id < kryo.getNextRegistrationId(); id++) {
			Class<?> type = kryo.getRegistration(id).getType();
			assertEquals(type, other.getRegistration(id).getType());
			// The subtype scan has no fixed order; another process agrees only if each group is sorted.
			for (Class<?> group : Arrays.asList(Entity.class, Action.class)) {
				// Only neighbouring ids that fall in the same group are compared. For example, an
				// Entity class, then an Action class, then another Entity class puts the two
				// Entity classes in no compared pair.
				if (group.isAssignableFrom(type) && group.isAssignableFrom(previous))
					assertTrue(previous + " before " + type, previous.getName().compareTo(type.getName()) < 0);
			}
			previous = type;
		}
	}

	@Test
	public void generatedWorldAndItsChunksSurviveWithoutTheRoomLinks() {
		World world = World.getInstance();
		// The whole world must fit in one client read.
		World copy = roundTrip(world, true);
		assertEquals(world.size, copy.size);
		assertArrayEquals(world.startPosition, copy.startPosition);
		assertEquals(world.rooms.size(), copy.rooms.size());
		// Every room in the copy must hold four null neighbour slots. The originals' rooms are not
		// checked.
		for (Room room : copy.rooms)
			assertEquals(Arrays.asList(null, null, null, null), room.neighbours);

		// Built as ServerListener.sendWorld builds them.
		int chunkSize = 5;
		for (int x = 0; x < world.size.x; x += chunkSize) {
			for (int y = 0; y < world.size.y; y += chunkSize) {
				WorldChunkPacket chunk = new WorldChunkPacket();
				chunk.pos = new Point(x, y);
				// Edge chunks are trimmed to what is left. With a width of 12, chunks start at x
				// 0, 5 and 10, and the last one is min(5, 12 - 10) = 2 wide.
				chunk.size = new Vector2i(Math.min(chunkSize, world.size.x - x), Math.min(chunkSize, world.size.y - y));
				chunk.blocks = new Block[chunk.size.x][chunk.size.y];
				for (int cx = 0; cx < chunk.size.x; ++cx)
					for (int cy = 0; cy < chunk.size.y; ++cy)
						chunk.blocks[cx][cy] = world.getBlock(x + cx, y + cy);
				// Each chunk must fit the client buffer on its own, and only each block's
				// blockType is compared.
				WorldChunkPacket read = roundTrip(chunk, true);
				assertEquals(chunk.pos, read.pos);
				for (int cx = 0; cx < chunk.size.x; ++cx)
					for (int cy = 0; cy < chunk.size.y; ++cy)
						assertEquals(chunk.blocks[cx][cy].blockType, read.blocks[cx][cy].blockType);
			}
		}
	}

	@Test
	public void everySentEntityKeepsIdPositionAndTeam() {
		List<Entity> entities = new ArrayList<Entity>();
		for (Entity e : EntitySystem.getInstance())
			if (e.entitySendScheme != EntitySendScheme.NEVER_SEND)
				entities.add(e);
		// Requiring more than 20 sendable entities keeps the loop below from passing with little
		// or nothing in it.
		assertTrue(entities.size() > 20);
		for (Entity e : entities) {
			Entity copy = roundTrip(e, true);
			assertEquals(e.entityID, copy.entityID);
			assertEquals(e.getPosition(), copy.getPosition());
			assertEquals(e.getTeamType(), copy.getTeamType());
			if (e instanceof Unit)
				assertEquals(((Unit) e).inventory, ((Unit) copy).inventory);
		}
	}

	@Test
	public void packetsAndActionsWithMapsAndListsSurvive() throws Exception {
		Packet.Packet2ChatMessage chat = new Packet.Packet2ChatMessage();
		chat.playerName = "p";
		chat.seperator = ": ";
		chat.message = "cheats on";
		chat.r = 87;
		Packet.Packet2ChatMessage chatCopy = roundTrip(chat, true);
		assertEquals("cheats on", chatCopy.message);
		assertEquals(87, chatCopy.r);
		Packet.Packet3SetCursorPosition cursor = new Packet.Packet3SetCursorPosition();
		cursor.x = 7;
		// The second argument marks objects the client reads. Those are held to the 2048-byte
		// limit, and objects the server reads are not.
		assertEquals(7, roundTrip(cursor, false).x);
		roundTrip(new Packet.Packet0LoginRequest(), false);
		roundTrip(new Packet.Packet1LoginResponse(), true);
		roundTrip(new Packet.Packet4RequestAllEntities(), false);
		assertEquals(new Vector2i(3, 4), roundTrip(new MoveRequestAction(5, new Vector2i(3, 4), true), false).targetLocation);

		// A charge east over an enemy two tiles ahead files the enemy's outcome under its tile.
		Knight charger = EntitySystem.getInstance().getEntitiesOfType(Knight.class).iterator().next();
		Skeleton enemy = new Skeleton();
		enemy.setPos(charger.getX() + 2, charger.getY());
		EntitySystem.getInstance().add(enemy);
		ChargeAction charge = new ChargeAction(charger, new Vector2i(charger.getX() + 4, charger.getY()));
		Map<?, ?> sent = (Map<?, ?>) field(charge, "subActions");
		Map<?, ?> read = (Map<?, ?>) field(roundTrip(charge, true), "subActions");
		// The read map holds newly read Vector2i keys, so containsKey finds the enemy's tile only
		// through Vector2i's equals and hashCode.
		assertTrue(read.containsKey(enemy.getPosition()));
		assertEquals(sent.keySet(), read.keySet());
		for (Object key : sent.keySet())
			assertEquals(sent.get(key).getClass(), read.get(key).getClass());

		List<Vector2i> path = Arrays.asList(new Vector2i(1, 2), new Vector2i(1, 3));
		// Lists compare element by element, so the Arrays.asList list equals whatever List type is
		// read back.
		assertEquals(path, field(roundTrip(new MoveAction(charger, path), true), "movePath"));

		StartTurnAction startTurn = new StartTurnAction();
		startTurn.newFireTiles.add(new Vector2i(2, 3));
		startTurn.extinguishedFireTiles.add(new Vector2i(4, 5));
		StartTurnAction turnCopy = roundTrip(startTurn, true);
		assertEquals(startTurn.newFireTiles, turnCopy.newFireTiles);
		assertEquals(startTurn.extinguishedFireTiles, turnCopy.extinguishedFireTiles);
	}
}
