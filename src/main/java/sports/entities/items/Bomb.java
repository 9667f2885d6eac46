/*
 * Implements a deployable bomb that counts down in turns and then blasts terrain and units. deploy
 * moves it from the carrier onto the target tile and lights the fuse. Each preEndTurn lowers the
 * count, and at zero the server sends out an ItemActivateAction and queues it for the AI. activate
 * reshapes the terrain within a Manhattan radius of 3 and seals exposed cobble with stone walls.
 * It then kills units in that area or pushes the ones that hold a LifeCharm, and on the server it
 * may set necromancer squads aggressive. Last, it removes the fuse effect and the bomb itself.
 */
package sports.entities.items;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import java.util.ArrayList;
import java.util.List;

import sports.Globals;
import sports.TeamType;
import sports.action.Action;
import sports.action.ItemActivateAction;
import sports.action.LifeCharmConsumedAction;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.effects.BombExplodeEffect;
import sports.entities.effects.BombFuseEffect;
import sports.entities.effects.ParticleEffect;
import sports.entities.units.Necromancer;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.Block;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * Bomb deployed by a unit. Explodes a few turns after its fuse is lit,
 * destroying nearby terrain and units.
 */

public class Bomb extends Item
{
    /**
     * Turns left until detonation; -1 means the fuse is not lit. Tag 40 marks the field for Kryo's
     * TaggedFieldSerializer.
     */
    @TaggedFieldSerializer.Tag(40)
    public int detonateInTurns = -1;
    
    /**
     * The fuse particle effect exists only on a client; it is kept so activate can destroy it, and
     * it stays null on the server.
     */
    BombFuseEffect bombEffect;
    
    /**
     * Both radii are Manhattan distances, so each covers a diamond of 25 tiles at radius 3.
     */
    int terrainDestroyDistance = 3;
    int unitKillDistance = 3;
    
    public Bomb() {
        itemName = "Bomb";
        itemDescription = "Dangerously explosive.";
        itemDescriptionDeployable = "Dangerously explosive. LEFT CLICK to deploy bomb.";
        
        deployRange = 1;
        deployable = true;
        textureIndex = TextureSystem.get().getTextureIndexByName("item_bomb.png");
    }
    
    @Override
    public void deploy(Vector2i dest) {
        Unit unit = this.getCarrier();
        // Without a carrier, deploy does nothing: the bomb is neither moved nor lit.
        if (unit == null) { return; }
        unit.dropItem(this);
        
        this.setPos(dest.x, dest.y);
        
        lightFuse();
    }
    
    public void lightFuse() {
        // Example: after three preEndTurn calls the count goes 3, 2, 1, 0, and the third call
        // triggers detonation. The bomb cannot be picked up while the fuse burns.
        detonateInTurns = 3;
        this.canPickup = false;
        if (Globals.isClient()) {
            playFuseLitEffect();
        }
    }

    public void playFuseLitEffect() {
        bombEffect = new BombFuseEffect();
        bombEffect.setPos(this.getX(), this.getY());
        EntitySystem.getInstance().addClientsideEntity(bombEffect);
        bombEffect.initParticleSystem();
        
        Globals.gameClient.audio.playFuseLit();
    }
    
    @Override
    public void preEndTurn(TeamType nextTeamTurn, TeamType lastTeamTurn) {
        super.preEndTurn(nextTeamTurn, lastTeamTurn);
        // Only a lit fuse counts down; an unlit bomb stays at -1 and never detonates.
        if (detonateInTurns > 0) {
            detonateInTurns--;
            if (detonateInTurns <= 0) {
                // Only the server turns the finished countdown into an ItemActivateAction, sending
                // it out and adding it to the AI queue; clients only lower the count.
                if (Globals.isServer()) {
                    ItemActivateAction action = new ItemActivateAction(this.entityID);
                    Globals.gameServer.sendAction(action);
                    Globals.gameServer.addAIAction(action);
                }
            }
        }
    }
    
    @Override
    public void preActivate() {
        if (Globals.isClient()) {
            Globals.gameClient.audio.playPreExplosion();
        }
    }
    
    @Override
    public void activate() {
        // The sound and particles are client-only, while the terrain and unit changes below run
        // wherever activate is called.
        if (Globals.isClient()) {
            Globals.gameClient.audio.playExplosion();
            BombExplodeEffect effect = new BombExplodeEffect();
            effect.setPos(getX(), getY());
            EntitySystem.getInstance().queueAddEntity(effect);
            effect.initParticleSystem();
        }
        
        Vector2i pos = this.getPosition();
        
        // destroy terrain
        World w = World.getInstance();
        // Scans the 7×7 square and keeps only tiles within the Manhattan radius; for radius 3,
        // offset (2,1) is hit and (2,2) is not.
        for (int x=this.getX()-terrainDestroyDistance; x <= this.getX()+terrainDestroyDistance; x++) {
            for (int y=this.getY()-terrainDestroyDistance; y <= this.getY()+terrainDestroyDistance; y++) {
                Vector2i dest = new Vector2i(x,y);
                if (dest.manhattanDistance(pos) <= terrainDestroyDistance) {
                    
                    // dungeon wall instead of nothingness
                    if (w.getBlockType(x, y) == BlockType.EMPTY) {
                        w.setBlockType(x, y, BlockType.DUNGEON_WALL);
                    }

                    Block b = w.getBlock(x, y);
                    if (b != null) {
                        // Blocking blocks explode, the three grass kinds turn to mud, and any
                        // other floor is left as it is.
                        if (b.blockType.blocking) {
                            b.explode(x,y,false);
                        } else if (b.blockType == BlockType.DUNGEON_GRASS ||
                                b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE ||
                                b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER) {
                            b.blockType = BlockType.DUNGEON_MUD;
                        }
                    }
                }
            }
        }
        
        // This second pass covers the whole square with no distance check. Each cobble tile fills
        // every EMPTY tile in its 3×3 neighbourhood with grey stone wall, so new walls can appear
        // up to 4 tiles from the bomb along an axis.
        for (int x=this.getX()-terrainDestroyDistance; x <= this.getX()+terrainDestroyDistance; x++) {
            for (int y=this.getY()-terrainDestroyDistance; y <= this.getY()+terrainDestroyDistance; y++) {
                Vector2i dest = new Vector2i(x,y);
                if (w.getBlockType(x, y) == BlockType.DUNGEON_COBBLE) {                    
                    for (int ax=-1; ax <= 1; ax++) {
                        for (int ay=-1; ay <= 1; ay++) {
                            int rx = x+ax;
                            int ry = y+ay;
                            if (w.getBlockType(rx, ry) == BlockType.EMPTY) {
                                w.setBlockType(rx, ry, BlockType.MODULAR_WALL_GREY_STONE);
                            }
                        }
                    }
                }
            }
        }
        
        // kill nearby units
        Globals.log("Bomb "+this+" killing units");
        // Charm pushes are collected here and enacted only after the scan, so no unit moves while
        // the area is still being scanned.
        List<Action> pendingActions = new ArrayList<Action>();
        for (int x=this.getX()-unitKillDistance; x <= this.getX()+unitKillDistance; x++) {
            for (int y=this.getY()-unitKillDistance; y <= this.getY()+unitKillDistance; y++) {
                Vector2i dest = new Vector2i(x,y);
                
                if (dest.manhattanDistance(pos) <= unitKillDistance) {
                    Unit u = EntitySystem.getInstance().getUnitAt(dest);
                    // Units already marked for destroy are skipped, so no unit is handled twice.
                    if (u != null && u.isMarkedForDestroy() == false) {
                        
                        LifeCharm charm = u.findItem(LifeCharm.class);
                        Globals.log("Bomb activate charm = "+charm+" held by unit "+u);
                        // A held LifeCharm saves the unit: instead of being destroyed, it gets a
                        // LifeCharmConsumedAction that pushes it away from the bomb.
                        if (charm != null) {
                            // DOESN'T DESTROY OBJECT
                            Vector2i dir = u.getPosition().sub(this.getPosition()).normalise();
                            // The offset is cut to one step per axis, then a diagonal is reduced
                            // to one random axis. For example, (2,1) becomes (0,1) or (1,0).
                            if (dir.manhattanSize() > 1) {
                                if (Random.randf()<0.5f) {
                                    dir.x = 0;
                                } else {
                                    dir.y = 0;
                                }
                            }
                            LifeCharmConsumedAction action = new LifeCharmConsumedAction(u, dir);
                            action.setOwningPlayerConnectionId(-1); // no owner, this is a pre-destroy action
                            pendingActions.add(action);
                        } else {
                        
                            // client-side gib effect
                            if (Globals.isClient()) {
                                // The gib effect is created from the unit and placed on its tile
                                // before the unit is destroyed.
                                ParticleEffect gibEffect = u.createGibEffect();
                                gibEffect.setPos(u.getX(), u.getY());
                                EntitySystem.getInstance().queueAddEntity(gibEffect);
                                gibEffect.initParticleSystem();
                            }
                            
                            u.destroyEntity();
                        }
                    }
                }
            }
        }
        
        // The deferred charm actions are enacted in the order their units were found in the scan.
        for (Action a : pendingActions) {
            a.enact();
        }

        // Server only. It walks DiamondIterator.iterate(pos, 1, 5), and the first touchdown-area
        // tile it finds sets every Necromancer's squad to aggro. The break makes that happen at
        // most once.
        if (Globals.isServer()) {
            for (Vector2i tp : DiamondIterator.iterate(this.getPosition(), 1, 5)) {
                if (World.getInstance().getBlockType(tp) == BlockType.KNIGHT_TOUCHDOWN_AREA) {
                    // setup undead
                    Iterable<Necromancer> necromancers = EntitySystem.getInstance().getEntitiesOfType(Necromancer.class);
                    for (Necromancer n : necromancers) {
                        Globals.log("Setting aggro due to bomb "+n);
                        n.squad.setAggro(true);
                    }
                    break;
                }
            }
            
        }
        
        // The fuse effect exists only where lightFuse ran on a client, so it is checked for null.
        if (bombEffect != null) {
            bombEffect.destroyEntity();
        }
        // The bomb removes itself last, after its position has been used by every step above.
        this.destroyEntity();
    }
}
