/*
 * Checks that MapCache returns the same FMGMap for a repeated name, width and unit but loads again
 * for another unit, where a height read as feet is 0.3048 times the same value read as metres.
 */
package dev.torvenor.fmgtomc.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MapCacheTest {
	@Test
	void aMapIsLoadedOnceForItsWidthAndUnitAndAgainForAnotherUnit() {
		FMGMap feet = MapCache.get("demo", 200, "ft");
		assertSame(feet, MapCache.get("demo", 200, "ft"));
		FMGMap metres = MapCache.get("demo", 200, "m");
		assertNotSame(feet, metres);
		assertEquals(feet.heightMeters[24] / 0.3048, metres.heightMeters[24], 1e-9);
	}
}
