package sports;

import java.util.concurrent.Semaphore;

import org.newdawn.slick.Color;
import org.newdawn.slick.util.Log;

import sports.client.GameClient;
import sports.client.gameState.IntroState;
import sports.config.Config;
import sports.entities.Unit;
import sports.entities.items.Sword;
import sports.math.MathUtil;
import sports.math.Vector2i;
import sports.server.GameServer;
import sports.util.EntityUpdater;

/**
 * State shared by the client and the hosted server, and the program's start. When hosting, both
 * run in one JVM: the server on the thread whose id is serverThreadID, the client on the others.
 */
public class Globals
{
	public static final Config config = Config.load();
	public static final EntityUpdater entityUpdater = new EntityUpdater();
	public static volatile GameClient gameClient;
	public static volatile GameServer gameServer;
	public static volatile Thread gameServerThread;
	public static volatile long serverThreadID = -1;
	public static volatile boolean exitGame = false;

	private static final Semaphore serverReady = new Semaphore(0);
	// One colour per player, indexed by connection id modulo 8 like the knights' texture slots.
	private static final int[][] playerColors = { { 255, 255, 255 }, { 87, 191, 240 }, { 240, 70, 60 }, { 90, 220, 80 },
			{ 250, 210, 60 }, { 200, 100, 240 }, { 250, 140, 40 }, { 60, 230, 200 } };

	public static void main(String[] args)
	{
		GameClient client = new GameClient();
		client.cheatCommandLineParameter = args.length > 0 && args[0].equals("-cheats");
		// The main menu shows again when the intro hands over to MainMenuState.
		client.gui.root.findChild("MainMenu").visible = false;
		client.clientGameState = new IntroState();
		client.runMainLoop();
		System.exit(0);
	}

	public static boolean isServer()
	{
		return Thread.currentThread().getId() == serverThreadID;
	}

	public static boolean isClient()
	{
		return !isServer();
	}

	public static void log(String message)
	{
		Log.info((isServer() ? "[S] " : "[C] ") + message);
	}

	public static void error(String message)
	{
		Log.error((isServer() ? "[S] " : "[C] ") + message);
	}

	public static long getTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * The tile whose diamond holds the logical screen pixel, camera included. Inverts tileToScreen:
	 * x = (tx - ty) * 16 and y = (tx + ty) * 12, with the anchor at the centre of the diamond.
	 */
	public static Vector2i screenToTile(int sx, int sy)
	{
		float x = sx + (int) gameClient.camera.getX();
		float y = sy + (int) gameClient.camera.getY();
		return new Vector2i((int) Math.floor(x / 32f + y / 24f + 0.5f), (int) Math.floor(y / 24f - x / 32f + 0.5f));
	}

	public static Vector2i tileToScreen(int tx, int ty, float ox, float oy, float oz)
	{
		return new Vector2i(MathUtil.floorToInt((tx + ox) * 16f - (ty + oy) * 16f - (int) gameClient.camera.getX()),
				MathUtil.floorToInt((tx + ox) * 12f + (ty + oy) * 12f - (int) gameClient.camera.getY() - oz * 16f));
	}

	public static boolean isTileOnScreen(int tx, int ty)
	{
		Vector2i pos = tileToScreen(tx, ty, 0, 0, 0);
		return pos.x >= 0 && pos.x < 400 && pos.y >= 0 && pos.y < 300;
	}

	public static Color connectionIDToColor(int id)
	{
		int[] rgb = playerColors[Math.floorMod(id, playerColors.length)];
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * The chance that a successful tackle or charge kills instead of knocking down. The Sword of
	 * Lethality makes every successful tackle a killing blow; a charge hits harder than a tackle.
	 */
	public static float getBrutalityChance(Unit attacker, Unit target, Object source)
	{
		if (attacker.findItem(Sword.class) != null)
			return 1f;
		return source instanceof sports.action.ChargeAction ? 0.2f : 0.1f;
	}

	public static void waitForServerReady()
	{
		serverReady.acquireUninterruptibly();
	}

	public static void setServerReady()
	{
		serverReady.release();
	}
}
