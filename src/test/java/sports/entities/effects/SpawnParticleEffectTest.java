package sports.entities.effects;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The motes SpawnEffectAction shows where an entity appears: alpha is on Slick's 0 to 1 scale. */
public class SpawnParticleEffectTest
{
	@Test
	public void spawnMotesStartHalfToFullyOpaque()
	{
		SpawnParticleEffect effect = new SpawnParticleEffect();
		for (int i = 0; i < 30; i++)
		{
			float alpha = effect.addParticle().color.a;
			assertTrue("alpha " + alpha, alpha >= 128 / 255f && alpha <= 1);
		}
	}
}
