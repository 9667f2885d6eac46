/*
 * Simulates and draws a fixed pool of small sprites that launch from the entity's position, fall,
 * bounce off the floor and blocking tiles, spin and fade. The constructor builds the pool through
 * createParticleArray, and initParticleSystem fills initialParticles slots via addParticle, which
 * subclasses override to set their own launch values. Each clientUpdate emits particles on a
 * timer, advances active ones through Particle.update, then destroys the entity or marks it
 * dormant, which stops later updates.
 */
package sports.entities.effects;

import org.newdawn.slick.Color;
import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureEntry;
import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.math.MathUtil;
import sports.random.Random;
import sports.world.BlockType;
import sports.world.World;

public class ParticleEffect extends Entity {

	/**
	 * One pooled particle; active marks the slot as in use, and stopped is set once a floor bounce
	 * leaves it too slow to move.
	 */
	class Particle {
		float x, y, z;
		float vx, vy, vz;
		float ax, ay, az;
		float xy_drag = 1;
		boolean collideWithGround = true;
		boolean collideWithWalls = true;
		float bounceCoefficient = 0.8f;
		float rotation, rotationRate;
		boolean horizontalFlip;
		int textureIndex;
		Color color = new Color(255,255,255,255);
		float fadeOutPoint; 
		float fullyFadedInPoint;
		int lifetime;
		int initialLifetime;
		boolean active;
		boolean stopped;
		
		/**
		 * Adds acceleration to velocity, then velocity to position, with the frame time in
		 * seconds, so a 16 ms frame gives delta 0.016.
		 */
		void update(int deltaTime) {
			float delta = deltaTime / 1000.0f;
			
			// velocity and acceleration
			vx += ax * delta;
			vy += ay * delta;
			vz += az * delta;
			vx *= xy_drag;
			vy *= xy_drag;
			x += vx * delta;
			y += vy * delta;
			z += vz * delta;
			
			// collide with floor
			if (z < 0 && collideWithGround) {
				// Mirrors the position back above the floor and reflects vertical speed: with
				// coefficient 0.8 a hit at vz = -5 leaves vz = 4, and horizontal speed and spin
				// shrink too.
				z = -z;
				this.vz = -this.vz * bounceCoefficient;
				this.vx *= this.bounceCoefficient;
				this.vy *= this.bounceCoefficient;
				this.rotationRate *= 0.7f;
				
				// stop once the particle is slow enough
				float speedSquared = (vx*vx + vy*vy + vz*vz);
				// A squared speed under 10 is a speed under about 3.16 units per second.
				if (speedSquared < 10) {
					vz = 0;
					vy = 0;
					vx = 0;
					this.stopped = true;
				}
			}
			if (collideWithWalls) {
				
				// check to see if we are in a solid block for walls
				int tx = (int)(this.x + 0.5f);
				int ty = (int)(this.y + 0.5f);
				BlockType block = World.getInstance().getBlockType(tx,ty);
				if (block.blocking) {
					// Undoing only this frame's x step, or only its y step, shows which axis moved
					// the particle into the blocking tile.
					int reverted_x_tx = (int)(this.x - this.vx*delta + 0.5f);
					int reverted_y_ty = (int)(this.y - this.vy*delta + 0.5f);
					boolean blockedWithRevertedX = World.getInstance().getBlockType(reverted_x_tx, ty).blocking;
					boolean blockedWithRevertedY = World.getInstance().getBlockType(tx, reverted_y_ty).blocking;
					
					// only reverting y gets out, bounce along y
					if (blockedWithRevertedX && !blockedWithRevertedY) {
						this.y -= this.vy * delta;
						this.vy = -this.vy * this.bounceCoefficient;
					}
					// only reverting x gets out, bounce along x
					else if (!blockedWithRevertedX && blockedWithRevertedY) {
						this.x -= this.vx * delta;
						this.vx = -this.vx * this.bounceCoefficient;
					}
					// reverse both
					else {
						this.x -= this.vx * delta;
						this.vx = -this.vx * this.bounceCoefficient;
						this.y -= this.vy * delta;
						this.vy = -this.vy * this.bounceCoefficient;
					}
					this.rotationRate = -this.rotationRate;
				}
			}
			
			// rotation
			rotation += rotationRate * delta;
			
			// lifetime
			if (initialLifetime > 0) {
				lifetime -= deltaTime;
				if (lifetime <= 0) {
					this.active = false;
				}
			}
		}	
	}
	
	protected Particle[] particles;
	protected int maxParticles;
	private int freeParticleIndex;
	
	int particleLifetimeMin = 2000;
	int particleLifetimeMax = 2500;
	
	int initialParticles = 100;
	int spawnParticleInterval = 0;
	boolean dormant = false;

	int spawnParticleCounter = 0;	
	boolean autoRemove = true;
	
	public ParticleEffect(int maxParticles) {
		this.textureIndex = TextureSystem.get().getTextureIndexByName("particle_skeleton_head.png");
		
		this.maxParticles = maxParticles;
		
		// Called through the overridable method so a subclass can fill the pool with its own
		// particle type before any addParticle.
		createParticleArray();
		
		this.freeParticleIndex = 0;
		
		this.setRenderPriority(0.1f);
		if (Globals.isServer()) Log.error("Spawning particle system " + this + " on server!");
	}
	
	public void createParticleArray() {
		particles = new Particle[maxParticles];
		for (int i=0; i<maxParticles; i++) {
			particles[i] = new Particle();
			particles[i].active = false;
		}
	}
	
	public void initParticleSystem() {
		for (int i=0; i<initialParticles; i++) {
			this.addParticle();
		}
	}
	/**
	 * Returns the first inactive particle in array order, or null when all maxParticles are
	 * active, so callers must handle null.
	 */
	protected Particle findFreeParticleSlot() {
		for (int i =0; i<maxParticles; i++) {
			int index = (i + this.freeParticleIndex) % maxParticles;
			if (!particles[i].active) {
				this.freeParticleIndex = i + 1;
				return particles[i];
			}
		}
		return null;
	}
	
	/**
	 * Claims a free slot and launches it from the entity position with a random spin direction and
	 * an upward speed of 4 to 6; returns null when the pool is full.
	 */
	public Particle addParticle() {
		Particle p = findFreeParticleSlot();
		
		if (p == null) {
			return null;
		}
		
		p.active = true;
		p.x = getX() + this.offsetX;
		p.y = getY() + this.offsetY;
		p.z = this.offsetZ + 0.1f;
		// random horizontal velocity from -6 to 6 in each direction
		p.vx = ((Random.randf() * 2 - 1) * 6);
		p.vy = ((Random.randf() * 2 - 1) * 6);
		p.vz = Random.randf() * 2 + 4; 
		p.az = -9.8f;
		p.fadeOutPoint = 0.1f;
		p.fullyFadedInPoint = 0.97f;
		p.rotation = Random.randf() * 360f;
		p.rotationRate = Random.randf() * 360f + 90;
		if (Random.randf() < 0.5f) {
			p.rotationRate *= -1;
		}
		p.textureIndex = this.textureIndex;
		p.lifetime = Random.rand(particleLifetimeMax - particleLifetimeMin) + particleLifetimeMin;
		p.initialLifetime = p.lifetime;
		return p;
	}
	
	@Override
	public void clientUpdate(int delta) {
		super.clientUpdate(delta);
		
		if (dormant) {
			return;
		}
		
		// Leftover time carries over: with an interval of 2 and a 16 ms frame the loop emits 7
		// particles and keeps 2 ms, since it needs strictly more than one interval.
		if (spawnParticleInterval > 0) {
			spawnParticleCounter += delta;
			// update emitter
			while (spawnParticleCounter > spawnParticleInterval) {
				spawnParticleCounter -= spawnParticleInterval;
				addParticle();
			}
		}
		
		boolean anyActive = false;
		boolean anyMoving = false;
		
		// update particles
		for (Particle p : particles) {
			if (p.active) {
				p.update(delta);
				anyActive = true;
				if (!p.stopped) {
					anyMoving = true;
				}
			}
		}
		
		// check for self-destruct
		if (!anyActive && autoRemove) {
			this.destroyEntity();
		}
		// check for dormancy
		else if (!anyMoving) {
			dormant = true;
		}
	}
	
	@Override
	public void render(Renderer renderer) {
		Color c = new Color(255,255,255,255);
		
		for (Particle p : particles) {
			if (p.active) {
				TextureEntry textureEntry = TextureSystem.get().getTextureEntryByIndex(p.textureIndex);
				
				// Splits the position into a rounded tile and a fractional offset; tx + ox gives
				// p.x back, so the screen math is an isometric projection of the exact position.
				int tx = (int)(p.x + 0.5f);
				int ty = (int)(p.y + 0.5f);
				float ox = p.x - (float)tx;
				float oy = p.y - (float)ty;
				float oz = p.z;
				int sx = MathUtil.floorToInt(((float)tx + ox) * 16 - ((float)ty + oy) * 16 - (int)(Globals.gameClient.camera.getX()));
				int sy = MathUtil.floorToInt(((float)tx + ox) * 12 + (oy + (float)ty) * 12 - (int)Globals.gameClient.camera.getY());
				sy -= oz * 16;
				
				
				c.r = p.color.r;
				c.g = p.color.g;
				c.b = p.color.b;
				c.a = p.color.a;
				
				// apply fade effect
				if (p.fadeOutPoint > 0 || p.fullyFadedInPoint < 1) {
					// With fadeOutPoint 0.1 a particle with 5% of its life left draws at half
					// alpha; with fullyFadedInPoint 0.97 one at 98.5% also draws at half alpha
					// while fading in.
					float lifetimeRemaining = (float)p.lifetime / (p.initialLifetime);
					if (lifetimeRemaining < p.fadeOutPoint) {
						c.a *= lifetimeRemaining / p.fadeOutPoint;
					}
					else if (lifetimeRemaining > p.fullyFadedInPoint) {
						c.a *= 1 - (lifetimeRemaining - p.fullyFadedInPoint) / (1-p.fullyFadedInPoint);
					}
				}
				
				
				renderer.setColor(c);
				float depth = tx + ty + ox + oy + this.getRenderPriority();
				renderer.renderSprite(textureEntry.textureIndex, p.horizontalFlip, 
						sx, sy, depth, p.rotation, textureEntry.rotationX, textureEntry.rotationY);
			}
		}
	}
	
}
