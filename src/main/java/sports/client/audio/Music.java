/*
 * Wraps a Slick Audio as a music track that loops at unit pitch and gain.
 */
package sports.client.audio;

import org.newdawn.slick.openal.Audio;

public class Music
{
	private Audio audio;
	
	public Music(Audio audio)
	{
		this.audio = audio;
	}
	
	public void play()
	{
		audio.playAsMusic(1.0f, 1.0f, true);
	}
	
	public void stop()
	{
		audio.stop();
	}
}
