/*
 * Loads five rectangular cells, one two-point polygon and four river features from a temporary
 * folder with heights in feet, and checks what GeoJsonLoader builds: the projection, heights in
 * each unit, water types, which features it keeps and what defaults it fills in, and the errors
 * for missing files.
 */
package dev.torvenor.fmgtomc.map;

import static dev.torvenor.fmgtomc.map.TestMaps.cell;
import static dev.torvenor.fmgtomc.map.TestMaps.collection;
import static dev.torvenor.fmgtomc.map.TestMaps.river;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GeoJsonLoaderTest {
	// Five cells in a row, 100 blocks a degree on a 500-block world, and one with too few points.
	static final String CELLS = collection(
		cell(10, 0, 0, 1, 1, -10, 0, "ocean", 11, 99),
		cell(11, 1, 0, 2, 1, 5, 0, "lake"),
		cell(12, 2, 0, 3, 1, -5, 0, "island"),
		cell(13, 3, 0, 4, 1, -5, 3, "island"),
		cell(14, 4, 0, 5, 1, 100, 4, "island"),
		"{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[1,1]]]},\"properties\":{\"id\":15}}");
	static final String RIVERS = collection(
		river("{\"id\":1,\"widthFactor\":2}", 0.5, 0.9, 4.5, 0.1),
		river("{}", 2.0, 0.5, 2.5, 0.5),
		river("{}", 1.0, 0.5),
		"{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[1,1]},\"properties\":{}}");

	static FMGMap map;

	@BeforeAll
	static void load() throws IOException {
		map = TestMaps.load(500, "ft", CELLS, RIVERS);
	}

	@Test
	void projectionPutsNorthAtMinusZAndCentresTheWorldOnZero() {
		// Five degrees over 500 blocks give 100 blocks a degree: x = 100 * lon - 250 and z = 50 -
		// 100 * lat, so latitude 0.9 lies at z -40, north of the centre.
		assertArrayEquals(new double[] {-250, -50, 250, 50}, new double[] {map.minX, map.minZ, map.maxX, map.maxZ});
		assertEquals(-200, map.centroidX[0], 1e-9);
		assertEquals(0, map.centroidZ[0], 1e-9);
		RawRiver south = map.rivers.get(0);
		int last = south.x().length - 1;
		assertArrayEquals(new double[] {-200, -40, 200, 40}, new double[] {south.x()[0], south.z()[0], south.x()[last], south.z()[last]}, 1e-9);
	}

	@Test
	void heightsAreReadInFeetMetresOrFathoms() throws IOException {
		// 100 ft is 30.48 m; below, 100 read in m stays 100, and the unit f reads 100 as 182.88 m.
		assertEquals(30.48, map.heightMeters[4], 1e-9);
		assertEquals(100, TestMaps.load(500, "m", CELLS, null).heightMeters[4], 1e-9);
		assertEquals(182.88, TestMaps.load(500, "f", CELLS, null).heightMeters[4], 1e-9);
	}

	/**
	 * Cells 12 and 13 are both islands at -5 with biome 0 and 3 respectively, and they get
	 * different water codes.
	 */
	@Test
	void waterTypeComesFromTheTypeOrANegativeHeight() {
		// ocean; lake; negative marine cell; other negative cell; land
		assertArrayEquals(new byte[] {1, 2, 2, 1, 0}, map.waterType);
	}

	@Test
	void shortPolygonsAreSkippedAndUnknownNeighboursDropped() {
		assertEquals(5, map.cellCount);
		// Cell 10 lists neighbours 11 and 99; 99 is no cell and is dropped, and 11 becomes its
		// index, 1. The two-point polygon, id 15, isn't counted.
		assertArrayEquals(new int[] {1}, map.neighbors[0]);
	}

	@Test
	void onlyLineStringsOfTwoOrMorePointsAreRiversAndAbsentPropertiesTakeDefaults() {
		assertEquals(2, map.rivers.size());
		RawRiver plain = map.rivers.get(1);
		assertArrayEquals(new double[] {-50, 0}, plain.x(), 1e-9);
		// Without properties a river gets widthFactor 1, sourceWidth 0.05 and discharge 10 in the
		// half-width formula.
		assertArrayEquals(RiverLine.computeHalfWidths(2, 1.0, 0.05, 10.0), plain.halfWidthBase());
		assertEquals(null, plain.name());
	}

	@Test
	void missingCellsFileIsAnErrorNamingTheFolderAndMissingRiversFileGivesNoRivers() throws IOException {
		Path empty = TestMaps.folder(null, RIVERS);
		IOException e = assertThrows(IOException.class, () -> GeoJsonLoader.load("test", empty, 500, "ft"));
		assertTrue(e.getMessage().contains(empty.toString()), e.getMessage());
		assertTrue(TestMaps.load(500, "ft", CELLS, null).rivers.isEmpty());
	}
}
