// Host stand-in for the device (Android itself is Robolectric here): starts the app from
// AndroidLauncher as Android would, plays the GL thread's part (surface and frames, about 60 a
// second in real time, with the main looper run between them) and the touch screen's and keys'
// part, and prints what the app shows. As a test, it plays the session file named by -Dsession,
// one step a line: wait <s>, tap <x> <y>, fling <x1> <y1> <x2> <y2>, drag <x1> <y1> <x2> <y2>,
// back, pause, resume, press <button text> (on the dialog showing), push <json> (a tapped push
// notification's data). Screen coordinates, y down. -Dscreen=WxH and -Ddensity=mdpi|hdpi|xhdpi|xxhdpi.
package com.brabevex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.brabevex.game.Circle;
import com.brabevex.game.CircleGame;
import com.brabevex.game.Main;
import com.brabevex.game.android.AndroidLauncher;
import com.brabevex.model.Maze;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class Device {
	private static final long FRAME_NANOS = 1_000_000_000L / 60;

	/** Each start is a new process: the app's and the SDK's singletons start empty. */
	private static final String[][] SINGLETONS = {
			{ "it.galsatia.nr01.redbitsdk.admob.RBAdMobManager", "mInstance" },
			{ "it.galsatia.nr01.redbitsdk.RBRemoteConfig", "mInstance" },
			{ "android.support.v4.content.LocalBroadcastManager", "instance" },
			{ "com.google.android.gms.analytics.GoogleAnalytics", "instance" },
			{ "it.galsatia.nr01.redbitsdk.RBUtils", "interstitialTaskRunning" },
			{ "it.galsatia.nr01.redbitsdk.RBUtils", "popupTaskRunning" } };

	public ActivityController<AndroidLauncher> controller;
	public AndroidLauncher activity;
	private AndroidGraphics graphics;
	private String overTheGame = "";
	private int width, height;
	private long lastFrame;
	private int dialogsShown;
	private boolean finishReported;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0 host" : "";
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != void.class ? 0 : null;
			});

	/** Starts the app at 1080x1920, xxhdpi. */
	public static Device start() {
		return start(1080, 1920, "xxhdpi");
	}

	/** Starts with levels up to this one unlocked and opens it from the middle of the level column. */
	public static Device playing(int level) {
		RuntimeEnvironment.getApplication().getSharedPreferences("nr01", 0).edit().putInt("unlockedLevel", level).commit();
		Device device = start();
		device.tap(540, 960);
		device.waitSeconds(0.7);
		device.tap(540, 960);
		device.waitSeconds(1.2);
		return device;
	}

	/** Whether a line with that text was logged under that tag. */
	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** The views of that type in the activity's content, beside the game's (the banner, the house interstitial). */
	public static <T extends View> List<T> views(Activity activity, Class<T> type) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<T> views = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				views.add(type.cast(content.getChildAt(i)));
			}
		}
		return views;
	}

	public static Device start(int width, int height, String density) {
		Device device = new Device();
		device.launch(width, height, density);
		return device;
	}

	private void launch(int width, int height, String density) {
		this.width = width;
		this.height = height;
		float scale = density.equals("mdpi") ? 1f : density.equals("hdpi") ? 1.5f : density.equals("xhdpi") ? 2f : 3f;
		RuntimeEnvironment.setQualifiers("w" + Math.round(width / scale) + "dp-h" + Math.round(height / scale) + "dp-port-" + density);
		ShadowLog.stream = System.out;
		SdkServer.start();
		try {
			for (String[] singleton : SINGLETONS) {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		surface();
		lastFrame = System.nanoTime();
		frame();
	}

	/** The GL surface is made (again) and sized: the first time, this creates the game. */
	private void surface() {
		graphics.onSurfaceCreated(gl, null);
		graphics.onSurfaceChanged(gl, width, height);
	}

	public Main game() {
		return (Main) activity.getApplicationListener();
	}

	public Screen screen() {
		return game().getScreen();
	}

	/** One frame: the time since the last one passes on the main looper, then the game draws. */
	public void frame() {
		long next = lastFrame + FRAME_NANOS;
		long now = System.nanoTime();
		if (next > now) {
			try {
				Thread.sleep((next - now) / 1_000_000, (int) ((next - now) % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			now = System.nanoTime();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastFrame));
		lastFrame = now;
		graphics.onDrawFrame(gl);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	public void waitSeconds(double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			frame();
		}
	}

	/** A touch event to a window: the activity's, or a dialog's (in its window's coordinates). */
	private static void touch(Window.Callback window, int action, float x, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up again about 50 ms later. */
	public void tap(int x, int y) {
		tap(activity, x, y);
	}

	private void tap(Window.Callback window, int x, int y) {
		long down = SystemClock.uptimeMillis();
		touch(window, MotionEvent.ACTION_DOWN, x, y, down);
		frames(3);
		touch(window, MotionEvent.ACTION_UP, x, y, down);
		frames(2);
	}

	/** A finger taps the button with that text on the dialog showing (the last one shown). */
	public void press(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				AlertDialog dialog = (AlertDialog) shown.get(i);
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
					Button button = dialog.getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
						int[] at = new int[2];
						button.getLocationInWindow(at);
						tap(dialog, at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2);
						return;
					}
				}
				throw new IllegalArgumentException("no button " + text + " on the dialog showing");
			}
		}
		throw new IllegalStateException("no dialog showing");
	}

	/** A quick swipe: down, two moves and up within about 30 ms, whatever the frame rate. */
	public void fling(int x1, int y1, int x2, int y2) {
		swipe(x1, y1, x2, y2, 2, false);
	}

	/** A slow swipe of about half a second, a move each frame. */
	public void drag(int x1, int y1, int x2, int y2) {
		swipe(x1, y1, x2, y2, 30, true);
	}

	private void swipe(int x1, int y1, int x2, int y2, int moves, boolean slow) {
		long down = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1, down);
		for (int i = 1; i <= moves + 1; i++) {
			if (slow) {
				frame();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (i <= moves) {
				touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, down);
			}
		}
		touch(activity, MotionEvent.ACTION_UP, x2, y2, down);
		frames(2);
	}

	/** The Android back key, pressed and released. */
	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/**
	 * The activity pauses and stops; its GL thread (here a helper thread) answers the pause and
	 * finishes the frame in which the game pauses.
	 */
	public void pause() {
		AtomicBoolean stopped = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			try {
				while (!stopped.get()) {
					graphics.onDrawFrame(gl);
					Thread.sleep(16);
				}
			} catch (InterruptedException e) {
				// the run is ending
			}
		});
		glThread.start();
		controller.pause().stop();
		stopped.set(true);
		try {
			glThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The activity restarts and resumes; the GL surface is made again. */
	public void resume() {
		controller.restart().resume();
		surface();
		lastFrame = System.nanoTime();
		frames(2);
	}

	/**
	 * A tapped push notification: the app goes to the background, the notification's intent with
	 * that push data reaches the running activity, and the app comes back.
	 */
	public void push(String json) {
		pause();
		controller.newIntent(new Intent().putExtra("com.parse.Data", json));
		resume();
	}

	/** The screen point (y down) at the middle of the board's ball in that column and row. */
	public int[] ball(int col, int row) {
		Circle circle = CircleGame.nMaze.getCircle(col, row);
		return new int[] { Math.round(circle.getCenter().x), height - Math.round(circle.getCenter().y) };
	}

	/** Flings the ball in that column and row one cell's way (dCol, dRow: -1, 0 or 1; rows grow downward). */
	public void flingBall(int col, int row, int dCol, int dRow) {
		int[] at = ball(col, row);
		fling(at[0], at[1], at[0] + dCol * width / 5, at[1] + dRow * width / 5);
	}

	/** The board's numbers, a line a row, with . for an empty cell. */
	public static String board() {
		Maze maze = CircleGame.nMaze;
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < maze.getRows(); y++) {
			for (int x = 0; x < maze.getCols(); x++) {
				rows.append(maze.getCircle(x, y) == null ? "  ." : String.format("%3d", maze.getCircle(x, y).getNumber()));
			}
			rows.append('\n');
		}
		return rows.toString();
	}

	/** Runs one step of a session and prints it and what follows it. */
	public void step(String line) {
		String[] words = line.trim().split("\\s+");
		String rest = line.trim().substring(words[0].length()).trim();
		System.out.println("> " + line.trim());
		switch (words[0]) {
		case "wait":
			waitSeconds(Double.parseDouble(words[1]));
			break;
		case "tap":
			tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			break;
		case "fling":
			fling(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
			break;
		case "drag":
			drag(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
			break;
		case "back":
			back();
			break;
		case "pause":
			pause();
			break;
		case "resume":
			resume();
			break;
		case "press":
			press(rest);
			break;
		case "push":
			push(rest);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
		report();
	}

	/** Prints the screen showing, the board on the board screen, new dialogs and started activities. */
	public void report() {
		Screen screen = screen();
		System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
		if (screen instanceof CircleGame) {
			System.out.print("level " + CircleGame.currentLevel + " (" + CircleGame.gameStatus + ")\n" + board());
		}
		ViewGroup content = activity.findViewById(android.R.id.content);
		StringBuilder views = new StringBuilder();
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			if (view != graphics.getView().getParent()) {
				views.append(' ').append(view.getClass().getSimpleName()).append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
			}
		}
		if (!overTheGame.equals(views.toString())) {
			overTheGame = views.toString();
			System.out.println("over the game:" + overTheGame);
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog dialog = dialogs.get(dialogsShown);
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
				System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
			}
		}
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + intent.getAction() + " " + intent.getData() + " " + intent.getExtras());
		}
		if (activity.isFinishing() && !finishReported) {
			finishReported = true;
			System.out.println("app finished");
		}
	}

	@Test
	public void playSession() throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("session", "stubs/host/sample.session")).toPath());
		lines.removeIf(line -> line.isBlank() || line.startsWith("#"));
		for (String line : lines) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("set")) {
				System.out.println("> " + line.trim());
				RuntimeEnvironment.getApplication().getSharedPreferences(words[1], 0).edit().putLong(words[2], Long.parseLong(words[3])).commit();
			}
		}
		lines.removeIf(line -> line.startsWith("set "));
		String[] screen = System.getProperty("screen", "1080x1920").split("x");
		Device device = start(Integer.parseInt(screen[0]), Integer.parseInt(screen[1]), System.getProperty("density", "xxhdpi"));
		device.report();
		for (String line : lines) {
			device.step(line);
		}
	}
}
