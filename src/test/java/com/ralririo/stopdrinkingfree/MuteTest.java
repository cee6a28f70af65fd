/*
 * Checks the sound toggle. At the start the button shows the mute picture and shots make sound.
 * One click shows the soundon picture and silences the shot, empty-gun and reload sounds. A second
 * click brings the shot sound back.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MuteTest {

	@Test
	public void mutedGunMakesNoSound() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		View sound = player.view(R.id.sound_bt);
		assertTrue(player.pictures(sound.getBackground(), R.drawable.mute));

		player.click(R.id.sound_bt);
		assertTrue(player.pictures(sound.getBackground(), R.drawable.soundon));
		// Eleven taps at the centre of the 480 by 800 screen: ten use up a full gun and one fires
		// empty. The tap at the bottom-right corner then reloads, so all three sounds get their
		// chance to play.
		for (int shot = 0; shot <= 10; shot++) {
			player.tap(240, 400);
		}
		player.tap(475, 795);
		assertFalse(Player.playing("swordMP"));
		assertFalse(Player.playing("swordEmptyMP"));
		assertFalse(Player.playing("reloadMP"));

		player.click(R.id.sound_bt);
		assertTrue(player.pictures(sound.getBackground(), R.drawable.mute));
		player.tap(240, 400);
		assertTrue(Player.playing("swordMP"));
	}
}
