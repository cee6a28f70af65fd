/*
 * Checks that Start hides the opening panel and runs stage one: score 0 on the back1 background,
 * and a clock from 60 that counts down by whole seconds. The first bottle must come no sooner than
 * 1.4 s after Start, and the first food no sooner than 4.9 s.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartGameTest {

	@Test
	public void startRunsStageOneAgainstTheClock() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		long started = System.currentTimeMillis();

		assertFalse(player.shown(R.id.openingPanelLL));
		assertEquals("Score 0", player.text(R.id.currentScore_tv));
		assertEquals("Time 60", player.text(R.id.remainedTime_tv));
		assertTrue(player.pictures(player.view(R.id.backgroundPanelLL).getBackground(), R.drawable.back1));
		// Each tick is awaited by its label text, so the clock must show every whole second in
		// turn.
		Player.waitFor("a second", () -> player.text(R.id.remainedTime_tv).equals("Time 59"));
		Player.waitFor("another second", () -> player.text(R.id.remainedTime_tv).equals("Time 58"));

		Player.waitFor("a bottle", () -> !Core.flowerItemList.isEmpty());
		// Only lower bounds are asserted; a late item still passes, as long as it comes within the
		// 60 s wait.
		assertTrue(System.currentTimeMillis() - started >= 1400);
		Player.waitFor("a food", () -> !Core.bugItemList.isEmpty());
		assertTrue(System.currentTimeMillis() - started >= 4900);
	}
}
