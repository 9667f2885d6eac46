/*
 * Implements a carried item that gives its team vision of the goal room and lets the player switch
 * the camera between the goal and the earlier view. onPickedUp spawns a VisionGiver in the middle
 * of the carrier team's goal room, and onDropped and destroyEntity remove it. The vision field
 * holds that entity in between. onItemClicked flips viewingGoal: it saves the camera's centre tile
 * before scrolling to the goal, and scrolls back to that tile on the next click.
 */
package sports.entities.items;

import sports.Globals;
import sports.client.TextureSystem;
import sports.entities.Goal;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.VisionGiver;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

/**
 * Grants vision of the goal.
 */

public class CrystalBall extends Item
{
    public VisionGiver vision;

    /**
     * viewingGoal decides what the next click does; previousCameraX and previousCameraY hold the
     * tile to return to and matter only while viewingGoal is true.
     */
    public boolean viewingGoal;
    public int previousCameraX;
    public int previousCameraY;
    
    public CrystalBall() {
        itemName = "Crystal Ball";
        itemDescription = "Grants vision of the goal. LEFT CLICK to view goal.";
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_crystal_ball.png");
    }
    
    @Override
    public void onItemClicked() {
        super.onItemClicked();
        if (viewingGoal == false) {
            Unit unit = getCarrier();
            if (unit != null) {
                Goal g = EntitySystem.getInstance().getGoal(unit.getTeamType());
                if (g != null) {
                    // scroll camera to goal
                    Vector2i middleTile = Globals.screenToTile(200, 150);
                    previousCameraX = middleTile.x;
                    previousCameraY = middleTile.y;
                    
                    Globals.gameClient.camera.scrollTo(g.getX(), g.getY(), 500);
                    
                    // The description is switched so it names what the next click will do.
                    itemDescription = "Grants vision of the goal. LEFT CLICK to return.";
                    viewingGoal = true;
                }
            }
        } else {
            Globals.log("Scrolling back to " + previousCameraX + "," + previousCameraY);
            Globals.gameClient.camera.scrollTo(previousCameraX, previousCameraY, 500);
            itemDescription = "Grants vision of the goal. LEFT CLICK to view goal.";
            viewingGoal = false;
        }
    }
    
    @Override
    public void onPickedUp(Unit u) {
        Globals.log(this+" "+"onPickedUp");
        // A non-null vision means pickup ran again without a drop; this is logged as an error, and
        // the old entity is then replaced.
        if (vision != null) {
            Globals.error(" Already have a vision entity! onPickedup called twice?");
        }
        
        // If the team has no goal room, no vision is spawned and vision stays null, so a later
        // drop logs an error.
        Room goalRoom = World.getInstance().getGoalRoom(u.getTeamType());
        if (goalRoom != null) {
            Globals.log("Found goalRoom, spawning a vision giver");
            vision = new VisionGiver();
            vision.setTeamType(u.getTeamType());
            vision.setPos(goalRoom.getMiddle());
            vision.sightRadius = 4;
            Globals.log(" vision giver:"+vision);
            EntitySystem.getInstance().queueAddEntity(vision);            
        }
        
        super.onPickedUp(u);
    }
    
    @Override
    public void onDropped(Unit u) {
        Globals.log(this+" "+"onDropped");
        // The base drop runs first; then the vision entity is destroyed and cleared so a later
        // pickup starts fresh.
        super.onDropped(u);
        if (vision != null) {
            vision.destroyEntity();
            vision = null;
        } else {
            Globals.error("CrystalBall dropped but it has no vision entity");
        }   
    }
    
    @Override
    public void destroyEntity() {
        // Removes the vision entity also when the item is destroyed without a drop, so no
        // VisionGiver is left behind.
        if (vision != null) {
            vision.destroyEntity();
            vision = null;
        }
        super.destroyEntity();
    }
}
