/*
 * Breaks the block at one tile by calling its explode, then fills every EMPTY tile around it with
 * grey stone wall. begin does all of this and finishes in the same call, and enact repeats it only
 * on the server.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.math.Region2i;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.World;

/**
 * Explodes the block at a position and walls in any empty neighbouring tiles.
 * Used when a charge smashes through a wall.
 */
public class DestroyBlockAction extends AbstractAction {
    @TaggedFieldSerializer.Tag(0) private Vector2i pos = new Vector2i();
    
    private DestroyBlockAction() { }
    
    public DestroyBlockAction(Vector2i pos) {
        this.pos.set(pos);
    }

    @Override
    public boolean begin() {
        World.getInstance().getBlock(pos.x, pos.y).explode(pos.x, pos.y, true);
        
        // The region with extent 1 around pos includes pos itself, which is skipped so the
        // exploded tile is not walled back in.
        for (Vector2i adjPos : Region2i.createFromCenterExtents(pos, 1)) {
            if (!adjPos.equals(pos)) {
                if (World.getInstance().getBlockType(adjPos) == BlockType.EMPTY) {
                    World.getInstance().setBlockType(adjPos.x, adjPos.y, BlockType.MODULAR_WALL_GREY_STONE);
                }
            }
        }
        
        
        return true;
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
        if (Globals.isServer()) {
            begin();
        }
    }

}
