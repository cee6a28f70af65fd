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
		assertEquals(1, (int) Player.field("comboNum"));

		Core.currentScore = 10;
		player.hit(Core.bugItemList);
		Player.waitFor("the first penalty", () -> player.text(R.id.currentScore_tv).equals("Score 7")
				&& Player.playing("ahMP"));
		Vibrator vibrator = (Vibrator) player.core.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(15, shadowOf(vibrator).getMilliseconds());
		assertEquals(0, (int) Player.field("comboNum"));
		player.release();

		Core.currentScore = 4;
		player.hit(Core.bugItemList);
		Player.waitFor("the second penalty, 6, stopping at 0",
				() -> player.text(R.id.currentScore_tv).equals("Score 0"));
		player.release();
	}
}
