package sports.client;

/**
 * Produces a sine offset for the camera. Its strength drops by the decay factor after each
 * completed wave and fades linearly to 0 over the duration.
 */
public class CameraShake {

	//keep track of how long the shake has been happening so we can finish it
	private int timePassed = 0;

	// how long the shake will take to finish
	public int duration = 500;

	// properties of wave
	public float waveStrengthX = 10.0f;
	public float waveStrengthY = 20.0f;

	// time for one shake wave; after each completed wave the wave strength is reduced (decay)
	public int waveIntervalX = 50;
	public int waveIntervalY = 250;

	// The strength of the wave will be reduced by this factor each wave interval, and if it's going
	// to be reduced, it must be >= 0 and <= 1, so this value is a percentage between 0 and 1
	// (decay == 1 means: no decay)
	public float waveDecayX = 0.8f;
	public float waveDecayY = 0.6f;

	// if there are multiple shakefx's running in the same group, the one with higher priority will
	// replace the one with lower priority. If the new shake has lower priority than the currently
	// running shake fx in the group, it won't play
	public int shakeGroup = 1;
	public int shakePriority = 1;

	// current offset caused by the camera shake effect (this is to be added to the cameras position)
	private float x = 0;
	private float y = 0;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isFinished() {
		// Camera.update drops a shake in the same frame that it reports finished.
		return timePassed >= duration;
	}

	public void update(int deltaTime) {

		timePassed += deltaTime;
		// duration must not be 0, or this division gives infinity or NaN.
		float overallProgress = ((float) timePassed) / duration;

		float progressX = ((float) timePassed) / waveIntervalX;
		float progressY = ((float) timePassed) / waveIntervalY;

		// Did we pass multiple boundaries of a complete wave interval since starting the shake fx? this is used to calculate the decay of the wave
		int completeWavesX = (int) progressX;
		int completeWavesY = (int) progressY;

		float decayX = 1.0f;
		// The decay is waveDecay raised to the number of completed waves. For example, with
		// interval 50 and timePassed 150-199 there are 3 waves, so 0.8 gives 0.512.
		for (int i = 0; i < completeWavesX; i++)
			decayX *= waveDecayX;

		float decayY = 1.0f;
		for (int i = 0; i < completeWavesY; i++)
			decayY *= waveDecayY;

		float overallDecay = 1.0f - overallProgress; // fades the wave strength linearly to 0 over the whole duration

		// One full sine cycle per interval, so the offset passes through 0 at every interval
		// boundary.
		x = (float) Math.sin(progressX * Math.PI * 2) * waveStrengthX * decayX * overallDecay;
		y = (float) Math.sin(progressY * Math.PI * 2) * waveStrengthY * decayY * overallDecay;

	}

	//common presets:
	public void doBombExplosionShake() {
		duration = 800;

		waveStrengthX = 10.0f;
		waveStrengthY = 30.0f;
		waveIntervalX = 50;
		waveIntervalY = 250;
		waveDecayX = 0.9f;
		waveDecayY = 0.7f;

		shakeGroup = 1;
		shakePriority = 10;
	}

	/**
	 * This preset and the two below leave shakePriority unchanged (1 by default), so a running
	 * priority-10 bomb shake in group 1 rejects them.
	 */
	public void doGibShake() {
		duration = 250;

		// A negative strength flips the direction of the first X swing.
		waveStrengthX = -6.0f;
		waveStrengthY = 16.0f;
		waveIntervalX = 7;
		waveIntervalY = 220;
		waveDecayX = 0.9f;
		waveDecayY = 0.7f;

		shakeGroup = 1;
	}

	public void doHitShake() {
		duration = 100;

		waveStrengthX = -6.0f;
		waveStrengthY = 14.0f;
		waveIntervalX = 120;
		waveIntervalY = 17;
		waveDecayX = 0.9f;
		waveDecayY = 0.7f;

		shakeGroup = 1;
	}

	public void doFireStartShake() {
		duration = 650;

		waveStrengthX = -4.0f;
		waveStrengthY = 4.0f;
		waveIntervalX = 20;
		waveIntervalY = 120;
		waveDecayX = 0.95f;
		waveDecayY = 0.75f;

		shakeGroup = 1;
	}

}
