/*
 * Spawns a burst of smoke-puff particles tinted with a player colour. The constructor sets the
 * particle counts, the lifetime range and the texture. addParticle takes a free slot from the
 * inherited pool and gives it a small random position offset, outward drift, spin and lifetime. It
 * copies only the RGB of the stored colour and always uses a fixed half alpha.
 */
package sports.entities.effects;

import org.newdawn.slick.Color;

import sports.client.TextureSystem;
import sports.random.Random;

/**
 * Simple particle effect displaying a puff of smoke. Meant to appear when a unit changes team.
 */

public class UnitChangedOwnerEffect extends ParticleEffect
{

    private Color playerColor;

    public UnitChangedOwnerEffect(Color playerColor) {
        super(30);
        initialParticles = 30;
        particleLifetimeMin = 1000;
        particleLifetimeMax = 1500;
        
        this.playerColor = playerColor;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("particle_smoke_puff.png");
    }

    
    @Override
    public Particle addParticle() {
        Particle p = findFreeParticleSlot();
        // Returns null when the pool has no free slot, so callers must be ready for a null
        // particle.
        if (p == null) { return null; }
        
        p.active = true;
        // The factor randf()*2-1 centres the jitter on zero, so each puff starts at most about 0.1
        // tiles from the effect's position plus offset.
        p.x = getX()+offsetX+(Random.randf()*2-1)*0.1f;
        p.y = getY()+offsetY+(Random.randf()*2-1)*0.1f;
        p.z = offsetZ+0.3f;
        
        p.xy_drag = 0.87f;
        p.vx = (Random.randf()*2-1)*4.0f;
        p.vy = (Random.randf()*2-1)*4.0f;
        p.vz = Random.randf()*1.0f+0.5f;
        p.az = 2.0f;
        
        p.fadeOutPoint = 0.1f;
        p.fullyFadedInPoint = 0.77f;
        
        p.rotation = Random.randf()*360;
        p.rotationRate = Random.randf()*360+90;
        // Half of the puffs spin the other way; for example, a rate of 200 becomes -200.
        if (Random.randf()<0.5f) {
            p.rotationRate *= -1;
        }
        
        p.textureIndex = textureIndex;
        
        p.color.r = this.playerColor.r;
        p.color.g = this.playerColor.g;
        p.color.b = this.playerColor.b;
        // Alpha is fixed at 0.5, whatever alpha playerColor carries, so every puff stays
        // translucent.
        p.color.a = 0.5f;
        
        // With the limits 1000 and 1500 this is rand(500)+1000, so the lifetime falls between the
        // two limits.
        p.lifetime = Random.rand(particleLifetimeMax-particleLifetimeMin)+particleLifetimeMin;
        p.initialLifetime = p.lifetime;
        return p;
    }

}
