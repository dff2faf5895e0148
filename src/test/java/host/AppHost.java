package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branetec.lgvrtv.config.ConstVar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part, as Android does it, for the start and the tests: builds each activity that is
 * started, delivers results to startActivityForResult callers, finishes activities that call
 * finish(), creates window surfaces, gives the media player its media information, runs the main
 * looper in real time and prints each screen reached with its texts, dialogs and toasts.
 */
public class AppHost {
	/** Length in ms that the media layer reports for every video the host is given. */
	public static final int MEDIA_DURATION = 60000;

	private final PrintStream out;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For each activity started for a result: the activity that asked and the request code. */
	private final Map<Activity, Object[]> askers = new HashMap<>();
	/** Results held until their asker is back on top: asker, request code, result code, data. */
	private final List<Object[]> results = new ArrayList<>();
	private final Set<SurfaceView> surfaces = new HashSet<>();
	private final Map<Bitmap, String> qrTexts = new HashMap<>();
	private final Set<Dialog> dialogs = new HashSet<>();
	private int toasts;
	private String lastScreen = "";

	public AppHost(PrintStream out) {
		this.out = out;
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 100));
	}

	/** Starts the stand-in server and points the app at it through its setting. */
	public static StandInServer serve(int port, File root) throws IOException {
		StandInServer server = new StandInServer(port, root);
		server.start();
		System.setProperty("lgplayertv.server", server.getBase());
		ConstVar.init(RuntimeEnvironment.getApplication());
		return server;
	}

	public Activity launch(Intent intent) {
		return start(intent, -1);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) {
			list.add(c.get());
		}
		return list;
	}

	/** Runs the app for about ms real milliseconds. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step(20);
		}
	}

	/** Runs until the condition holds or ms real milliseconds have passed; returns the condition. */
	public boolean runUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			step(20);
		}
		return done.getAsBoolean();
	}

	private void step(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Activity top = top();
		if (top != null) {
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
				start(next.intent, next.requestCode);
			}
		}
		finishActivities();
		createSurfaces();
		print();
	}

	private Activity start(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			say("Intent outside the app: " + intent);
			return null;
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		if (below != null && requestCode >= 0) {
			askers.put(controller.get(), new Object[] {below.get(), requestCode});
		}
		controller.setup();
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
		return controller.get();
	}

	private void finishActivities() {
		boolean topGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (!a.isFinishing()) {
				continue;
			}
			topGone |= i == stack.size() - 1;
			stack.remove(i);
			c.pause().stop().destroy();
			say("<< finished " + a.getClass().getSimpleName());
			Object[] asker = askers.remove(a);
			if (asker != null) {
				results.add(new Object[] {asker[0], asker[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()});
			}
			lastScreen = "";
		}
		if (topGone && !stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
			c.restart();
			for (Object[] r : new ArrayList<>(results)) {
				if (r[0] == c.get()) {
					results.remove(r);
					// Delivered with the request code itself: Robolectric's receiveResult looks the code up
					// by intent and finds -1 when the same intent was also started without a result.
					ReflectionHelpers.callInstanceMethod(Activity.class, c.get(), "dispatchActivityResult",
							ClassParameter.from(String.class, null),
							ClassParameter.from(int.class, (Integer) r[1]),
							ClassParameter.from(int.class, (Integer) r[2]),
							ClassParameter.from(Intent.class, (Intent) r[3]),
							ClassParameter.from(String.class, "ACTIVITY_RESULT"));
				}
			}
			c.resume();
		}
	}

	/** The window in front: a shown dialog of the top activity if there is one, else the top activity's. */
	public Window front() {
		Window w = top().getWindow();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top())) {
				w = d.getWindow();
			}
		}
		return w;
	}

	/** A key press as the window system gives it: an arrow key that no view uses moves the focus. */
	public void key(int code) {
		Window w = front();
		boolean used = w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		View focused = w.getDecorView().findFocus();
		if (!used && direction != 0) {
			View next = focused == null ? null : focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			} else if (focused == null) {
				w.getDecorView().restoreDefaultFocus();
			}
		}
		w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A tap in the middle of the window in front. */
	public void tap() {
		Window w = front();
		View root = w.getDecorView();
		float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		w.getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		w.getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void createSurfaces() {
		Activity top = top();
		if (top == null || top.getWindow() == null) {
			return;
		}
		List<SurfaceView> found = new ArrayList<>();
		collect(top.getWindow().getDecorView(), SurfaceView.class, found);
		for (SurfaceView v : found) {
			if (surfaces.add(v)) {
				SurfaceHolder fake = v.getHolder();
				Surface surface = new Surface(new SurfaceTexture(0));
				SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
						new Class<?>[] {SurfaceHolder.class},
						(proxy, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, args));
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, PixelFormat.RGBA_8888, Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1));
				}
			}
		}
	}

	private static <T> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), type, found);
			}
		}
	}

	/** The visible texts of a view tree, with "QR: text" for a shown QR code image. */
	public List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		addTexts(root, texts);
		return texts;
	}

	private void addTexts(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ImageView) {
			String qr = qrText(((ImageView) v).getDrawable());
			if (qr != null) {
				texts.add("QR: " + qr);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				addTexts(g.getChildAt(i), texts);
			}
		}
	}

	private String qrText(Drawable d) {
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return null;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		if (!qrTexts.containsKey(b)) {
			String text = null;
			try {
				int[] pixels = new int[b.getWidth() * b.getHeight()];
				b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
				RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
				// PURE_BARCODE: without it about 1 in 100 codes of the app's urls is not found.
				text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
						Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
			} catch (Exception e) {
				// not a QR code
			}
			qrTexts.put(b, text);
		}
		return qrTexts.get(b);
	}

	private void print() {
		Activity top = top();
		if (top != null && top.getWindow() != null) {
			String screen = top.getClass().getSimpleName() + " " + texts(top.getWindow().getDecorView());
			if (!screen.equals(lastScreen)) {
				lastScreen = screen;
				say("== Screen: " + screen);
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && dialogs.add(d)) {
				say("== Dialog: " + texts(d.getWindow().getDecorView()));
			}
		}
		List<Toast> shown = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
		while (toasts < shown.size()) {
			Toast t = shown.get(toasts++);
			say("== Toast: " + (t.getView() != null ? texts(t.getView()) : ReflectionHelpers.getField(shadowOf(t), "text")));
		}
	}

	private void say(String line) {
		if (out != null) {
			out.println(line);
		}
	}
}
