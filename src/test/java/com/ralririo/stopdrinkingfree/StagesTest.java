/*
 * Plays all ten stages by zeroing the clock with a chosen score. One point short fails and offers
 * Retry of the same stage, and the target passes and offers the next. After stage ten a summary
 * shows the total, and Replay goes back to stage one. Last, it checks that a bottle left from an
 * ended stage cannot be hit in the next one.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StagesTest {
	/**
	 * Targets in stage order, so TARGETS[i] belongs to stage i + 1. They sum to 710, the total the
	 * final summary must show.
	 */
	private static final int[] TARGETS = {20, 30, 40, 50, 70, 80, 90, 100, 110, 120};
	/**
	 * Each stage's background, indexed like TARGETS.
	 */
	private static final int[] BACKGROUNDS = {R.drawable.back1, R.drawable.back2, R.drawable.back3,
			R.drawable.back4, R.drawable.back5, R.drawable.back6, R.drawable.back7, R.drawable.back8,
			R.drawable.back9, R.drawable.back10};

	@Test
	public void eachStagePassesAtItsTargetAndRetriesBelowIt() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		for (int stage = 1; stage <= 10; stage++) {
			int target = TARGETS[stage - 1];
			assertTrue(player.pictures(player.view(R.id.backgroundPanelLL).getBackground(), BACKGROUNDS[stage - 1]));
			player.endStage(target - 1);
			assertEquals("Stage : " + stage + "\nMax combo: 0\nStage score: " + (target - 1)
					+ "\nTarget score: " + target + "\n     FAIL     ", player.text(R.id.final_result_tv));
			assertEquals("Retry", player.text(R.id.restartButton));
			player.click(R.id.restartButton);

			player.endStage(target);
			if (stage < 10) {
				assertEquals("Stage : " + stage + "\nMax combo: 0\nStage score: " + target + "\n     PASS     ",
						player.text(R.id.final_result_tv));
				assertEquals("Next stage", player.text(R.id.restartButton));
				player.click(R.id.restartButton);
			}
		}
		// 710 is the sum of the passing scores alone, so the failed attempts at target - 1 are not
		// in the total.
		assertEquals("Congratulation! \n\nYou just finished all stages\nTotal score : 710\nMax combos : 0",
				player.text(R.id.final_result_tv));
		assertEquals("Replay", player.text(R.id.restartButton));

		player.click(R.id.restartButton);
		assertTrue(player.pictures(player.view(R.id.backgroundPanelLL).getBackground(), R.drawable.back1));
		Player.waitFor("a bottle in the open", () -> Core.flowerItemList.stream().anyMatch(StagesTest::inTheOpen));
		// Keeps this bottle's view so it can be aimed at after the stage ends and a new one
		// starts.
		Core.FlowerItemView left = Core.flowerItemList.stream().filter(StagesTest::inTheOpen).findFirst().get().itemView;
		player.endStage(0);
		assertTrue(player.text(R.id.final_result_tv).startsWith("Stage : 1\n"));

		player.click(R.id.restartButton);
		// Eight shots at the bottle's last position over about 160 ms; none may burst it, because
		// it belongs to the stage that ended.
		for (int shot = 0; shot < 8; shot++) {
			player.touch(MotionEvent.ACTION_DOWN, left.lng, left.lat);
			Thread.sleep(20);
			player.release();
		}
		assertFalse("a bottle of the stage before, no longer shown", left.isHit);
	}

	/**
	 * Unhit and inside x 100 to 380 and y 150 to 650, clear of the screen's edges.
	 */
	private static boolean inTheOpen(Core.FlowerItem bottle) {
		return !bottle.itemView.isHit && bottle.itemView.lng > 100 && bottle.itemView.lng < 380
				&& bottle.itemView.lat > 150 && bottle.itemView.lat < 650;
	}
}
