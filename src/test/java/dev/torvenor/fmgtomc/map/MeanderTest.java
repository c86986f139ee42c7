/*
 * Runs Meander.apply on a straight river and checks what bending may change: a short river comes
 * back as the same arrays, ends stay fixed, bends stay within a bound set by the widest
 * half-width, the seed fixes the result, and half-widths keep the input's range and growth.
 */
package dev.torvenor.fmgtomc.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MeanderTest {
	// A straight 1000-block river along x whose half-width grows from 0.1 to 0.3.
	static final double[] X = {0, 400, 1000}, Z = {0, 0, 0}, HALF = {0.1, 0.2, 0.3};

	@Test
	void riverShorterThanTwoWavelengthsComesBackUnchanged() {
		double[] x = {0, 50};
		Meander.Result result = Meander.apply(x, new double[] {0, 0}, new double[] {0.1, 0.1}, 1);
		// assertSame: below the length limit the input array itself is returned, not a copy.
		assertSame(x, result.x());
	}

	@Test
	void endpointsStayAndTheBendsStayBounded() {
		Meander.Result result = Meander.apply(X, Z, HALF, 7);
		int last = result.x().length - 1;
		assertArrayEquals(new double[] {0, 0, 1000, 0}, new double[] {result.x()[0], result.z()[0], result.x()[last], result.z()[last]}, 1e-9);
		double widest = Arrays.stream(result.z()).map(Math::abs).max().orElseThrow();
		// widest > 1 shows the line did bend; the upper bound is built from the largest
		// half-width, 0.3.
		assertTrue(widest > 1 && widest < 1.35 * 1.4 * 2 * 0.3 * Meander.NOMINAL_WIDTH_SCALE, "bend " + widest);
	}

	@Test
	void sameSeedGivesTheSameLine() {
		assertArrayEquals(Meander.apply(X, Z, HALF, 7).z(), Meander.apply(X, Z, HALF, 7).z());
		assertFalse(Arrays.equals(Meander.apply(X, Z, HALF, 7).z(), Meander.apply(X, Z, HALF, 8).z()));
	}

	@Test
	void halfWidthsStayThoseOfTheInput() {
		double[] half = Meander.apply(X, Z, HALF, 7).halfWidthBase();
		assertEquals(0.1, half[0], 1e-12);
		assertEquals(0.3, half[half.length - 1], 1e-12);
		for (int i = 1; i < half.length; i++) {
			assertTrue(half[i] >= half[i - 1] - 1e-12 && half[i] <= 0.3 + 1e-12, "half-width " + i);
		}
	}
}
