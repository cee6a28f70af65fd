/*
 * Shoots up to 12 bottles and checks each hit. A hit scores one point, or two once the combo is 3
 * or more. It plays a glass sound and paints the shot's flash under the finger, with green combo
 * text beside it from a combo of 2. A final tap where no bottle is near must reset the combo and
 * cost a bullet without scoring.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ShootBottleTest {

	@Test
	public void bottlesScoreAndCombosDoubleThem() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		// The reference colour is the shot icon's pixel at (30, 30); the overlay must show it at
		// the finger's spot.
		int flash = BitmapFactory.decodeResource(player.core.getResources(), R.drawable.shoot_icon).getPixel(30, 30);
		// The AR panel's first child is the overlay that the shots are painted on.
		View overlay = ((ViewGroup) player.view(R.id.arPanelLL)).getChildAt(0);
		List<MediaPlayer> glass = Player.field("glassBrokeMPList");

		boolean comboDrawn = false;
		boolean bonusScored = false;
		// Stops early once both the combo text and the two-point bonus have been seen; 12 shots is
		// the cap.
		for (int shot = 0; shot < 12 && !(comboDrawn && bonusScored); shot++) {
			int score = Core.currentScore;
			player.hit(Core.flowerItemList);
			int combo = Player.field("comboNum");
			Player.waitFor("the hit to count", () -> Player.field("isThisShotHit"));
			assertEquals(score + (combo >= 3 ? 2 : 1), Core.currentScore);
			assertTrue(glass.stream().anyMatch(MediaPlayer::isPlaying));

			// Draws only the overlay into a 480 by 800 bitmap, the configured screen size.
			Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			overlay.draw(new Canvas(screen));
			int x = (int) player.fingerX;
			int y = (int) player.fingerY;
			if (x < 360) { // clear of the bullets, with room for the combo text
				assertEquals(flash, screen.getPixel(x, y));
				if (combo >= 2) {
					assertTrue("combo text", greenBeside(screen, x, y));
					comboDrawn = true;
				}
			}
			bonusScored |= combo >= 3;
			player.release();
		}
		assertTrue(comboDrawn && bonusScored);

		int bullets = Player.field("bulletCount");
		int score = Core.currentScore;
		// Waits until every bottle is more than 150 px above or below y = 400, so the tap at the
		// centre hits nothing.
		Player.waitFor("an empty spot", () -> Core.flowerItemList.stream()
				.allMatch(bottle -> Math.abs(bottle.itemView.lat - 400) > 150));
		player.tap(240, 400);
		assertEquals(0, (int) Player.field("comboNum"));
		assertEquals(bullets - 1, (int) Player.field("bulletCount"));
		assertEquals(score, Core.currentScore);
	}

	/** The "N combo" text, drawn in green from the shot's spot rightwards. */
	private static boolean greenBeside(Bitmap screen, int x, int y) {
		// Searches x + 31 to x + 109 and y - 25 to y + 2; a single pure green pixel counts.
		for (int i = x + 31; i < x + 110; i++) {
			for (int j = y - 25; j < y + 3; j++) {
				if (screen.getPixel(i, j) == Color.GREEN) {
					return true;
				}
			}
		}
		return false;
	}
}
