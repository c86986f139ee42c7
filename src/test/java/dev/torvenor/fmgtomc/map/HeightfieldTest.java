/*
 * Loads an ocean cell above sea level, a lake cell and a 100 m land cell and checks the
 * Heightfield built from them: water cells are pushed below sea level, sampling is bilinear on a
 * grid of 4 blocks with -500 outside it, and fitRiverValleys lowers the ground at a river to just
 * above its water.
 */
package dev.torvenor.fmgtomc.map;

import static dev.torvenor.fmgtomc.map.TestMaps.cell;
import static dev.torvenor.fmgtomc.map.TestMaps.collection;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HeightfieldTest {
	static FMGMap map;

	@BeforeAll
	static void load() throws IOException {
		// x = 200 * lon - 300: an "ocean" cell above sea level around x -200, a lake cell above it around 0, land at 100 m around 200
		map = TestMaps.load(600, "m", collection(
			cell(0, 0, 0, 1, 1, 30, 0, "ocean"),
			cell(1, 1, 0, 2, 1, 20, 0, "lake"),
			cell(2, 2, 0, 3, 1, 100, 4, "island")), null);
	}

	@Test
	void oceanCellsAreForcedUnderWaterAndLakesStampedAtLeastOneAndAHalfMetresDown() {
		assertTrue(map.heightfield().sampleMeters(-200, 0) <= -0.6);
		assertTrue(map.heightfield().sampleMeters(0, 0) <= -1.5);
		assertTrue(map.heightfield().sampleMeters(200, 0) > 50);
	}

	@Test
	void sampleMetersIsBilinearAndFarBelowTheSeaOutsideTheGrid() {
		Heightfield field = map.heightfield();
		double x = 140, z = 40; // a node: minX + 110 steps of 4, minZ + 35
		double h00 = field.sampleMeters(x, z), h10 = field.sampleMeters(x + 4, z);
		double h01 = field.sampleMeters(x, z + 4), h11 = field.sampleMeters(x + 4, z + 4);
		assertTrue(h00 != h10 && h00 != h01);
		// At (x + 1, z + 3) the weights along x are 0.75 and 0.25 and along z 0.25 and 0.75, and
		// each corner takes the product of its two.
		assertEquals(h00 * 0.75 * 0.25 + h10 * 0.25 * 0.25 + h01 * 0.75 * 0.75 + h11 * 0.25 * 0.75, field.sampleMeters(x + 1, z + 3), 1e-9);
		// x -301 lies west of minX -300 and z 101 south of maxZ 100.
		assertEquals(-500, field.sampleMeters(-301, 0));
		assertEquals(-500, field.sampleMeters(0, 101));
	}

	@Test
	void fitRiverValleysCutsABenchAtTheWaterLevel() {
		Heightfield field = new Heightfield(map, 1, false);
		double shoulder = field.sampleMeters(200, 40), beyond = field.sampleMeters(200, 96);
		RiverLine line = new RiverLine(new double[] {150, 250}, new double[] {0, 0}, new double[] {0.1, 0.1}, "test");
		line.waterMeters = new double[] {40, 40};
		field.fitRiverValleys(List.of(line));
		// On the river line the ground sits 0.2 m over the 40 m water; 40 blocks off it is lowered
		// less, and at 96 not at all.
		assertEquals(40.2, field.sampleMeters(200, 0), 1e-4);
		assertTrue(field.sampleMeters(200, 40) > 40.2 && field.sampleMeters(200, 40) < shoulder);
		assertEquals(beyond, field.sampleMeters(200, 96));
	}
}
