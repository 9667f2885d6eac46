package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;
import com.google.common.collect.Lists;

import java.util.List;

import sports.Globals;
import sports.TeamType;
import sports.action.common.InteractWithTileContents;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.math.Direction;
import sports.math.MoveInfo;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.util.CollisionType;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * This is the action a player initiates when they select a unit and try to Move it.  Moving can result in all manner of child actions being
 * created, from moves, tackles, interactions, etc, so it's useful to have a separate request action that gets processed by the server and
 * can produce the child actions.  That way it obeys the game rules, and pushes the list of concrete actions out to the players to play back,
 * otherwise you end up with a permutation explosion of tryingt to set up each action for all possible moves and cases and giving them all to
 * all players.
 *
 */
public class MoveRequestAction extends AbstractAction
{
    @TaggedFieldSerializer.Tag(0) private int entityId;
    @TaggedFieldSerializer.Tag(1) public Vector2i targetLocation;
    @TaggedFieldSerializer.Tag(2) public boolean charging;    // If true, this is an attempted charge
    
    private Unit unit;                  // the unit that wants to move
    /**
     * This is set only in enact, and buildChargePath reads it, so that must be called afterwards.
     */
    private Vector2i originalLocation;  // The position of the unit when this action starts
    
    
    @SuppressWarnings("unused")
    private MoveRequestAction()
    {
        // for serialisation
    }
    
    
    public MoveRequestAction(int entityId, Vector2i targetLocation, boolean charging)
    {
        this.entityId = entityId;
        this.targetLocation = targetLocation;
        this.charging = charging;        
    }

    
    /**
     * Nothing is played back; all the work happens in enact through the child actions.
     */
    @Override
    public boolean begin()
    {
        return true;
    }
    

    @Override
    public boolean update(int delta)
    {
        return true;
    }

    
    @Override
    public boolean isValid()
    {
        Unit unit = EntitySystem.getInstance().get(entityId, Unit.class);        
        if (unit == null)
        {
            Globals.log("MoveRequestAction called with invalid entityId " + entityId);
            return false;
        }
        
        if (unit.alreadyMoved)
        {
            Globals.log("MoveRequestAction called when unit has already moved " + unit);
            return false;
        }
        
        // An owning connection of -1 skips the ownership check, and so does a missing GameInfo for
        // the turn check.
        if (getOwningPlayerConnectionId() != -1 && getOwningPlayerConnectionId() != unit.getPlayerOwnerConnectionID())
        {
            Globals.log(this + " invalid as player " + getOwningPlayerConnectionId() + " doesn't own this unit " + unit);
            return false;
        }
        
        if (GameInfo.getInstance() != null && 
            GameInfo.getInstance().currentTeamTurn != unit.getTeamType())
        {
            // it's the wrong team's turn            
            Globals.log(this + " invalid as it's not this unit's turn " + unit);
            return false;
        }
        
        
        if (!unit.canMoveTo(targetLocation.x, targetLocation.y))
        {
            Globals.log("MoveRequestAction invalid as unit " + unit + " can't move to " + targetLocation);
            Unit other = EntitySystem.getInstance().getUnitAt(targetLocation);
            Globals.log("  Other unit at that spot = " + other);
            return false;
        }
        
        if (charging)
        {
            // Charging actions are a little special.  We require the tile the charge is to end on to be either directly up, down, left or right 
            // of the charging unit, so this excludes the directions diagonally free of where we are.  Then we move in a straight line from the
            // starting tile of the unit to that tile, and if there is a unit at the end of the path then a tackle will occur.
            
            // Charges can't be done when the unit has been used
            if (unit.alreadyActed || unit.alreadyMoved)
            {
                Globals.log("Charging MoveRequest action invalid as unit has already moved or acted");
                return false;
            }
            
            // A target equal to the unit's own tile gives dx = dy = 0 and passes this test.
            int dx = targetLocation.x - unit.getX();
            int dy = targetLocation.y - unit.getY();
            
            if (dx != 0 && dy != 0)
            {
                Globals.log("MoveRequestAction invalid as unit " + unit + " is trying to charge to " + targetLocation + 
                            " which isn't in a straight line");
                return false;
            }            
        }
        
        return true;
    }
    
    
    /**
     * Returns the tiles from the one after originalLocation up to the target, in order. Example:
     * orig (2,5), target (2,1) gives dy -4, stepy -1, dist 4, path (2,4),(2,3),(2,2),(2,1). A
     * target that is diagonal or the same tile gives an empty path.
     */
    List<Vector2i> buildChargePath()
    {
        List<Vector2i> path = Lists.newArrayList();
        
        // this function assumes charging is true and that the player has indicated a valid path
        // which means both dx and dy can't be non-zero at the same time
        
        int dx = targetLocation.x - originalLocation.x;
        int dy = targetLocation.y - originalLocation.y;
        
        if (dx != 0 && dy != 0) return path;
        
        // Clamps each axis step to -1, 0 or 1.
        int stepx = Math.min(1, Math.max(-1, dx));
        int stepy = Math.min(1, Math.max(-1, dy));
        int dist = dx == 0 ? Math.abs(dy) : Math.abs(dx);
        
        Globals.log("buildChargePath target=" + targetLocation + " orig=" + originalLocation + " dx=" + dx + " dy=" + dy + " stepx=" + stepx + " stepy=" + stepy + " dist=" + dist);
        
        for (int i = 1; i <= dist; i++)
        {
            Vector2i pos = new Vector2i(originalLocation).add(stepx * i, stepy * i);
            path.add(pos);
        }
        
        return path;
    }
    

    @Override
    public void enact()
    {
        unit = EntitySystem.getInstance().get(entityId, Unit.class);
        originalLocation = unit.getPosition();
        
        // A target outside the unit's valid moves does nothing, even after isValid passed. Charges
        // need a MoveInfo here too, but their path is built separately.
        MoveInfo moveInfo = ValidMoveFinder.getMovesFor(unit).get(targetLocation);
        if (moveInfo == null) return;
        
        // A warping unit teleports unless it is charging or the target tile is blocked.
        if (!charging && unit.isWarping() && !World.getInstance().isBlocked(targetLocation.x, targetLocation.y))            
        {
            // Warping units just move, no checks for collisions etc
            TeleportAction action = new TeleportAction(unit, targetLocation);
            action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
            Globals.gameServer.sendAction(action);
            action.enact();
            return;
        }
        
        List<Vector2i> path = charging ? buildChargePath() : moveInfo.getPath();
        
        // This is set before any child action is enacted, so a second request for this unit fails
        // isValid.
        unit.alreadyMoved = true;
        
        // work through the path to the target, checking if there are any zone tackling threats to the unit while it moves
        List<Unit> threats = Lists.newArrayList();            // when this has entries in it, it means the unit has moved into range of these threats on the previous step
        List<Vector2i> currentMovePath = Lists.newArrayList();
        boolean firstAction =  true;   // the first MoveAction gets made with charging=true if we're charging
        
        while (!path.isEmpty() && !unit.isKnockedDown() && !unit.stopped)
        {
            Vector2i nextStep = path.remove(0);
            // Threats come from the tile being left, so a tackle happens on leaving a tile next to
            // an opponent. Any movement so far is sent first, so playback shows the walk before
            // the tackle.
            if (threats.size() > 0)
            {
                if (currentMovePath.size() > 0)
                {
                    // we have a threat behind us, so stop moving!
                    // create a move action and send it off to the client
                    MoveAction moveAction = new MoveAction(unit, currentMovePath);
                    moveAction.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
                    // Only the first MoveAction of a charge plays the charge animation.
                    if (firstAction && charging)
                    {
                        moveAction.charging = true;
                        firstAction = false;
                    }
                    Globals.gameServer.sendAction(moveAction);
                    moveAction.enact();

                    currentMovePath.clear();
                }
                
                // Each threat the unit is in range of gets a zone tackle, until one of them knocks down or stops the unit
                for (Unit threat : threats)
                {
                    TackleAction action = new TackleAction(threat, unit, true, 0);
                    action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
                    action.enact();
                    
                    if (unit.isKnockedDown() || unit.stopped)
                    {
                        // unit hit by a zone tackle, stop other actions which might have occurred
                        break;
                    }
                }
            }
            
            
            // we might have been stopped by a tackle, so we need to be able to not update our position
            if (!unit.isKnockedDown() && !unit.stopped)
            {
                unit.setPos(nextStep.x, nextStep.y);
                currentMovePath.add(nextStep);
                // Threats at the last tile are never used, so stopping next to an opponent
                // triggers no zone tackle.
                threats = getThreats(nextStep, unit.getTeamType());
            }
        }

        // update the units position and add a move action to this step if there's any children actions to our MoveRequest
        if (currentMovePath.size() > 0)
        {
            MoveAction moveAction = new MoveAction(unit, currentMovePath);
            moveAction.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
            if (firstAction && charging)
            {
                moveAction.charging = true;
                firstAction = false;
            }
            Globals.gameServer.sendAction(moveAction);
            moveAction.enact();
        }        
        
        
        // handle tackles from charging
        if (charging && !unit.isKnockedDown() && !unit.stopped)
        {
            // Example: a charge from (0,0) that ends at (3,0) gives dx 3, distMoved 2, and checks
            // (4,0) for a target.
            int dx = unit.getX() - originalLocation.x;
            int dy = unit.getY() - originalLocation.y;
            
            int distMoved = dx == 0 ? Math.abs(dy) : Math.abs(dx);
            distMoved -= 1;  // you stop just before the unit you tackle
            
            Direction dir = Direction.fromDelta(dx, dy);
            Vector2i targetPos = unit.getPosition().add(dir.getVector());
            Unit other = EntitySystem.getInstance().getUnitAt(targetPos);
            // Only a solid unit of another team is tackled.
            if (other != null && other.collision != CollisionType.NONE && other.getTeamType() != unit.getTeamType())
            {
                // unit charged into an adjacent opponent!
                TackleAction action = new TackleAction(unit, other, false, distMoved);
                action.setOwningPlayerConnectionId(this.getOwningPlayerConnectionId());
                action.enact();
            }
        }
        
        // Tile interactions run at the final tile even when the unit was knocked down or stopped.
        InteractWithTileContents.processInteractions(unit, getOwningPlayerConnectionId());
    }
    
    
    /**
     * Every neighbour along Direction counts, plus diagonal ones that canDiagonalTackle.
     * Knocked-down units and teammates never count.
     */
    private List<Unit> getThreats(Vector2i pos, TeamType team)
    {
        List<Unit> threats = Lists.newArrayList();
        
        for (Direction dir : Direction.values())
        {
            Unit adjUnit = EntitySystem.getInstance().getUnitAt(dir.getVector().add(pos));
            if (adjUnit != null)
            {
                if (!adjUnit.isKnockedDown() && adjUnit.getTeamType() != team)
                {
                    threats.add(adjUnit);
                }
            }
        }

        for (Vector2i diagonal : Direction.DIAGONALS)
        {
            Unit adjUnit = EntitySystem.getInstance().getUnitAt(new Vector2i(pos).add(diagonal));
            if (adjUnit != null)
            {
                if (!adjUnit.isKnockedDown() && adjUnit.getTeamType() != team && adjUnit.canDiagonalTackle())
                {
                    threats.add(adjUnit);
                }
            }
        }        
        
        return threats;
    }

}
