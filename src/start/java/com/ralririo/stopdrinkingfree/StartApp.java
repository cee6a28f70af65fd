/*
 * Sets up a simulated phone under Robolectric and starts the app's launcher activity. The tests
 * reach launch() through Player. start() lets the screen settle, writes it to target/screen.png
 * and prints the visible texts. launch() registers the sensors and raises the notification volume
 * before building the activity, so the activity sees them from its first callback. start()
 * advances the main looper one simulated second before drawing, then walks the view tree
 * depth-first.
 */
package com.ralririo.stopdrinkingfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as the phone would, under Robolectric: `mvn -q -Pstart test`. It writes what the
 * screen shows to target/screen.png and prints the texts on screen. No test: the test run leaves
 * it out, and the tests launch the app through {@link #launch()}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {

	/** The phone's part (an accelerometer, a magnetic sensor, sound) and the launcher activity. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager starts with no sensors, so without these two a
		// default-sensor lookup of either type finds nothing, both for the app and for
		// Player.accelerate.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Every media source reports a 100 ms duration and no preparation delay, so MediaPlayer
		// objects the app creates can prepare and play under the shadow instead of erroring on an
		// unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Turns the notification stream up to its maximum; the 0 flags ask for no volume UI.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);

		// Looks up the launcher activity the manifest declares, as the home screen would, so no
		// activity class is named here; if the manifest declares none, the intent is null and the
		// next step throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the returned controller
		// holds a shown, resumed activity.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void start() throws Exception {
		View screen = launch().get().getWindow().getDecorView();
		// Advances the simulated clock by one second and runs the main-thread tasks that fall due,
		// so the drawing shows the state after that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The size comes from the laid-out decor view: 480 by 800 pixels for w480dp-h800dp at
		// mdpi, where one dp is one pixel.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(screen);
	}

	/**
	 * Depth-first in child order. A view that is not VISIBLE cuts off its whole subtree, so texts
	 * inside hidden panels are not printed. Buttons print too, because Button extends TextView.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
