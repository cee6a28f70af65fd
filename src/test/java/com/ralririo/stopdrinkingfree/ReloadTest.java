/*
 * Checks reloading. A tap on an empty gun plays only the empty sound, a tap at the corner refills
 * it to 10, and a shake refills only an empty gun. Shakes are accelerometer samples sent through
 * Player. The asserts require a y change of 2 to count as no shake and a change of 2.8 to count as
 * one.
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
public class ReloadTest {

	@Test
	public void anEmptyGunReloadsAtTheCornerOrByShaking() throws Exception {
		Player player = new Player();
		player.click(R.id.startButton);
		emptyTheGun(player);
		player.tap(240, 400);
		assertEquals(0, bullets());
		assertTrue(Player.playing("swordEmptyMP"));
		assertFalse(Player.playing("reloadMP"));

		// (475, 795) is the bottom-right corner of the 480 by 800 screen.
		player.tap(475, 795);
		assertEquals(10, bullets());
		assertTrue(Player.playing("reloadMP"));

		// Starts at gravity along y. The jump of 4 that follows comes when the gun holds 9 after
		// one shot, and it must not top the gun up.
		player.accelerate(0, 9.8f, 0);
		player.tap(240, 400);
		player.accelerate(0, 13.8f, 0);
		assertEquals("a shake tops up no partly full gun", 9, bullets());

		emptyTheGun(player);
		// Samples go on from 13.8: down to 11.8 is a change of 2, then down to 9.0 a change of
		// 2.8, which refills.
		player.accelerate(0, 11.8f, 0);
		assertEquals("a change of 2 is no shake", 0, bullets());
		player.accelerate(0, 9.0f, 0);
		assertEquals(10, bullets());
	}

	/**
	 * Loops until bulletCount reaches 0, so it never returns if a centre tap stops using a bullet.
	 */
	private static void emptyTheGun(Player player) throws Exception {
		while (bullets() > 0) {
			player.tap(240, 400);
		}
	}

	private static int bullets() throws ReflectiveOperationException {
		return Player.field("bulletCount");
	}
}
