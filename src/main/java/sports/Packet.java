package sports;

import java.awt.Point;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.action.Action;
import sports.entities.Entity;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.util.CachedReflections;
import sports.util.CollisionType;
import sports.util.EntitySendScheme;
import sports.world.Block;
import sports.world.BlockType;
import sports.world.Room;
import sports.world.World;
import sports.world.WorldChunkPacket;

/**
 * The messages that cross the wire beside entities and actions, and the Kryo registration that
 * client and server must share.
 */
public class Packet
{
	public static class Packet0LoginRequest
	{
		public String playerName;
	}

	public static class Packet1LoginResponse
	{
		public boolean accepted;
	}

	public static class Packet2ChatMessage
	{
		public String playerName;
		public String seperator;
		public String message;
		public int r, g, b;
	}

	public static class Packet3SetCursorPosition
	{
		public int x, y;
	}

	public static class Packet4RequestAllEntities
	{
	}

	/**
	 * Registers every class that is sent, in the same order in every process. Entities, actions,
	 * World and Room send only their tagged fields; the rest use Kryo's field serializer.
	 */
	public static void registerPackets(Kryo kryo)
	{
		kryo.addDefaultSerializer(Entity.class, TaggedFieldSerializer.class);
		kryo.addDefaultSerializer(Action.class, TaggedFieldSerializer.class);

		kryo.register(Packet0LoginRequest.class);
		kryo.register(Packet1LoginResponse.class);
		kryo.register(Packet2ChatMessage.class);
		kryo.register(Packet3SetCursorPosition.class);
		kryo.register(Packet4RequestAllEntities.class);

		kryo.register(int[].class);
		kryo.register(boolean[].class);
		kryo.register(ArrayList.class);
		kryo.register(HashMap.class);
		kryo.register(Point.class);
		kryo.register(Vector2i.class);
		kryo.register(Vector2i[].class);

		kryo.register(TeamType.class);
		kryo.register(Direction.class);
		kryo.register(EntitySendScheme.class);
		kryo.register(CollisionType.class);
		kryo.register(RoomType.class);
		kryo.register(PenaltyType.class);
		kryo.register(BlockType.class);
		kryo.register(AnimationType.class);

		kryo.register(Block.class);
		kryo.register(Block[].class);
		kryo.register(Block[][].class);
		kryo.register(WorldChunkPacket.class);
		kryo.register(World.class, new TaggedFieldSerializer<World>(kryo, World.class));
		kryo.register(Room.class, new TaggedFieldSerializer<Room>(kryo, Room.class));

		// The subtype scan returns a set in no fixed order, so the classes are sorted by name.
		for (Class<?> c : concreteSorted(CachedReflections.reflections.getSubTypesOf(Entity.class)))
			kryo.register(c);
		for (Class<?> c : concreteSorted(CachedReflections.reflections.getSubTypesOf(Action.class)))
			kryo.register(c);
	}

	private static List<Class<?>> concreteSorted(Iterable<? extends Class<?>> classes)
	{
		List<Class<?>> result = new ArrayList<Class<?>>();
		for (Class<?> c : classes)
		{
			if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
				result.add(c);
		}
		Collections.sort(result, new Comparator<Class<?>>()
		{
			@Override
			public int compare(Class<?> a, Class<?> b)
			{
				return a.getName().compareTo(b.getName());
			}
		});
		return result;
	}
}
