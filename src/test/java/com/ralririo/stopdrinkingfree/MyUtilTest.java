/*
 * Pins MyUtil's geometry at boundary values: the wrapping of headings, degree and radian
 * conversion, two distance overloads, the zoom-to-proximity table, and decoding a missing file.
 */
package com.ralririo.stopdrinkingfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

/** MyUtil's geometry at its edges. */
public class MyUtilTest {

	@Test
	public void headingsWrapIntoMinus180To180() {
		// Both ends of the circle map to -180, so the range is half open, with -180 included and
		// 180 excluded. 270 wraps by a full turn to -90.
		assertEquals(-180.0, MyUtil.translate_setha(180), 0);
		assertEquals(-180.0, MyUtil.translate_setha(-180), 0);
		assertEquals(179.5, MyUtil.translate_setha(179.5), 1e-9);
		assertEquals(-90.0, MyUtil.translate_setha(270), 0);
	}

	@Test
	public void degreesAndRadians() {
		assertEquals(Math.PI, MyUtil.deg2rad(180), 1e-12);
		assertEquals(90.0, MyUtil.rad2deg(Math.PI / 2), 1e-12);
	}

	@Test
	public void distanceBetweenCitiesInKilometresAndOnThePlane() {
		// Paris to London is about 344 km.
		double parisLondon = MyUtil.distance(48856600, 2352200, 51507400, -127800);
		assertEquals(344, parisLondon, 3);
		assertEquals(5.0, MyUtil.distance(0.0, 0.0, 3.0, 4.0), 1e-12);
	}

	@Test
	public void proximityDoublesForEachZoomBelow18() {
		// 500 at zoom 18 and above, doubling per level below: zoom 17 gives 1000, and zoom 1 gives
		// 500 × 2^17 = 65,536,000.
		assertEquals(500, MyUtil.getProximityValue(18));
		assertEquals(500, MyUtil.getProximityValue(19));
		assertEquals(1000, MyUtil.getProximityValue(17));
		assertEquals(65_536_000, MyUtil.getProximityValue(1));
	}

	@Test
	public void decodingAMissingFileGivesNull() {
		// A file that does not exist must give null rather than an exception.
		assertNull(MyUtil.decodeFile(new File("target/no-such-picture.png"), 2));
	}
}
