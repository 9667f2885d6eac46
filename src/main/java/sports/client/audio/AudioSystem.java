/*
 * Loads sound effects and music tracks from OGG files under res at startup and offers one play
 * method per game event. Effects are wrapped in Sound and music in Music, and both play through
 * Slick's SoundStore, whose music volume this class drives. Jingles go through playJingle, which
 * opens a short quiet window. update is called each frame with the elapsed time; it ducks the
 * music during that window and fades it back afterwards. init must run before any play method, and
 * dispose shuts OpenAL down.
 */
package sports.client.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lwjgl.openal.AL;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.openal.SoundStore;

import sports.Globals;

public class AudioSystem
{
	/**
	 * Short effect clips, each decoded fully into memory by loadSound.
	 */
	private Sound footstep;
	private Sound throwBall;
	private Sound victory;
	private Sound ting;
	private Sound hit;
	private Sound pickup_item;
	private Sound slide;
	private Sound bump;
	private Sound swoosh;
	/**
	 * Music tracks are streamed from disk by loadMusic rather than decoded up front.
	 */
	private Music knightsTheme;
	private Music undeadTheme;
	private Music menuTheme;
	private Music spookyTheme;
	private Sound defeatJingle;
	private Sound victoryJingle;
	private Sound ballBounce;
	private Sound splattt;
	private Sound jingle_fumble;
	private Sound jingle_brutality;
	private Sound jingle_undead_brutality;
	private Sound jingle_find_item;
	private Sound jingle_find_item_good;
	private Sound jingle_spooky_alert_2;
	private Sound jingle_mysterious;
	private Sound life_charm_used;
	private Sound fuse_lit;
	private Sound pre_explosion;
	private Sound explosion;
	private Sound charge_up;
	private Sound charge_burst;
	private Sound ref_whistle;
	private Sound incinerate;
	private Sound fire_start;
	private Sound wall_smash;
	private Sound end_turn_alert;
	private Sound earthquake;
	private Sound summon_cast;
	private Sound spell_cast;
	
	/**
	 * Game-clock time until which music stays ducked; playJingle sets it 1000 ahead of the current
	 * time.
	 */
	private long quietMusicUntil;
	private boolean lastQuietMusic;
	/**
	 * Fade rates are volume change per unit of update delta, so ducking is fast and recovery slow.
	 * At a delta of 16, a fade down drops 0.48 per call and a fade up rises 0.016.
	 */
	private float quietMusicFadeDownRate = 0.03f;
	private float quietMusicFadeUpRate = 0.001f;
	
	/**
	 * Loads the clips in order. The first IOException, such as a missing file, prints the stack
	 * trace and ends the process with status 1, so later fields are never loaded.
	 */
	public void init()
	{
		try
		{
			footstep = loadSound(new File("res/sounds/footstep.ogg"));
			throwBall = loadSound(new File("res/sounds/throw_ball.ogg"));
			victory = loadSound(new File("res/sounds/victory.ogg"));
			ting = loadSound(new File("res/sounds/Ting.ogg"));
			hit = loadSound(new File("res/sounds/hit.ogg"));
			pickup_item = loadSound(new File("res/sounds/pickup_item.ogg"));
			slide = loadSound(new File("res/sounds/slide.ogg"));	
			bump = loadSound(new File("res/sounds/bump.ogg"));		
			swoosh = loadSound(new File("res/sounds/swoosh.ogg"));
			
			knightsTheme = loadMusic(new File("res/music/knights_theme.ogg"));
			undeadTheme = loadMusic(new File("res/music/undead_theme.ogg"));
			menuTheme = loadMusic(new File("res/music/menu_theme.ogg"));
			spookyTheme = loadMusic(new File("res/music/spooky.ogg"));
			
			defeatJingle = loadSound(new File("res/sounds/jingle_defeat.ogg"));
			victoryJingle = loadSound(new File("res/sounds/jingle_victory.ogg"));
			ballBounce = loadSound(new File("res/sounds/ballBounce.ogg"));
			splattt = loadSound(new File("res/sounds/splattt.ogg"));
			jingle_fumble = loadSound(new File("res/sounds/jingle_fumble.ogg"));
			jingle_brutality = loadSound(new File("res/sounds/jingle_brutality.ogg"));
			jingle_find_item = loadSound(new File("res/sounds/jingle_find_item.ogg"));
			jingle_find_item_good = loadSound(new File("res/sounds/jingle_find_item_good.ogg"));
			jingle_spooky_alert_2 = loadSound(new File("res/sounds/jingle_spooky_alert_2.ogg"));
			jingle_mysterious = loadSound(new File("res/sounds/jingle_mysterious.ogg"));
			
			life_charm_used = loadSound(new File("res/sounds/life_charm_used.ogg"));
			fuse_lit = loadSound(new File("res/sounds/fuse_lit.ogg"));
			pre_explosion = loadSound(new File("res/sounds/pre_explosion.ogg"));
			explosion = loadSound(new File("res/sounds/explosion.ogg"));
			charge_up = loadSound(new File("res/sounds/charge_up.ogg"));
			charge_burst = loadSound(new File("res/sounds/charge_burst.ogg"));
			ref_whistle = loadSound(new File("res/sounds/ref_whistle.ogg"));
			fire_start = loadSound(new File("res/sounds/fire_start.ogg"));
			incinerate = loadSound(new File("res/sounds/incinerate.ogg"));
			wall_smash = loadSound(new File("res/sounds/wall_smash.ogg"));
			earthquake = loadSound(new File("res/sounds/earthquake.ogg"));
			summon_cast = loadSound(new File("res/sounds/summon_cast.ogg"));
			spell_cast = loadSound(new File("res/sounds/spell_cast.ogg"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public void update(int delta)
	{
		// Lets SoundStore service streamed music each frame, with the same delta used for fading.
		SoundStore.get().poll(delta);
		
		// Handle timed up-/down fading of music
		boolean quietMusic = Globals.gameClient.getCurrentTime() < quietMusicUntil;				
		// While ducked, the target is 30% of the configured music level. With music 0.8 and master
		// 1.0 it is 0.24 ducked and 0.8 otherwise.
		float desiredVolume = (quietMusic ? 0.3f : 1.0f) * Globals.config.getMusicVolume() * Globals.config.getMasterVolume();		
		float currentVolume = getMusicVolume();
		
		// Moves the current volume toward the target by rate times delta, clamped so it never
		// overshoots. With music and master at 1.0 and delta 16, ducking goes from 1.0 to 0.52 and
		// then clamps at 0.3. After the window ends it climbs 0.016 per call and reaches 1.0 in
		// about 44 calls.
		if (currentVolume > desiredVolume)
		{
			float newVolume = currentVolume - quietMusicFadeDownRate * delta;
			newVolume = Math.max(newVolume, desiredVolume);
			setMusicVolume(newVolume);
		}
		else if (currentVolume < desiredVolume)
		{
			float newVolume = currentVolume + quietMusicFadeUpRate * delta;
			newVolume = Math.min(newVolume, desiredVolume);
			setMusicVolume(newVolume);
		}
	}
	
	/**
	 * These pass straight through to the global SoundStore. A music volume set here is pulled back
	 * toward the configured target by the next update.
	 */
	public float getMusicVolume() { return SoundStore.get().getMusicVolume(); }
	public float getSoundVolume() { return SoundStore.get().getSoundVolume(); }
	public void setMusicVolume(float volume) { SoundStore.get().setMusicVolume(volume); }
	public void setSoundVolume(float volume) { SoundStore.get().setSoundVolume(volume); }
	
	/**
	 * Decodes the whole OGG into memory, then closes the stream in finally whether decoding
	 * returned or threw. The null check covers a FileInputStream that failed to open.
	 */
	private Sound loadSound(File file) throws IOException
	{
		InputStream stream = null;
		
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
			return new Sound(AudioLoader.getAudio("OGG", stream));
		}
		finally
		{
			if (stream != null)
				stream.close();
		}
	}
	
	/**
	 * Opens the file as a streaming source by URL, so no stream is held here and the data is read
	 * during playback.
	 */
	private Music loadMusic(File file) throws IOException
	{
		return new Music(AudioLoader.getStreamingAudio("OGG", file.toURI().toURL()));
	}
	
	/**
	 * Each theme is played with looping on, so it repeats until stopped.
	 */
	public void playKnightsTheme()
	{
		knightsTheme.play();
	}
	public void playUndeadTheme()
	{
		undeadTheme.play();
	}
	public void playMenuTheme() 
	{
		menuTheme.play();		
	}
	
	public void playSpookyTheme() 
	{
		spookyTheme.play();		
	}
	
	/**
	 * Stops the menu, knights and undead themes first so the jingle is heard without them.
	 */
	public void playDefeatJingle()
	{
		menuTheme.stop();
		knightsTheme.stop();
		undeadTheme.stop();
		
		defeatJingle.play();
	}
	
	public void playVictoryJingle()
	{
		menuTheme.stop();
		knightsTheme.stop();
		undeadTheme.stop();
		
		victoryJingle.play();
	}
	
	/**
	 * Volume stays at 1.0 before config scaling; only the pitch varies per call.
	 */
	public void playFootstep(float pitch) {
		footstep.play(1.0f, pitch);
	}
	
	public void playThrow() {
		throwBall.play(); 
	}
	
	/**
	 * A catch reuses the footstep clip at default volume and pitch.
	 */
	public void playCatch() {
		footstep.play();
	}
	
	/**
	 * Ting always plays raised, at pitch 1.2.
	 */
	public void playTing() {
		ting.play(1.0f, 1.2f); 
	}
	
	public void playHit() {
		hit.play(); 
	}
	
	public void playSlide() {
		slide.play();
	}
	
	/**
	 * Bump plays at 80% of the effect volume.
	 */
	public void playBump() {
		bump.play(0.8f);
	}
	
	public void playSwoosh() {
		swoosh.play(); 
	}

	public void playBallBounce() 
	{
		ballBounce.play();
	}

	public void playPickup() 
	{
		pickup_item.play();
	}

	public void playSplattt() 
	{
		splattt.play();
	}
	
	/**
	 * Jingles route through playJingle so the music ducks while they play.
	 */
	public void playFumbleJingle()
	{
		playJingle(jingle_fumble);		
	}
	
	public void playBrutalityJingle()
	{
		playJingle(jingle_brutality);		
	}
	
	public void playUndeadBrutalityJingle()
	{
		playJingle(jingle_brutality);		
	}
	
	public void playFindItemJingle()
	{
		playJingle(jingle_find_item);		
	}
	
	public void playFindItemGoodJingle()
	{
		playJingle(jingle_find_item_good);		
	}
	
	public void playTrappedChestJingle()
	{
		playJingle(jingle_fumble);		
	}
	
	public void playSpookyAlertJingle()
	{
		playJingle(jingle_spooky_alert_2);		
	}
	
	public void playMysteriousJingle()
	{
		playJingle(jingle_mysterious);		
	}
	
	/**
	 * Each call restarts the window at now plus 1000. Rapid jingles therefore keep the music
	 * ducked until 1000 after the last one.
	 */
	private void playJingle(Sound jingle)
	{
		jingle.play();
		quietMusicUntil = Globals.gameClient.getCurrentTime() + 1000;
	}

	public void playLifeCharmUsed() {
		life_charm_used.play();
	}

	/**
	 * The fuse sound plays at 40% of the effect volume.
	 */
	public void playFuseLit() {
		fuse_lit.play(0.4f);
	}

	public void playPreExplosion() {
		pre_explosion.play();
	}

	public void playExplosion() {
		explosion.play();
	}

	public void playChargeUp() {
		charge_up.play();
	}

	public void playChargeBurst() {
		charge_burst.play();
	}

	public void playRefWhistle() {
		ref_whistle.play();
	}

	public void playFireStart() {
		fire_start.play();
	}

	public void playIncinerate() {
		incinerate.play();
	}

	public void playWallSmash() {
		wall_smash.play();
	}

	public void playEndTurnAlert() 
	{
		playJingle(jingle_find_item);	
	}

	public void playEarthquake() {
		earthquake.play();
	}

	public void playSummonCast() {
		summon_cast.play();
	}

	public void playSpellCast() {
		spell_cast.play();
	}

	/**
	 * Destroys the OpenAL context, so no audio call may follow.
	 */
	public void dispose()
	{
		AL.destroy();
	}
}
