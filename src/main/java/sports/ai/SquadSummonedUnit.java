/*
 * Fills the squad's assigned room with a row of summoned skeletons, adding each one both to this
 * squad and to the global entity system.
 */
package sports.ai;

import sports.entities.General;
import sports.entities.Unit;
import sports.entities.units.SkeletonSummoned;
import sports.math.Direction;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class SquadSummonedUnit extends Squad {

    public SquadSummonedUnit(General general) {
        super(general);
    }

    @Override
    public void createUnits() {

        if (getAssignedRoom() == null)
            return;

        World world = World.getInstance();

        Room room = getAssignedRoom();

        int y = room.getMiddle().y - 1;

        // Uses every other column from pos.x+1 to pos.x+size.x-2, which skips both edge columns;
        // for pos.x 10 and size.x 7 the columns are 11, 13 and 15.
        for (int x = room.pos.x + 1; x < room.pos.x + room.size.x - 1; x += 2) {

            int ty = y;

            if (world.isBlocked(x, ty)) {
                ty = y + 1;
                if (world.isBlocked(x, ty))
                    continue;
            }

            Unit u = new SkeletonSummoned();
            u.setPos(x, ty);
            u.direction = Direction.WEST;
            addUnit(u);
            EntitySystem.getInstance().add(u);
        }
    }
}
