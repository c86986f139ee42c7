/*
 * Indexes one straight 100-block river whose half-width grows from 0.1 to 0.3 while its water
 * level falls from 20 to 10, and checks what nearest returns.
 */
package dev.torvenor.fmgtomc.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class RiverIndexTest {
	static RiverIndex index() {
		RiverLine line = new RiverLine(new double[] {0, 100}, new double[] {0, 0}, new double[] {0.1, 0.3}, "test");
		line.waterMeters = new double[] {20, 10};
		return new RiverIndex(List.of(line), -200, -200, 200, 200);
	}

	@Test
	void nearestGivesTheDistanceAndTheInterpolatedHalfWidthAndWaterLevel() {
		// x 25 is a quarter along: half-width 0.1 + 0.25 * 0.2 = 0.15, water 20 - 0.25 * 10 =
		// 17.5, distance 5.
		RiverIndex.Sample sample = index().nearest(25, -5);
		assertEquals(5, sample.dist(), 1e-9);
		assertEquals(0.15, sample.halfWidthBase(), 1e-9);
		assertEquals(17.5, sample.waterMeters(), 1e-9);
	}

	@Test
	void nearestIsNullBeyondTwiceTheHalfWidthInBlocks() {
		// at x = 50 the half-width is 0.2, 16 blocks, so the reach is 32 blocks
		assertEquals(31, index().nearest(50, 31).dist(), 1e-9);
		assertNull(index().nearest(50, 33));
		assertNull(index().nearest(50, 150));
	}
}
