/*
 * Wraps a Slick Audio as a one-shot effect whose volume is scaled by the configured effect and
 * master volumes.
 */
package sports.client.audio;

import org.newdawn.slick.openal.Audio;

import sports.Globals;

public class Sound
{
	private Audio audio;
	
	public Sound(Audio audio)
	{
		this.audio = audio;
	}
	
	public void play()
	{
		audio.playAsSoundEffect(1.0f, Globals.config.getSoundEffectVolume() * Globals.config.getMasterVolume(), false);
	}
	
	/**
	 * For example, volume 0.8 with effect volume 0.5 and master 1.0 plays at 0.4.
	 */
	public void play(float volume)
	{ 
		audio.playAsSoundEffect(1.0f, volume * Globals.config.getSoundEffectVolume() * Globals.config.getMasterVolume(), false); 
	}
	
	public void play(float volume, float pitch)
	{ 
		audio.playAsSoundEffect(pitch, volume * Globals.config.getSoundEffectVolume() * Globals.config.getMasterVolume(), false); 
	}

}
