package dev.torvenor.fmgtomc.map;

import static dev.torvenor.fmgtomc.map.TestMaps.cell;
import static dev.torvenor.fmgtomc.map.TestMaps.collection;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** FMGMap.cellAt and its CellIndex. */
class CellIndexTest {
	static FMGMap map;

	@BeforeAll
	static void load() throws IOException {
		// x = 100 * lon - 250: cell 0 spans x -250..-50, cell 1 -150..50 (overlapping 0), cell 2 150..250 (a gap before it)
		map = TestMaps.load(500, "m", collection(
			cell(0, 0, 0, 2, 1, 10, 4, "island"),
			cell(1, 1, 0, 3, 1, 10, 4, "island"),
			cell(2, 4, 0, 5, 1, 10, 4, "island")), null);
	}

	@Test
	void findsTheContainingCellAndUsesTheHint() {
		assertEquals(0, map.cellAt(-200, 0, -1));
		// Hint 1 does not contain x -200, so the search still finds 0.
		assertEquals(0, map.cellAt(-200, 0, 1));
		assertEquals(2, map.cellAt(200, 10, -1));
		// in the overlap both contain the point: the hint wins
		assertEquals(0, map.cellAt(-100, 0, -1));
		assertEquals(1, map.cellAt(-100, 0, 1));
	}

	@Test
	void outsideTheBoundsThereIsNoCell() {
		// x 251 lies past maxX 250, and z -51 lies past minZ -50.
		assertEquals(-1, map.cellAt(251, 0, -1));
		assertEquals(-1, map.cellAt(0, -51, 0));
	}

	@Test
	void inAGapTheNearestCentroidsCellAnswers() {
		// centroids at x -150, -50 and 200
		assertEquals(1, map.cellAt(60, 0, -1));
		assertEquals(2, map.cellAt(120, 0, -1));
	}
}
