/*
 * Implements a single-use wand that sets fire to a target tile and some tiles around it, then
 * removes itself. deploy plays client-side light, sound and camera shake, then sets the target
 * block on fire. Each tile from DiamondIterator.iterate(dest, 1, 2) has a one-in-two chance to
 * ignite if its block does not block. Last, the wand is dropped at the target and destroyed.
 */
package sports.entities.items;

import sports.Globals;
import sports.client.CameraShake;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.effects.FireStartEffect;
import sports.math.DiamondIterator;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.Block;
import sports.world.EntitySystem;
import sports.world.World;

public class WandOfFire extends Item
{

    public WandOfFire() {
        itemName = "Wand of Fire";
        itemDescription = "Burns target area. Holds 1 charge. LEFT CLICK to cast.";
        
        // It can be cast up to range 8, but never into a touchdown area.
        deployRange = 8;
        deployable = true;
        canDeployInTouchDownArea = false;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_wand_of_fire.png");
    }
    
    @Override
    public void deploy(Vector2i dest) {
        Unit unit = this.getCarrier();
        // Without a carrier nothing happens, and the wand keeps its charge.
        if (unit == null) { return; }
        
        playCastEffect(dest);
        
        // set fire!
        Block b = World.getInstance().getBlock(dest.x, dest.y);
        // The target block catches fire even if it is blocking; only the surrounding tiles skip
        // blocking blocks.
        if (b != null) {
            b.catchFire();
        }
        
        for (Vector2i pos : DiamondIterator.iterate(dest, 1, 2)) {
            // About half of the surrounding tiles are skipped, each decided by its own random
            // roll.
            if (Random.randf() < 0.5f) { continue; }
            Block b2 = World.getInstance().getBlock(pos.x, pos.y);
            if (b2 != null && b2.blockType.blocking == false) {
                b2.catchFire();
            }
        }
        
        // The carrier drops the wand before it is destroyed, so the carrier no longer holds it.
        unit.dropItem(this);
        this.setPos(dest.x, dest.y);
        
        this.destroyEntity();
    }
    
    public void playCastEffect(Vector2i dest) {
        if (Globals.isClient()) {
            FireStartEffect effect = new FireStartEffect();
            effect.setPos(dest);
            EntitySystem.getInstance().addClientsideEntity(effect);
            effect.initParticleSystem();
            
            Globals.gameClient.audio.playFireStart();
            
            CameraShake c = new CameraShake();
            c.doFireStartShake();
            Globals.gameClient.camera.addCameraShake(c);
            
            Globals.gameClient.audio.playFuseLit();
            Globals.gameClient.camera.playScreenFlash(255, 0, 0, 255, 50);
        }
    }
    
    @Override
    public void preActivate() {
        if (Globals.isClient()) {
            Globals.gameClient.audio.playPreExplosion();
        }
    }

}
