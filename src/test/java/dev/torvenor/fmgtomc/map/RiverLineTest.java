/*
 * Checks computeHalfWidths against its formula at the first, a middle and the last of 12 points,
 * and the cap on the flux term.
 */
package dev.torvenor.fmgtomc.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RiverLineTest {
	@Test
	void halfWidthsFollowTheDocumentedFormula() {
		int n = 12;
		double widthFactor = 2, sourceWidth = 0.1, discharge = 50;
		double[] half = RiverLine.computeHalfWidths(n, widthFactor, sourceWidth, discharge);
		// width = widthFactor * (lengthProgression[i] + flux[i]) + sourceWidth, half = width / 2
		assertEquals((widthFactor * (0.005 + 0) + sourceWidth) / 2, half[0], 1e-12);
		// Flux takes the share i / (n - 1) of the discharge, raised to 0.7 and divided by 500: at
		// i 5 that share is 50 * 5 / 11.
		double flux5 = Math.min(Math.pow(discharge * 5 / 11, 0.7) / 500, 1);
		assertEquals((widthFactor * (0.005 * 5 + 0.04 + flux5) + sourceWidth) / 2, half[5], 1e-12);
		double flux11 = Math.min(Math.pow(discharge, 0.7) / 500, 1);
		assertEquals((widthFactor * (0.005 * 11 + 0.17 + flux11) + sourceWidth) / 2, half[11], 1e-12);
		// the flux term is capped at 1
		assertEquals((widthFactor * (0.005 * 11 + 0.17 + 1) + sourceWidth) / 2, RiverLine.computeHalfWidths(n, widthFactor, sourceWidth, 1e6)[11], 1e-12);
	}
}
