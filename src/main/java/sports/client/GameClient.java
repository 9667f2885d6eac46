/*
 * Runs the game's client side: the constructor sets up the network client, window, renderer, GUI,
 * audio and textures, and runMainLoop then repeats one fixed sequence per frame until the window
 * closes or the exit flag is set. Each frame drains network messages, advances queued Actions one
 * at a time with a pause after each, updates input, camera, cursor, GUI and entities, then renders
 * at up to 60 frames per second. Hosting starts a server thread and connects to it on loopback,
 * while joining connects to a given address; both then switch the client game state. Screenshots,
 * slow motion and an earthquake effect on block heights are handled here too.
 */
package sports.client;

import com.esotericsoftware.kryonet.Client;
import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.Packet;
import sports.action.Action;
import sports.action.EndTurnAction;
import sports.client.audio.AudioSystem;
import sports.client.gameState.ClientGameState;
import sports.client.gameState.DisconnectedState;
import sports.client.gameState.IngameState;
import sports.client.gameState.MainMenuState;
import sports.client.gui.GUI;
import sports.client.gui.HUDChat;
import sports.client.gui.InputSystem;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.PlayerCursor;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.math.pathfinding.PathFinder;
import sports.server.DifficultyMode;
import sports.server.GameServer;
import sports.world.Block;
import sports.world.EntitySystem;

public class GameClient
{
	public Client client;
	private static final File screenshotDir = new File("screenshots");
	/**
	 * Millisecond time at which the current one-second FPS window began; it advances by exactly
	 * 1000, so a late check does not shift later windows.
	 */
	long lastSecondBoundary;
	int framesRenderedThisSecond;

	Renderer renderer;
	public ClientListener clientListener;
	public Camera camera = new Camera();
	public GUI gui = new GUI();
	public AudioSystem audio = new AudioSystem();
	public InputSystem input = new InputSystem();
	public ClientGameState clientGameState = new MainMenuState();

	public int cursorX;
	public int cursorY;
	/**
	 * Globals.getTime() value before which no cursor packet is sent; each send pushes it 50 later.
	 */
	public long nextCursorSend;
	public String clientVersionString = "FootBrawl Quest v1.0";
	public Player player;
	private Unit selectedUnit;
	public List<Player> players = Lists.newArrayList();
	private Action currentAction;
	/**
	 * Time left to wait after an action finishes before the next one may start; it may go below
	 * zero, which counts as finished.
	 */
	private int postActionDelay;
	/**
	 * Next number tried for a shotNNNN.png file name.
	 */
	private int nextScreenshotNum = 0;
	/**
	 * Whether F12 was held during the previous update.
	 */
	private boolean recordFrames = false;
	public boolean cheatCommandLineParameter = false;
	/**
	 * Remaining slow motion in real milliseconds; while positive, frame deltas are cut to a fifth.
	 */
	private int slowMotionDuration = 0;
	int earthquakeDuration = 3500;
	int earthquakeTimeLeft = 0;
	Vector2i earthquakePosition = new Vector2i(0, 0);
	private boolean ingame = false;
	private DifficultyMode selectedDifficultyMode;

	public GameClient()
	{
		Globals.gameClient = this;

		client = new Client();
		// Packet classes are registered with Kryo before the listener is added and the client is
		// started, so messages can be serialized from the first connection on.
		Packet.registerPackets(client.getKryo());

		clientListener = new ClientListener();
		clientListener.init(client);
		client.addListener(clientListener);

		// Creates the window and OpenGL context before the renderer, GUI and textures are set up.
		initDisplayMode();
		renderer = new Renderer();
		renderer.init();
		gui.init();
		audio.init();

		Keyboard.enableRepeatEvents(true);
		TextureSystem.get().loadTextures();

		// Starts the KryoNet client's update thread; no connection is made until connect is
		// called.
		client.start();
		audio.setMusicVolume(0.5f);
		determineNextScreenshotNum();
	}

	/**
	 * Closes the connection and returns the GUI to the main menu, removing the HUD and clearing
	 * all entities; the client game state itself is left as it is.
	 */
	public void reset()
	{
		client.close();
		ingame = false;
		currentAction = null;
		clientListener.reset();
		gui.root.findChild("IngameMenu").visible = false;
		gui.root.findChild("MainMenu").visible = true;
		gui.root.removeChild(gui.root.findChild("HUD"));
		EntitySystem.getInstance().reset();
	}

	/**
	 * Only names exactly 12 characters long of the form shotNNNN.png count; for example
	 * shot0041.png makes the next number at least 42, so new shots do not overwrite old ones.
	 */
	private void determineNextScreenshotNum()
	{
		if (screenshotDir.exists())
		{
			for (File file : screenshotDir.listFiles())
			{
				if (file.getName().startsWith("shot") && file.getName().endsWith(".png") && file.getName().length() == 12)
				{
					try
					{
						nextScreenshotNum = Math.max(nextScreenshotNum, Integer.parseInt(file.getName().substring(4, 8)) + 1);
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}
	}

	public void runMainLoop()
	{
		long lastTime = getCurrentTime();
		long currentTime = getCurrentTime();
		lastSecondBoundary = currentTime;

		// The initial state was assigned in a field initializer rather than through
		// transitionToGameState, so it is entered here.
		clientGameState.onEnterState();

		try
		{
			while (!Display.isCloseRequested() && !Globals.exitGame)
			{
				// ingame becomes true only after a successful connect, so a client still in the
				// menus never goes to the disconnected state.
				if (ingame && clientListener.isDisconnected())
					transitionToGameState(new DisconnectedState());

				currentTime = getCurrentTime();
				int deltaTime = (int) (currentTime - lastTime);

				// The countdown uses the real delta, then the delta is scaled; compound assignment
				// truncates, so a 16 ms frame becomes 3 ms.
				if (slowMotionDuration > 0)
				{
					slowMotionDuration -= deltaTime;
					deltaTime *= 0.2f;
				}

				// Messages are processed first so actions received this frame can start in the
				// same frame.
				clientListener.processMessages();
				processAction(deltaTime);
				try
				{
					// Only update is guarded; an error there is logged and the frame still plays
					// actions, updates audio and renders.
					update(deltaTime);
				}
				catch (Throwable e)
				{
					Log.error("Error in main loop", e);
				}
				audio.update(deltaTime);
				renderer.render();

				Display.update();
				Display.sync(60);

				lastTime = currentTime;
			}
		}
		finally
		{
			// Runs on a normal exit or an exception, so the exit flag is always set and the
			// display and audio released.
			Globals.exitGame = true;

			Display.destroy();
			audio.dispose();
		}
	}

	/**
	 * While no action is playing, actions are pulled from the queue until one needs more than this
	 * frame: invalid ones are dropped, and ones whose begin returns true are enacted at once. For
	 * example, with a queue of an instant action A and a longer action B, A is enacted and B is
	 * begun and updated once in the same frame.
	 */
	private void processAction(int delta)
	{
		if (postActionDelay > 0)
		{
			postActionDelay -= delta;
			return;
		}

		if (currentAction != null)
		{
			if (currentAction.update(delta))
			{
				completeAction();
			}
		}
		else
		{
			boolean ranUpdate = false;
			while (!ranUpdate && !clientListener.actions.isEmpty())
			{
				currentAction = clientListener.actions.remove();
				// The camera moves before the validity check, so an invalid action can still move
				// the camera.
				if (currentAction.shouldMoveCameraToAction())
				{
					currentAction.moveCameraToAction();
				}
				if (!currentAction.isValid())
				{
					Log.error("Client ignoring invalid action " + currentAction);
					HUDChat.get().addMessage("ERROR", ": ", "Client ignoring invalid action " + currentAction, 255, 255, 255);
					PathFinder.invalidatePaths();
					currentAction = null;
				}
				else if (currentAction.begin())
				{
					completeAction();
				}
				else
				{
					if (currentAction.update(delta))
					{
						completeAction();
					}
					ranUpdate = true;
				}
			}
		}
	}

	/**
	 * Enacts the action's effect, then clears cached paths and moves because the world may have
	 * changed; the post-action delay is read before the action is released.
	 */
	private void completeAction()
	{
		currentAction.enact();
		PathFinder.invalidatePaths();
		renderer.clearCachedMoves();
		postActionDelay = currentAction.getPostActionDelay();
		currentAction = null;
	}

	/**
	 * True while an action is playing or any are still queued.
	 */
	public boolean hasActionsInProgress()
	{
		return currentAction != null || !clientListener.actions.isEmpty();
	}

	public Action getCurrentAction()
	{
		return currentAction;
	}

	/**
	 * Frames captured while F12 is held; they are written to disk only when the key is released.
	 */
	private List<ByteBuffer> heldShots = Lists.newArrayList();

	public void update(int deltaTime)
	{
		// Holding F12 captures one frame per update; the frame on which it is released writes all
		// held frames and empties the list.
		boolean newRecording = Keyboard.isKeyDown(Keyboard.KEY_F12);
		if (recordFrames && !newRecording)
		{
			for (ByteBuffer buffer : heldShots)
			{
				saveScreenshot(buffer);
			}
			heldShots.clear();
		}
		else if (newRecording)
		{
			heldShots.add(renderer.screenshot());
		}
		recordFrames = newRecording;

		input.update(deltaTime);
		camera.update(deltaTime);
		updateCursor();
		gui.update(deltaTime);
		updateFramerateCounter();

		// Entities update first; destroys and additions queued during the updates are applied only
		// after the loop.
		for (Entity e : EntitySystem.getInstance())
		{
			e.clientUpdate(deltaTime);
		}

		if (earthquakeTimeLeft > 0)
			earthquakeTimeLeft -= deltaTime;

		EntitySystem.getInstance().applyDestroyList();
		EntitySystem.getInstance().applyAddEntitiesList();
		clientGameState.update(deltaTime);
	}

	/**
	 * The old state is left before the new one is assigned and entered.
	 */
	public void transitionToGameState(ClientGameState newGameState)
	{
		clientGameState.onLeaveState();
		clientGameState = newGameState;
		clientGameState.onEnterState();
	}

	public void updateCursor()
	{
		// Mouse pixels are divided by the display scale into the 400x300 logical screen, and Y is
		// flipped because LWJGL counts it from the bottom; at scale 2, mouse (200, 500) becomes
		// (100, 50).
		int sx = Mouse.getX() / Globals.config.getDisplayScale();
		int sy = 300 - Mouse.getY() / Globals.config.getDisplayScale();

		Vector2i tilePos = Globals.screenToTile(sx, sy);

		// The local cursor follows every tile change, but a change within 50 of the last send is
		// not sent; the next tile change after that sends the then-current tile.
		if (tilePos.x != cursorX || tilePos.y != cursorY) // If the mouse has moved to a new square since last frame
		{
			cursorX = tilePos.x;
			cursorY = tilePos.y;

			if (player != null)
			{
				PlayerCursor cursor = player.getPlayerCursor();
				if (cursor != null)
				{
					cursor.setPos(cursorX, cursorY);
				}
			}

			if (Globals.getTime() >= nextCursorSend)
			{
				Packet.Packet3SetCursorPosition msg = new Packet.Packet3SetCursorPosition();
				msg.x = cursorX;
				msg.y = cursorY;
				client.sendTCP(msg);
				nextCursorSend = Globals.getTime() + 50;
			}
		}
	}

	/**
	 * Called once per update; the title shows the frames counted during the previous one-second
	 * window.
	 */
	public void updateFramerateCounter()
	{
		if (getCurrentTime() - lastSecondBoundary > 1000)
		{
			Display.setTitle(clientVersionString + "  FPS: " + framesRenderedThisSecond);
			framesRenderedThisSecond = 0;
			lastSecondBoundary += 1000;
		}
		framesRenderedThisSecond++;
	}

	public long getCurrentTime()
	{
		// Converts timer ticks to milliseconds; with a resolution of 1,000,000 ticks per second,
		// 5,000,000 ticks give 5000.
		return Sys.getTime() * 1000 / Sys.getTimerResolution();
	}

	public void screenshot()
	{
		saveScreenshot(renderer.screenshot());
	}

	/**
	 * Takes the first shotNNNN.png name not on disk, moving the counter past it, and reads the
	 * buffer as four bytes per pixel with rows bottom-up, flipping them and dropping the fourth
	 * byte so the image is opaque.
	 */
	private void saveScreenshot(ByteBuffer data)
	{
		if (!screenshotDir.exists())
		{
			screenshotDir.mkdirs();
		}

		File file;
		for (file = new File(screenshotDir, String.format("shot%04d.png", nextScreenshotNum++)); file.exists(); file = new File(screenshotDir,
				String.format("shot%04d.png", nextScreenshotNum++)))
		{
		}
		String format = "PNG";

		int width = Display.getWidth();
		int height = Display.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				// Pixel (x, y) starts at byte (x + width*y)*4; with width 800, pixel (2, 1) starts
				// at byte 3208.
				int i = (x + width * y) * 4;
				int r = (data.get(i) & 0xFF);
				int g = (data.get(i + 1) & 0xFF);
				int b = (data.get(i + 2) & 0xFF);
				// Buffer row 0 goes to the image's bottom row, height-1.
				image.setRGB(x, height - (y + 1), (0xFF << 24) | (r << 16) | (g << 8) | b);
			}
		}

		try
		{
			ImageIO.write(image, format, file);
		}
		catch (IOException e)
		{
			Log.error("Failed to capture screen shot", e);
		}
	}

	/**
	 * The window is the 400x300 logical size times the display scale, and the icons are set before
	 * the window is created; on failure the stack trace is printed and the process exits with
	 * status 0.
	 */
	void initDisplayMode()
	{
		ByteBuffer[] list = new ByteBuffer[2];
		list[0] = loadByteBufferImage("res/images/appIcon16x16.png");
		list[1] = loadByteBufferImage("res/images/appIcon32x32.png");

		Display.setIcon(list);
		try
		{
			Display.setDisplayMode(new DisplayMode(400 * Globals.config.getDisplayScale(), 300 * Globals.config.getDisplayScale()));
			Display.create();
			Display.setTitle(clientVersionString);

			// Hide the mouse cursor - we will draw it in-game.
			Cursor emptyCursor = new Cursor(1, 1, 0, 0, 1, BufferUtils.createIntBuffer(1), null);
			Mouse.setNativeCursor(emptyCursor);
		}
		catch (LWJGLException e)
		{
			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Turns getRGB's ARGB ints into RGBA bytes, top row first; the shifts sign-extend but the byte
	 * cast keeps the low eight bits, so 0x80FF4020 gives FF, 40, 20, 80.
	 */
	private ByteBuffer loadByteBufferImage(String filename)
	{
		BufferedImage image = null;
		try {
		image = ImageIO.read(new File(filename));
		} catch (IOException e) {
		e.printStackTrace();
		}
		// Four bytes per pixel, so a 16x16 icon needs 1024 bytes.
		int imageByteSize = 4 * image.getWidth() * image.getHeight();
		byte[] buffer = new byte[imageByteSize];
		int bytesWritten = 0; // Keep track of our position in the buffer
		for (int i = 0; i < image.getHeight(); i++) // For each row
		{
		for (int j = 0; j < image.getWidth(); j++) // For each column
		{
		// Get the color and shift it into place
		int color = image.getRGB(j, i);
		// Capture the color values
		buffer[bytesWritten++] = (byte) (color << 8 >> 24); // Red
		buffer[bytesWritten++] = (byte) (color << 16 >> 24); // Green
		buffer[bytesWritten++] = (byte) (color << 24 >> 24); // Blue
		buffer[bytesWritten++] = (byte) (color >> 24); // Alpha
		// Notice that the color values are casted from int to byte. This is
		// because we're getting color values from getRGB(), but it returns
		// integers and we need bytes.
		}
		}
		return ByteBuffer.wrap(buffer);
	}

	/**
	 * Makes up to five attempts with a 10-second timeout each and a one-second pause after each
	 * failure; ingame is set only on success, and an interrupted pause returns at once.
	 */
	public void connect(String serverName, int serverPort)
	{
		int retries = 0;
		boolean retry = true;
		while (retries < 5 && retry)
		{
			retry = false;
			retries++;
			try
			{
				client.connect(10000, serverName, serverPort);
				ingame = true;
			}
			catch (IOException e)
			{
				retry = true;
				e.printStackTrace();
				client.close();
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					return;
				}
			}
		}
	}

	/**
	 * A unit marked for destroy reads as no selection, though the field still holds it.
	 */
	public Unit getSelectedUnit()
	{
		if (selectedUnit != null && !selectedUnit.isMarkedForDestroy())
			return selectedUnit;
		else
			return null;
	}

	public void setSelectedUnit(Unit u)
	{
		if (selectedUnit != null && player != null)
		{
		}

		selectedUnit = u;
	}

	public void selectNextUnit()
	{
		if (Globals.gameClient.client == null || !Globals.gameClient.client.isConnected())
		{
			return;
		}

		// IDs are scanned from the selected unit's ID, wrapping at highestEntityID+1; with highest
		// ID 9 and start 7 the order is 7, 8, 9, 0 up to 6. The first unit this client may order
		// with a move or act left, other than the current one, is selected; if none exists the
		// selection is kept.
		int start = 0;
		if (getSelectedUnit() != null)
		{
			start = getSelectedUnit().entityID;
		}

		for (int i = 0; i <= EntitySystem.getInstance().highestEntityID; i++)
		{
			int entityID = (i + start) % (EntitySystem.getInstance().highestEntityID + 1);
			Unit u = EntitySystem.getInstance().get(entityID, Unit.class);
			if (u != null && u.canClientOrderThisUnit() && (!u.alreadyMoved || !u.alreadyActed) && u != getSelectedUnit())
			{
				setSelectedUnit(u);
				camera.scrollTo(u.getX(), u.getY(), 500);
				break;
			}
		}
	}

	public void requestEndTurn()
	{
		if (Globals.gameClient.client == null || !Globals.gameClient.client.isConnected())
		{
			return;
		}

		// Clears the selection, then sends the turn and round this client currently sees.
		Globals.gameClient.setSelectedUnit(null);
		EndTurnAction endTurnAction = new EndTurnAction();
		endTurnAction.currentTeamTurn = GameInfo.getInstance().currentTeamTurn;
		endTurnAction.currentRoundNumber = GameInfo.getInstance().roundNumber;
		Globals.gameClient.client.sendTCP(endTurnAction);
	}

	public void onPlayerAttached(Player p)
	{
		// The local player is the one whose connection ID equals this client's KryoNet ID; every
		// attached player, local or not, is added to the list.
		if (p.connectionID == client.getID())
		{
			Log.info("Hooked up local player entity " + p);
			player = p;
		}
		players.add(p);
	}

	public void onPlayerDestroyed(Player p)
	{
		players.remove(p);
	}

	public int getNumPlayers()
	{
		return players.size();
	}

	public boolean getCheatsEnabled()
	{
		// && binds tighter than ||, so cheats need a local player plus either that player's flag,
		// or at most one player and the command-line flag.
		return (player != null && (player.getCheatsEnabled() || (players.size() <= 1) && cheatCommandLineParameter));
	}

	public void playSlowMotion(int duration)
	{
		// Overlapping requests keep the longer remaining time; with 300 left, a request for 200
		// leaves 300.
		slowMotionDuration = Math.max(slowMotionDuration, duration);
	}

	public void hostGame(DifficultyMode mode)
	{
		selectedDifficultyMode = mode;
		// The server runs on its own thread; the client waits until it is ready, then connects on
		// loopback at port 54555 and enters the ingame state whether or not that connect
		// succeeded.
		Globals.gameServerThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Globals.serverThreadID = Thread.currentThread().getId();
				new GameServer(selectedDifficultyMode).run();
			}
		});
		Globals.gameServerThread.setName("ServerControl");
		Globals.gameServerThread.start();
		Globals.waitForServerReady();
		connect("127.0.0.1", 54555);
		transitionToGameState(new IngameState());
	}

	public void joinGame(String serverAddress)
	{
		connect(serverAddress, 54555);
		// When every attempt failed, the disconnect screen leads back to the main menu.
		transitionToGameState(ingame ? new IngameState() : new DisconnectedState());
		Globals.gameClient.gui.setFocus(null);
	}

	public void playEarthquake(int tx, int ty)
	{
		// A new quake restarts the full duration and replaces the previous epicenter.
		earthquakeTimeLeft = earthquakeDuration;
		earthquakePosition.x = tx;
		earthquakePosition.y = ty;
		Globals.log("playing earthquake at " + tx + "," + ty);
		audio.playEarthquake();
	}

	public float getBlockZOffsetForEarthquake(Block b, int tx, int ty)
	{
		// magnitude rises from 0 to 1 at mid-quake and back to 0; distance is clamped to 4 tiles,
		// so falloff stays at or above cos(4/7 * pi/2), about 0.62. The block's own noise value
		// shifts the phase of a wobble of amplitude 5; at the epicenter mid-quake the offset is 20
		// plus or minus 5.
		if (earthquakeTimeLeft > 0 && b != null)
		{
			float progress = (float) earthquakeTimeLeft / earthquakeDuration;
			float magnitude = (float) Math.sin(progress * Math.PI);
			float dist = new Vector2i(tx, ty).distancef(earthquakePosition);
			float max_radius = 7;
			float noise_dist_factor = 3;
			dist = Math.min(dist, max_radius - noise_dist_factor);
			float strength = 20;
			float noiseStrength = 5;
			float falloff = (float) Math.cos((dist / max_radius) * Math.PI * 0.5);
			float noise = (float) Math.sin((earthquakeTimeLeft + b.noise) / 50.0) * noiseStrength;
			return (strength * magnitude * falloff) + (noise * magnitude * falloff);
		}
		return 0;
	}
}
