/*
 * Checks that hitting a bomb freezes every bottle in flight and then bursts them all. It first
 * ends four stages at exactly their targets, so the bomb is shot during the fifth stage.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BombTest {

	@Test
	public void aBombFreezesTheBottlesThenBurstsThemAll() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		for (int target : new int[] {20, 30, 40, 50}) {
			player.endStage(target);
			player.click(R.id.restartButton);
		}

		// hit leaves the finger down on the bomb, so positions and score are sampled 50 ms into
		// the freeze, before the release.
		player.hit(Core.specialItemList);
		Thread.sleep(50);
		List<Core.FlowerItemView> bottles = new ArrayList<>();
		List<float[]> spots = new ArrayList<>();
		// Iterates a copy because the game may add or remove items while this loop runs.
		for (Core.FlowerItem bottle : new ArrayList<>(Core.flowerItemList)) {
			if (!bottle.itemView.isHit) {
				bottles.add(bottle.itemView);
				spots.add(new float[] {bottle.itemView.lng, bottle.itemView.lat});
			}
		}
		int score = Core.currentScore;
		player.release();
		assertFalse("bottles in flight when the bomb was hit", bottles.isEmpty());

		// 400 ms later each bottle must sit exactly where it was. The tolerance is 0, so any drift
		// fails.
		Thread.sleep(400);
		for (int i = 0; i < bottles.size(); i++) {
			assertEquals(spots.get(i)[0], bottles.get(i).lng, 0);
			assertEquals(spots.get(i)[1], bottles.get(i).lat, 0);
		}
		Player.waitFor("every bottle to burst", () -> bottles.stream().allMatch(bottle -> bottle.isHit));
		// Each burst bottle must add at least one point; this is only a lower bound, so extra
		// points also pass.
		assertTrue(Core.currentScore >= score + bottles.size());
	}
}
