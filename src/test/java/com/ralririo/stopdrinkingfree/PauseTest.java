/*
 * Checks the pause button and the back key. While paused, bottles hold still and the clock stops.
 * Resuming continues the same stage's clock. Starting over after back runs a single clock from 60.
 * Each wait runs the main looper between short real-time sleeps.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PauseTest {

	@Test
	public void pauseStopsItemsAndClockAndResumeGoesOn() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		View pause = player.view(R.id.in_pause_bt);
		Player.waitFor("a bottle", () -> !Core.flowerItemList.isEmpty());
		Core.FlowerItemView bottle = Core.flowerItemList.get(0).itemView;

		player.click(R.id.in_pause_bt);
		assertTrue(player.pictures(pause.getBackground(), R.drawable.play_bt));
		Thread.sleep(50);
		float x = bottle.lng;
		float y = bottle.lat;
		int time = Core.remainedTime;
		// 1.5 s is longer than one tick of the once-a-second clock, so a running clock would show
		// a change.
		Player.pass(1500);
		assertEquals(time, Core.remainedTime);
		assertEquals(x, bottle.lng, 0);
		assertEquals(y, bottle.lat, 0);

		player.click(R.id.in_pause_bt);
		assertTrue(player.pictures(pause.getBackground(), R.drawable.pause_bt));
		Player.waitFor("the clock to go on", () -> Core.remainedTime < time);

		// Back pressed mid-game must show the opening panel with Resume and stop the clock.
		player.core.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Player.idle();
		assertTrue(player.shown(R.id.openingPanelLL));
		assertTrue(player.shown(R.id.resumeButton));
		int left = Core.remainedTime;
		Player.pass(1500);
		assertEquals(left, Core.remainedTime);

		player.click(R.id.resumeButton);
		assertFalse(player.shown(R.id.openingPanelLL));
		// Exactly one less than before: the resumed stage continues from where it stopped, not
		// from a fresh 60.
		Player.waitFor("the same stage's clock to go on", () -> Core.remainedTime == left - 1);

		player.core.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		long started = System.currentTimeMillis();
		player.click(R.id.startButton);
		// Going from 60 to 57 takes about three seconds at one tick a second. Two clocks left
		// running would halve that, so 2.5 s is the floor.
		Player.waitFor("three seconds of a new game", () -> Core.remainedTime <= 57);
		assertTrue("one clock, not two", System.currentTimeMillis() - started >= 2500);
	}
}
