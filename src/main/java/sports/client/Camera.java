/*
 * Tracks a 2D camera position that update moves each frame in one of three modes, in priority
 * order: following an entity, an eased scroll toward a tile, or manual input from middle-mouse
 * drag, keys and optional edge scrolling. Active shakes are summed into getX and getY without
 * changing the stored position. A timed screen flash colour is kept alongside. Tiles map to screen
 * points as sx = (tileX - tileY) * 16 and sy = (tileX + tileY) * 12.
 */
package sports.client;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;

import sports.Globals;
import sports.entities.Entity;
import sports.math.Vector2i;

public class Camera {
	private float x;
	private float y;

	private float scrollSpeed = 0.6f;


	private float mouseScrollSpeed = 0.6f;
	private int mouseScrollEdgeRegion = 2;
	private boolean edgeScrollingEnabled = false;	//edge scrolling is disabled

	private boolean scrollingToTarget;
	private long scrollToTargetStartTime;
	private int scrollToTargetDuration;
	private float scrollToTargetStartX;
	private float scrollToTargetStartY;

	private float scrollTargetX = 0;
	private float scrollTargetY = 0;

	private boolean middleMouseDragging = false;
	private Vector2i middleMouseDraggingStart = new Vector2i();
	private float mouseDragScrollSpeed = 1f;

	/**
	 * Holds the active shakes. addCameraShake keeps at most one per shake group, and update drops
	 * the finished ones.
	 */
	private List<CameraShake> shakes = new ArrayList<>();

	public boolean checkKeyboard = true;

	private Color screenFlashColor = new Color(0, 0, 0, 0);
	private int screenFlashLifetime = 0;


	/**
	 * Returns the stored position plus the current offset of every active shake; with no shakes
	 * active it is just x.
	 */
	public float getX() {
		float cx = x;
		for (CameraShake c : shakes)
			cx += c.getX();
		return cx;
	}


	public float getY() {
		float cy = y;
		for (CameraShake c : shakes)
			cy += c.getY();
		return cy;
	}

	public boolean isScrollingToTarget() {
		return scrollingToTarget;
	}

	/**
	 * A new shake replaces every shake in its group with equal or lower priority, but is discarded
	 * if one with higher priority is running. For example, a default-priority hit shake that
	 * arrives during a bomb shake (priority 10) is ignored.
	 */
	public void addCameraShake(CameraShake shake) {
		List<CameraShake> shakesToRemove = new ArrayList<>();
		for (CameraShake c : shakes) {
			if (c.shakeGroup == shake.shakeGroup) {
				if (c.shakePriority > shake.shakePriority) {
					return;
				}
				else {
					//remove this shake, we are gonna replace it
					shakesToRemove.add(c);
				}
			}
		}
		for (CameraShake c : shakesToRemove)
			shakes.remove(c);
		shakes.add(shake);
	}


	private Entity followEntity;


	public void update(int deltaTime) {

		List<CameraShake> shakesToRemove = new ArrayList<>();

		for (CameraShake c : shakes) {
			c.update(deltaTime);
			if (c.isFinished())
				shakesToRemove.add(c);
		}

		for (CameraShake c : shakesToRemove)
			shakes.remove(c);




		// Mouse position in scaled screen pixels; Y is flipped against 300 because LWJGL measures
		// mouse Y from the bottom of the window.
		int sx = Mouse.getX() / Globals.config.getDisplayScale();
		int sy = 300 - Mouse.getY() / Globals.config.getDisplayScale();

		// Following an entity overrides both target scrolling and manual input.
		if (followEntity != null) {

			Vector2i screenPos = Globals.tileToScreen(followEntity.getX(), followEntity.getY(), followEntity.offsetX, followEntity.offsetY, followEntity.offsetZ);

			x = screenPos.x + getX() - 200.0f;
			y = screenPos.y + getY() - 150.0f;

		} else {
			if (scrollingToTarget) {
				// Progress comes from the client clock rather than from summed deltaTime, and is
				// clamped to the range 0 to 1.
				int timePassed = (int) (Globals.gameClient.getCurrentTime() - scrollToTargetStartTime);
				float progress = timePassed / (float) scrollToTargetDuration;
				progress = Math.max(0, Math.min(progress, 1));

				// The camera animation has slow in, fast, slow out animation (doesn't ease in completely), Sin(-0.5Pi) gives -1, Sin(0.5Pi) gives 1
				float sinAngle = ((progress - 0.5f) * (float) Math.PI);
				float sinAngleFraction = sinAngle / (float) Math.PI;

				// Maps progress 0..1 onto a sine running from -1 to 1, then rescales it to 0..1,
				// so movement is slow at both ends. At progress 0.25, animProgress is
				// (sin(-0.25π)+1)/2 ≈ 0.146.
				float animProgress = (float) (Math.sin(sinAngle) + 1.0) * 0.5f;

				x = scrollToTargetStartX + (scrollTargetX - scrollToTargetStartX) * animProgress;
				y = scrollToTargetStartY + (scrollTargetY - scrollToTargetStartY) * animProgress;

				if (progress >= 1) {
					scrollingToTarget = false;
					x = scrollTargetX;
					y = scrollTargetY;
				}
			} else {

				float scrollX = 0;
				float scrollY = 0;

				if (Mouse.isButtonDown(2)) {

					// On the first frame of a drag this only records the anchor. Later frames move
					// the camera opposite to the mouse and re-anchor, so dragging 5 pixels right
					// scrolls 5 left.
					if (!middleMouseDragging) {
						middleMouseDragging = true;
						middleMouseDraggingStart.x = sx;
						middleMouseDraggingStart.y = sy;
					} else {
						scrollX = -(sx - middleMouseDraggingStart.x) * mouseDragScrollSpeed;
						scrollY = -(sy - middleMouseDraggingStart.y) * mouseDragScrollSpeed;
						middleMouseDraggingStart.x = sx;
						middleMouseDraggingStart.y = sy;
					}
				} else {
					middleMouseDragging = false;
				}

				// Keys assign rather than add, so on that axis they override any drag movement.
				// When opposite keys are both held, the later check wins: D over A and S over W.
				if (checkKeyboard) {
					if (Keyboard.isKeyDown(Keyboard.KEY_A) || Keyboard.isKeyDown(Keyboard.KEY_LEFT))
						scrollX = -(float) deltaTime * scrollSpeed;
					if (Keyboard.isKeyDown(Keyboard.KEY_D) || Keyboard.isKeyDown(Keyboard.KEY_RIGHT))
						scrollX = (float) deltaTime * scrollSpeed;
					if (Keyboard.isKeyDown(Keyboard.KEY_W) || Keyboard.isKeyDown(Keyboard.KEY_UP))
						scrollY = -(float) deltaTime * scrollSpeed;
					if (Keyboard.isKeyDown(Keyboard.KEY_S) || Keyboard.isKeyDown(Keyboard.KEY_DOWN))
						scrollY = (float) deltaTime * scrollSpeed;
				}
				
				// Adds to whatever the keys or dragging produced. It triggers within
				// mouseScrollEdgeRegion pixels of the 400-by-300 bounds.
				if (edgeScrollingEnabled) {
					if (sx < mouseScrollEdgeRegion)
						scrollX -= (float) deltaTime * mouseScrollSpeed;
					if (sy < mouseScrollEdgeRegion)
						scrollY -= (float) deltaTime * mouseScrollSpeed;
					if (sx >= 400 - mouseScrollEdgeRegion)
						scrollX += (float) deltaTime * mouseScrollSpeed;
					if (sy >= 300 - mouseScrollEdgeRegion)
						scrollY += (float) deltaTime * mouseScrollSpeed;
				}
				x += scrollX;
				y += scrollY;
			}
		}


		// The flash lifetime counts down here; getScreenFlash hides the flash once the lifetime
		// reaches zero or less.
		if (screenFlashLifetime > 0)
			screenFlashLifetime -= deltaTime;
	}

	/**
	 * Returns the one shared Color instance, so callers see later changes. Alpha is forced to 0
	 * once the lifetime runs out and stays 0 until the next playScreenFlash.
	 */
	public Color getScreenFlash() {
		if (screenFlashLifetime <= 0) {
			screenFlashColor.a = 0;
		}
		return screenFlashColor;
	}


	/**
	 * Channels are given as 0-255 and stored as fractions from 0 to 1; duration uses the same
	 * units as update's deltaTime.
	 */
	public void playScreenFlash(int r, int g, int b, int a, int duration) {
		screenFlashColor.r = r / 255.0f;
		screenFlashColor.g = g / 255.0f;
		screenFlashColor.b = b / 255.0f;
		screenFlashColor.a = a / 255.0f;
		screenFlashLifetime = duration;

	}


	/**
	 * Starts an eased scroll from the current position. Tile (3,1) gives screen point (32,48), so
	 * the target is (-168,-102), which puts that point at offset 200,150 in the view.
	 */
	public void scrollTo(int tileX, int tileY, int duration) {
		scrollingToTarget = true;
		scrollToTargetStartTime = Globals.gameClient.getCurrentTime();
		scrollToTargetDuration = duration;
		scrollToTargetStartX = x;
		scrollToTargetStartY = y;

		// isometric tile position to screen position
		int sx = tileX * 16 - tileY * 16;
		int sy = tileX * 12 + tileY * 12;

		scrollTargetX = sx - 200;
		scrollTargetY = sy - 150;
	}

	/**
	 * Uses the same conversion as scrollTo but applies it at once, cancelling any scroll in
	 * progress.
	 */
	public void teleportTo(int tileX, int tileY) {
		scrollingToTarget = false;

		int sx = tileX * 16 - tileY * 16;
		int sy = tileX * 12 + tileY * 12;

		this.x = sx - 200;
		this.y = sy - 150;
	}

	public void startFollowingEntity(Entity e) {
		this.followEntity = e;
		Globals.log("startFollowingEntity " + followEntity);
	}

	public void stopFollowingEntity() {
		Globals.log("stopFollowingEntity " + followEntity);
		this.followEntity = null;
	}

	

}
