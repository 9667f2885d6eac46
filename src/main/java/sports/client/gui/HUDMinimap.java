/*
 * Draws a minimap of the world at the top-left of the HUD, one pixel per tile. It shows a white
 * border, tile colors, undead units, optional Halton sample points and the four corners of the
 * visible screen. The static flags are switches read each frame: minimapEnabled drives visibility,
 * the debug flags change tile colors, and generateHalton asks update to rebuild the sample points
 * once.
 */
package sports.client.gui;

import java.util.ArrayList;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.Block;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public class HUDMinimap extends GUIElement {

    /**
     * When set, walkable tiles are colored by how many knights units view them.
     */
    public static boolean debugViewingCounts = false;
    public static boolean minimapEnabled = false;
    public static boolean generateHalton = false;
    public static boolean debugConnected = false;
    
    ArrayList<Vector2i> haltonPoints = new ArrayList<Vector2i>();
    
    public HUDMinimap() {
        x = 1;
        y = 1;
        width = 64;
        height = 64;
        
        // Keeps update running while hidden, which is what lets minimapEnabled turn the minimap
        // back on.
        updateWhenInvisible = true;
    }
    
    @Override
    public void render(Renderer renderer) {
        super.render(renderer);
        
        World w = World.getInstance();
        
        // Resized every frame to the world size plus a one-pixel border on each side, e.g. a 60x40
        // world gives 62x42.
        width = w.size.x + 2;
        height = w.size.y + 2;
        
        Vector2i globalPos = localToGlobal(new Vector2i(0, 0));

        renderer.setColor(Color.white);
        // Four one-pixel white strips form the top, bottom, left and right edges of the border.
        renderer.renderSprite(TextureSystem.get().white, false, globalPos.x, globalPos.y, width, 1, 100.0f);
        renderer.renderSprite(TextureSystem.get().white, false, globalPos.x, globalPos.y + height - 1, width, 1, 100.0f);
        renderer.renderSprite(TextureSystem.get().white, false, globalPos.x, globalPos.y, 1, height, 100.0f);
        renderer.renderSprite(TextureSystem.get().white, false, globalPos.x + width - 1, globalPos.y, 1, height, 100.0f);
        
        // Tiles start inside the border.
        globalPos.x += 1;
        globalPos.y += 1;
        
        for(int x=0; x<w.size.x; x++) {
            for(int y=0; y<w.size.y; y++) {

                BlockType t = w.getBlockType(x, y);

                // Empty tiles are skipped and leave a gap in the map.
                if(t != BlockType.EMPTY) {
                    if(t.walkable) {
                        
                        Block block = w.getBlock(x, y);
                        
                        // Connected-tile colouring takes priority over the viewing-count colours.
                        if(debugConnected && block.connected) {
                            renderer.setColor(Color.red);
                        } else {
                        
                            // One viewer shows yellow, two show blue, three or more show red.
                            if(debugViewingCounts && block != null && block.unitsViewingThisTile[TeamType.KNIGHTS.id] > 0) {
                                if(block.unitsViewingThisTile[TeamType.KNIGHTS.id] == 1) {
                                    renderer.setColor(Color.yellow);
                                } else if(block.unitsViewingThisTile[TeamType.KNIGHTS.id] == 2) {
                                    renderer.setColor(Color.blue);
                                } else if(block.unitsViewingThisTile[TeamType.KNIGHTS.id] > 2) {
                                    renderer.setColor(Color.red);
                                }
                            } else {
                                renderer.setColor(Color.gray);
                            }
                        }
                    } else if(t.blocking) {
                        // Blocking tiles that are not walkable show white.
                        renderer.setColor(Color.white);
                    }
                    
                    int sx = globalPos.x + x;
                    int sy = globalPos.y + y;
                    
                    renderer.renderSprite(TextureSystem.get().white, false, sx, sy, 1, 1, 100.0f);
                }
            }
        }
        
        //halton points test
        renderer.setColor(Color.blue);
        // Halton points are plotted at their raw coordinates, without the minimap offset.
        for(Vector2i pt : haltonPoints) {
            renderer.renderSprite(TextureSystem.get().white, false, pt.x, pt.y, 1, 1, 100.0f);
        }
        
        //render entities
        renderer.setColor(Color.red);
        // Only undead units that are not marked for destruction are drawn, in red.
        for(Entity e : EntitySystem.getInstance()) {
            if(e.isMarkedForDestroy() == false) {
                if(e.getTeamType() == TeamType.UNDEAD) {
                    if(e instanceof Unit) {
                        // The +2 offset equals the element's x and y of 1 plus the border pixel,
                        // matching the tile loop when the element has no parent offset.
                        renderer.renderSprite(TextureSystem.get().white, false, e.getX() + 2, e.getY() + 2, 1, 1, 100.0f);
                    }
                }
            }
        }
        
        
        renderer.setColor(Color.yellow);
        // Maps the four corners of the 400x300 screen to tiles and marks them in yellow at raw
        // tile coordinates, outlining the camera's view.
        Vector2i topLeftTile = Globals.screenToTile(0, 0);
        Vector2i bottomRightTile = Globals.screenToTile(400, 300);
        Vector2i topRightTile = Globals.screenToTile(400, 0);
        Vector2i bottomLeftTile = Globals.screenToTile(0, 300);
        
        renderer.renderSprite(TextureSystem.get().white, false, topLeftTile.x, topLeftTile.y, 1, 1, 100.0f);
        renderer.renderSprite(TextureSystem.get().white, false, bottomRightTile.x, bottomRightTile.y, 1, 1, 100.0f);
        renderer.renderSprite(TextureSystem.get().white, false, topRightTile.x, topRightTile.y, 1, 1, 100.0f);
        renderer.renderSprite(TextureSystem.get().white, false, bottomLeftTile.x, bottomLeftTile.y, 1, 1, 100.0f);
    }
    
    @Override
    public void update(int deltaTime) {
        super.update(deltaTime);
        
        // Visibility follows the static switch on every update.
        visible = minimapEnabled;
        
        if(generateHalton) {
            // Cleared first so the points are rebuilt only once per request.
            generateHalton = false;
            
            int base_x = 2;
            int base_y = 3;
            int numPoints = 300;
            int indexOffset = 600;
            haltonPoints.clear();
            
            for(int i=0; i<numPoints; i++) {
                // Bases 2 and 3 give the two coordinates of each Halton point. Both are scaled by
                // the current width and height.
                float x = Random.halton(i, base_x);
                float y = Random.halton(i, base_y);
                haltonPoints.add(
                        new Vector2i(
                                (int)(((float)width) * x),
                                (int)(((float)height) * y)
                        )
                );
                
            }
        }
    }
}
