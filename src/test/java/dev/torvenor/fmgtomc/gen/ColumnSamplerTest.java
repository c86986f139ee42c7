/*
 * Builds a three-cell map with one river and a ColumnSampler from y -64 over 512 blocks, then
 * checks two things a sampled column gives: sea floors at the map height scaled by the depth ratio
 * below sea level 63 and kept above the world bottom, and a river whose channel lies under its
 * water surface with banks level with it.
 */
package dev.torvenor.fmgtomc.gen;

import static dev.torvenor.fmgtomc.map.TestMaps.cell;
import static dev.torvenor.fmgtomc.map.TestMaps.collection;
import static dev.torvenor.fmgtomc.map.TestMaps.river;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torvenor.fmgtomc.map.FMGMap;
import dev.torvenor.fmgtomc.map.RiverIndex;
import dev.torvenor.fmgtomc.map.TestMaps;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ColumnSamplerTest {
	// One block a metre, half the sea's depth.
	static final FMGSettings SETTINGS = new FMGSettings("test", 3.0, 1024, 8.0, 1000.0, 0, 0.5, 63, "m", 36.0, 1.5);

	static FMGMap map;
	static ColumnSampler sampler;

	@BeforeAll
	static void load() throws IOException {
		// x = 200 * lon - 300: shallow sea around x -200, deep sea around 0, land at 50 m with a river along z = 0 around 200
		map = TestMaps.load(600, "m",
			collection(cell(0, 0, 0, 1, 1, -20, 0, "ocean"), cell(1, 1, 0, 2, 1, -600, 0, "ocean"), cell(2, 2, 0, 3, 1, 50, 4, "island")),
			collection(river("{\"widthFactor\":10}", 2.25, 0.5, 2.65, 0.5)));
		sampler = new ColumnSampler(map, SETTINGS, -64, 512);
	}

	@Test
	void oceanDepthIsScaledByTheRatioThenClamped() {
		double meters = map.heightfield().sampleMeters(-199.5, 0.5);
		ColumnSampler.Column shallow = sampler.sample(-200, 0);
		// The floor is the block below the scaled level: with about -20 m sampled at the column's
		// centre, 63 + round(-10) - 1 = 52.
		assertEquals(63 + Math.round(meters * 0.5) - 1, shallow.solidTop());
		assertTrue(shallow.solidTop() > -60 && shallow.solidTop() < 62, "shallow floor " + shallow.solidTop());
		assertEquals(63, shallow.waterTop());
		// At -600 m the scaled floor would be 63 - 300 - 1 = -238, so it is clamped to four blocks
		// above the bottom, -60.
		assertEquals(-64 + 4, sampler.sample(0, 0).solidTop());
	}

	@Test
	void riverChannelLiesBelowTheWaterSurfaceWithTheBanksAtIt() {
		boolean channel = false, bank = false;
		for (int z = -15; z <= 15; z++) {
			RiverIndex.Sample river = map.riverAt(190.5, z + 0.5);
			if (river == null) {
				continue;
			}
			// Distance relative to the scaled half-width, which never drops under 0.8: up to 1 is
			// channel, up to 2 bank, and beyond that the column isn't checked.
			double rel = river.dist() / Math.max(0.8, river.halfWidthBase() * SETTINGS.riverWidthScale());
			int surface = Math.max(63, 63 + (int) Math.round(river.waterMeters()));
			ColumnSampler.Column column = sampler.sample(190, z);
			if (rel <= 1) {
				channel = true;
				assertEquals(surface, column.waterTop());
				assertTrue(column.solidTop() < surface, "bed at " + z);
			} else if (rel <= 2) {
				bank = true;
				assertFalse(column.hasWater());
				assertEquals(surface, column.solidTop(), "bank at " + z);
			}
		}
		assertTrue(channel && bank);
	}
}
