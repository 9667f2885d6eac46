/*
 * Throws up a shower of wood-splinter particles that fly up and then fall back under gravity. The
 * constructor looks up three splinter textures and asks for no initial particles.
 * initParticleSystem adds 26 particles in three batches of 10, 8 and 8. After each addParticle
 * call it overwrites the particle's texture with the batch's splinter texture, replacing the
 * inherited textureIndex that addParticle sets.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.random.Random;

/**
 * Shower of wood particles from an object being smashed to pieces.
 */

public class WoodExplodeEffect extends ParticleEffect
{
    int numWoodTextures = 3;
    int[] woodTextureIndex = new int[numWoodTextures];
    
    public WoodExplodeEffect() {
        super(30);
        // Zero initial particles; the splinters come from the overridden initParticleSystem.
        initialParticles = 0;
        
        // particleLifetimeMin keeps its inherited value, so lifetimes run from that value up to
        // 3000.
        particleLifetimeMax = 3000;
        
        woodTextureIndex[0] = TextureSystem.get().getTextureIndexByName("particle_wood_splinter.png");
        woodTextureIndex[1] = TextureSystem.get().getTextureIndexByName("particle_wood_splinter_2.png");
        woodTextureIndex[2] = TextureSystem.get().getTextureIndexByName("particle_wood_splinter_3.png");
    }

    
    @Override
    public void initParticleSystem() {
        // Each batch adds one kind of splinter, for 10+8+8 = 26 particles in all.
        for (int i=0; i<10; i++) {
            Particle rubble = addParticle();
            rubble.textureIndex = woodTextureIndex[0];
        }
        for (int i=0; i<8; i++) {
            Particle rubble = addParticle();
            rubble.textureIndex = woodTextureIndex[1];
        }
        for (int i=0; i<8; i++) {
            Particle rubble = addParticle();
            rubble.textureIndex = woodTextureIndex[2];
        }
    }
    

    
    @Override
    public Particle addParticle() {
        Particle p = findFreeParticleSlot();
        if (p == null) { return null; }
        
        p.active = true;
        p.x = getX()+offsetX+(Random.randf()*1-0.5f);
        p.y = getY()+offsetY+(Random.randf()*1-0.5f);
        // Each splinter starts between 0.1 and 1.0 above offsetZ, so the splinters do not all
        // begin at one height.
        p.z = offsetZ+0.1f+Random.randf()*0.9f;
        
        p.vx = (Random.randf()*2-1)*2.0f;
        p.vy = (Random.randf()*2-1)*2.0f;
        p.vz = Random.randf()*2.0f+2.0f;
        // The negative az of -9.8 pulls splinters down after an upward launch with vz between 2
        // and 4.
        p.az = -9.8f;
        
        p.fadeOutPoint = 0.1f;
        p.fullyFadedInPoint = 0.97f;
        
        p.rotation = Random.randf()*360;
        p.rotationRate = Random.randf()*360+90;
        if (Random.randf()<0.5f) {
            p.rotationRate *= -1;
        }
        
        p.textureIndex = textureIndex;
        
        p.lifetime = Random.rand(particleLifetimeMax-particleLifetimeMin)+particleLifetimeMin;
        p.initialLifetime = p.lifetime;
        return p;
    }
    
}
