/*
 * Covers the activity's life around play: the opening panel and its ad banner at launch; giving up
 * the sensor listener and wake lock on pause and taking them back on resume; reloading ads at most
 * once per 120 seconds; and getPath's lookup of a content URI. Each test builds a fresh Player,
 * and Core's statics, private ones included, are read by reflection.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

/** The app's start, leaving and coming back, its ads and its media path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OpeningTest {

	@Test
	public void opensOnTheOpeningPanel() throws Exception {
		Player player = new Player();

		assertTrue(player.shown(R.id.openingPanelLL));
		// The title ends in a newline, and the comparison includes it.
		assertEquals("Angry Cowboy\n", player.text(R.id.opening_title_tv));
		assertEquals("Shoot bottles and glasses\nDon't shoot foods\nShake it to reload the gun\n"
				+ "Don't miss bottles to get combo points\n"
				+ "If you shoot a bomb, the bottles freeze, then all of them burst",
				player.text(R.id.opening_desc_tv));
		assertEquals("Start", player.text(R.id.startButton));
		assertTrue(player.shown(R.id.startButton));
		assertFalse(player.shown(R.id.resumeButton));
		assertFalse(player.shown(R.id.closingPanelLL));
		LinearLayout adLayout = player.view(R.id.ad_layout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void leavingReleasesThePhoneAndComingBackTakesItAgain() throws Exception {
		Player player = new Player();
		// The lock is read once, so the checks after resume require Core to reacquire this same
		// object rather than a new one.
		PowerManager.WakeLock wakeLock = Player.field("wakelock");
		assertTrue(shadowOf(Core.sensorManager).hasListener(player.core.sensorListener));
		assertTrue(wakeLock.isHeld());

		// Besides releasing both, pausing must mark the game paused and leave the opening panel
		// showing.
		player.controller.pause();
		assertFalse(shadowOf(Core.sensorManager).hasListener(player.core.sensorListener));
		assertFalse(wakeLock.isHeld());
		assertTrue(Core.isGamePaused);
		assertTrue(player.shown(R.id.openingPanelLL));

		player.controller.resume();
		assertTrue(shadowOf(Core.sensorManager).hasListener(player.core.sensorListener));
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void adsLoadAtMostOnceEvery120Seconds() throws Exception {
		Player player = new Player();
		Object first = Player.field("myController");

		// Setting the last ad load back exactly 120 s makes the next start due for a new
		// controller. The field is a private static, so it is set by reflection with a null
		// receiver.
		Player.declared("adsTime").setLong(null, System.currentTimeMillis() - 120_000);
		// Takes the activity through stop and back to start, as when the user leaves and returns.
		player.controller.stop().restart().start();
		Player.idle();
		Object second = Player.field("myController");
		assertNotSame(first, second);

		// A second cycle right after finds adsTime fresh and must keep the same controller.
		player.controller.stop().restart().start();
		Player.idle();
		assertSame(second, Player.field("myController"));
	}

	@Test
	public void mediaPathIsTheDataColumnOrNull() throws Exception {
		Player player = new Player();
		// No provider serves this URI; the shadow content resolver returns whatever cursor is
		// registered for it.
		Uri photo = Uri.parse("content://com.ralririo.gallery/photos/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] {{"/sdcard/DCIM/7.jpg"}});
		shadowOf(player.core.getContentResolver()).setCursor(photo, row);

		assertEquals("/sdcard/DCIM/7.jpg", player.core.getPath(photo));
		// No cursor is registered for this URI, and getPath must return null rather than throw.
		assertNull(player.core.getPath(Uri.parse("content://com.ralririo.gallery/photos/8")));

		Uri deleted = Uri.parse("content://com.ralririo.gallery/photos/9");
		RoboCursor noRow = new RoboCursor();
		noRow.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		// A cursor with the data column but no rows, as for a deleted item, also gives null.
		noRow.setResults(new Object[0][]);
		shadowOf(player.core.getContentResolver()).setCursor(deleted, noRow);
		assertNull(player.core.getPath(deleted));
	}
}
