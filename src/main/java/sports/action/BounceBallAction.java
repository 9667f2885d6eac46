/*
 * Bounces a ball tile by tile along a random path and, on landing, may hand it to a unit and score
 * a touchdown. The path is rolled once in the constructor and kept in the tagged positions array,
 * so each serialized copy replays the same hops. begin and isValid re-resolve the ball from its
 * id, update animates one hop per second, and enact moves the ball to the last tile and resolves a
 * catch. On a deserialized copy, enact relies on begin or isValid having filled the ball field.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.TeamType;
import sports.entities.Entity;
import sports.entities.Item;
import sports.entities.Portal;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.entities.units.GoblinRef;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;
import sports.util.CollisionType;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * Makes a ball (Item) bounce around randomly as long as it does not stop.
 *
 */
public class BounceBallAction extends AbstractAction
{
	// chance that a ball stops on its way across the field
	private final static float INITIAL_STOP_CHANCE = 0.1f;
	/**
	 * Added after each hop, so the stop chance runs 0.1, 0.3, 0.5, 0.7, 0.9 and then 1.1 on the
	 * sixth hop.
	 */
	private final static float STOP_CHANCE_INCREMENT = 0.2f;
	/**
	 * Milliseconds each hop takes to animate.
	 */
	private final static int TIME_PER_BOUNCE = 1000;
	
	@TaggedFieldSerializer.Tag(0)
	private int ballId;
	@TaggedFieldSerializer.Tag(1)
	private Vector2i positions[];
	
	private BounceBallAction()
	{
		
	}
	
	private Item ball;
	
	private int bounceTime;
	private float rotationRate = 0.0f;
	private int bounce = 0;


	public BounceBallAction(Item ball)
	{
		super();
		this.ball = ball;
		this.ballId = ball.entityID;
		
		List<Vector2i> bouncePositions = Lists.newArrayList();
		Vector2i currentPos = ball.getPosition();
		World world = World.getInstance();
		boolean done = false;
		
		float stopChance = INITIAL_STOP_CHANCE;
		
		while(!done)
		{
			List<Direction> validDirection = Lists.newArrayList();
			// A direction is valid when its neighbour lies outside the region, so the ball may
			// leave the field, or is a non-blocking block with no blocking entity on it.
			for(Direction dir : Direction.values())
			{
				Vector2i adjPos = dir.getVector().add(currentPos.x, currentPos.y);
				if(!world.getRegion().encompasses(adjPos)
				  || (!world.getBlockType(adjPos.x, adjPos.y).blocking && !blockedByEntity(adjPos)))
				{
					validDirection.add(dir);
				}
			}
			
			// Steps in a randomly chosen valid direction; a copy is stored because currentPos
			// keeps being moved.
			currentPos.add(validDirection.get(Random.rand(validDirection.size())).getVector());
			bouncePositions.add(new Vector2i(currentPos));
			
			// randomly stop, unless a knocked down unit or the referee is standing here.
			// also stop when leaving the map or landing on empty ground
			Unit unit = EntitySystem.getInstance().getUnitAt(currentPos.x, currentPos.y);
			// A hop that ends on a knocked-down unit or the referee never stops by chance, but the
			// off-map or empty-block check below can still end the path.
			if((unit == null || !(unit.isKnockedDown() || unit instanceof GoblinRef))
			   && Random.randf() < stopChance)
			{
				done = true;
			}
			else if(!world.getRegion().encompasses(currentPos)
			        || world.getBlockType(currentPos.x, currentPos.y) == BlockType.EMPTY)
			{
				done = true;
			}
			
			stopChance = stopChance + STOP_CHANCE_INCREMENT;
		}
		
		positions = bouncePositions.toArray(new Vector2i[bouncePositions.size()]);
		
		Globals.log("BounceBallAction ball " + ball);
		Log.info("Bounce path: " + Arrays.asList(positions).toString());
	}
	
	/**
	 * Units never block, so the ball can land on one and be caught; other entities block when
	 * their collision is ALL, and portals always block.
	 */
	private boolean blockedByEntity(Vector2i pos)
	{
		for(Entity e : EntitySystem.getInstance().getEntitiesAt(pos))
		{
			if(!(e instanceof Unit) && e.collision == CollisionType.ALL)
				return true;
			if(e instanceof Portal)
				return true;
		}
		return false;
	}

	@Override
	public boolean begin()
	{
		ball = EntitySystem.getInstance().get(ballId, Item.class);
		Globals.log("BounceBallAction begin: ball " + ball);
		// give the ball a random spin
		rotationRate = 3.0f * (Random.randf() - 0.5f);
		return false; 
	}

	@Override
	public boolean update(int delta)
	{
		bounceTime += delta;
		// Only one hop advances per call, so a delta above a second leaves the surplus in
		// bounceTime.
		if(bounceTime > TIME_PER_BOUNCE)
		{
			bounceTime -= TIME_PER_BOUNCE;
			bounce++;
			rotationRate = 1800.0f * (Random.randf() - 0.5f);
			// After the last hop, offsets and rotation are cleared so the ball draws exactly on
			// its tile once enact moves it there.
			if(bounce == positions.length)
			{
				// we are done
				bounce = 0;
				ball.rotation = 0;
				ball.offsetX = 0;
				ball.offsetY = 0;
				ball.offsetZ = 0;
				return true;
			}
			Globals.gameClient.audio.playBallBounce();
		}
			
		// The ball's real tile is unchanged until enact, so the first hop starts from it and the
		// offsets are measured relative to it.
		Vector2i lastPos = bounce == 0 ? ball.getPosition() : positions[bounce - 1]; 
		Vector2i nextPos = positions[bounce];
		Vector2i dir = new Vector2i(nextPos).sub(lastPos);
		
		float factor = (float)(bounceTime)/(float)(TIME_PER_BOUNCE);
		
		ball.offsetX = lastPos.x + dir.x*factor - ball.getX();
		ball.offsetY = lastPos.y + dir.y*factor - ball.getY();
		// Arc height is 0 at both ends of a hop and 1.5 at the middle; at 250 ms, factor is 0.25
		// and the height is about 1.06.
		ball.offsetZ = 1.5f*(float)Math.sin(Math.PI*factor);
		ball.rotation += rotationRate*delta/1000;
		return false;
	}

	@Override
	public boolean isValid()
	{
		ball = EntitySystem.getInstance().get(ballId, Item.class);
		return ball != null;
	}

	@Override
	public void enact()
	{
		// The last path point is the landing tile; an off-map or empty landing ends here with no
		// catch.
		Vector2i finalPos = positions[positions.length - 1];
		ball.setPos(finalPos.x, finalPos.y);
		
		World world = World.getInstance();
		if(!world.getRegion().encompasses(finalPos)
		   || world.getBlockType(ball.getX(), ball.getY()) == BlockType.EMPTY)
			return;
		
		Unit catcher = EntitySystem.getInstance().getUnitAt(ball.getX(), ball.getY());
		if(catcher != null)
		{
			catcher.pickupItem(ball);
			
			// Only a Ball caught by a Knights or Undead unit standing on its own team's touchdown
			// area scores.
			if(ball instanceof Ball 
			   && (catcher.getTeamType() == TeamType.KNIGHTS
			       || catcher.getTeamType() == TeamType.UNDEAD))
			{
				BlockType goalBlockType =
					(catcher.getTeamType() == TeamType.KNIGHTS)
						? BlockType.KNIGHT_TOUCHDOWN_AREA
						: BlockType.UNDEAD_TOUCHDOWN_AREA;
						
				// the catcher is standing in its team's touchdown area
				if(World.getInstance().getBlockType(catcher.getX(), catcher.getY()) == goalBlockType)
				{
					
					// TOUCHDOWN!!!
					catcher.dropItem(ball);
					ball.setPos(catcher.getX(), catcher.getY());
					catcher.alreadyActed = true; // exhaust this unit's action
					
					if(Globals.isServer()) {

						// server will send victory action
						Action winAction = new VictoryAction(catcher.getTeamType(), "TOUCHDOWN");
						Globals.gameServer.sendAction(winAction);
						winAction.enact();
					}
				}
			}
		}
	}
	
	@Override
	public void moveCameraToAction()
	{
		Item ball = EntitySystem.getInstance().get(ballId, Item.class);
		if(ball == null)
			return;

		int x = ball.getX();
		int y = ball.getY();

		// A non-zero attachment id makes the camera follow the tile of the entity the ball is
		// attached to.
		if(ball.attachToEntityID != 0) {
			Entity parent = EntitySystem.getInstance().get(ball.attachToEntityID);
			x = parent.getX();
			y = parent.getY();
		}

		if(World.getInstance().canPlayerSee(x, y)) {
			Globals.gameClient.camera.scrollTo(x, y, 500);
		}
	}
	
	@Override
	public String toString()
	{
		return "BounceBall(ball = " + EntitySystem.getInstance().get(ballId) + ", path = " + Arrays.asList(this.positions) + ")";
	}
}
