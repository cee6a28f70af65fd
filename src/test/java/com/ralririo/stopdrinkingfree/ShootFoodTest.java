/*
 * Checks that hitting a food costs points, vibrates for 15 ms, plays the ah sound and resets the
 * combo. Each later food hit costs more, and the score stops at 0. Results are read from the score
 * label, so each check waits for the screen to update.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ShootFoodTest {

	@Test
	public void eachFoodHitCostsMoreDownToZero() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		player.hit(Core.flowerItemList);
		Player.waitFor("the hit to count", () -> Player.field("isThisShotHit"));
		player.release();
		// One bottle hit makes a combo of 1, which the food hit must then reset.
		assertEquals(1, (int) Player.field("comboNum"));

		Core.currentScore = 10;
		// From 10, the first food hit costs 3.
		assertEquals("Score 7", scoreAfterFoodHit(player));
		Player.waitFor("the ah sound", () -> Player.playing("ahMP"));
		Vibrator vibrator = (Vibrator) player.core.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(15, shadowOf(vibrator).getMilliseconds());
		assertEquals(0, (int) Player.field("comboNum"));

		Core.currentScore = 4;
		assertEquals("the second costs 6, stopping at 0", "Score 0", scoreAfterFoodHit(player));
	}

	private static String scoreAfterFoodHit(Player player) throws Exception {
		String before = player.text(R.id.currentScore_tv);
		player.hit(Core.bugItemList);
		player.release();
		// Waits for the label to differ from its text before the hit; if a hit leaves the label
		// unchanged, the wait times out after 60 s.
		Player.waitFor("the score to change", () -> !player.text(R.id.currentScore_tv).equals(before));
		return player.text(R.id.currentScore_tv);
	}
}
