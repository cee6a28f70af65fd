package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

/** Plays Core as a person would on the phone that StartApp sets up, and waits on its threads. */
final class Player {
	final ActivityController<? extends Activity> controller;
	final Core core;
	float fingerX;
	float fingerY;

	Player() throws Exception {
		controller = StartApp.launch();
		core = (Core) controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds; fails after 60 s. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	/** Lets the main looper run for the given time. */
	static void pass(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		waitFor("time to pass", () -> System.currentTimeMillis() >= end);
	}

	<T extends View> T view(int id) {
		return core.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	/** True when the drawable shows the picture of that drawable resource. */
	boolean pictures(Drawable drawable, int id) {
		Bitmap expected = BitmapFactory.decodeResource(core.getResources(), id);
		return ((BitmapDrawable) drawable).getBitmap().sameAs(expected);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		core.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		fingerX = x;
		fingerY = y;
	}

	void release() {
		touch(MotionEvent.ACTION_UP, fingerX, fingerY);
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		release();
	}

	/** An accelerometer sample, as the phone sends one. */
	void accelerate(float x, float y, float z) {
		Sensor accelerometer = Core.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(Core.sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
	}

	/** The stage's clock runs out with that score; waits for the summary. */
	void endStage(int score) throws Exception {
		Core.currentScore = score;
		Core.remainedTime = 0;
		waitFor("the end of the stage", () -> shown(R.id.closingPanelLL));
	}

	/**
	 * Fires at items of the list as they fly in the open play area until one is hit, and gives that
	 * item's view with the finger still down. Reloads at the corner when the gun is empty.
	 */
	View hit(List<?> items) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			idle();
			if ((int) field("bulletCount") == 0) {
				tap(475, 795);
			}
			for (Object item : new ArrayList<>(items)) {
				View view = (View) get(item, "itemView");
				float x = (float) get(view, "lng");
				float y = (float) get(view, "lat");
				if ((boolean) get(view, "isHit") || x < 20 || x > 460 || y < 120 || y > 760) {
					continue;
				}
				touch(MotionEvent.ACTION_DOWN, x, y);
				for (int i = 0; i < 100; i++) {
					if ((boolean) get(view, "isHit")) {
						return view;
					}
					Thread.sleep(2);
				}
				release();
				break;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no item was hit");
	}

	static Object get(Object object, String name) throws ReflectiveOperationException {
		return object.getClass().getField(name).get(object);
	}

	/** One of Core's own static fields, private ones included. */
	static Field declared(String name) throws ReflectiveOperationException {
		Field field = Core.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(String name) throws ReflectiveOperationException {
		return (T) declared(name).get(null);
	}

	static boolean playing(String name) throws ReflectiveOperationException {
		return ((MediaPlayer) field(name)).isPlaying();
	}
}
