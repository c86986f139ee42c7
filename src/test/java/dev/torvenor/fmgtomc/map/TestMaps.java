package dev.torvenor.fmgtomc.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

/** Small synthetic FMG exports, written to a folder and loaded as the mod loads them. */
public final class TestMaps {
	private TestMaps() {
	}

	/** A rectangular cell from (lon0, lat0) to (lon1, lat1), its ring closed as GeoJSON's are. */
	public static String cell(int id, double lon0, double lat0, double lon1, double lat1, double height, int biome, String type, int... neighbors) {
		// %1$s,%2$s repeats the first corner to close the ring, and Locale.ROOT keeps a decimal
		// point in every number.
		return String.format(Locale.ROOT, "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[%s,%s],[%s,%s],[%s,%s],[%s,%s],[%1$s,%2$s]]]},"
			+ "\"properties\":{\"id\":%d,\"height\":%s,\"biome\":%d,\"type\":\"%s\",\"neighbors\":%s}}",
			lon0, lat0, lon1, lat0, lon1, lat1, lon0, lat1, id, height, biome, type, Arrays.toString(neighbors));
	}

	/** A river through the given lon, lat pairs, with the given properties (a JSON object). */
	public static String river(String properties, double... lonLat) {
		StringBuilder coordinates = new StringBuilder();
		for (int i = 0; i < lonLat.length; i += 2) {
			// lonLat holds pairs; an odd count throws on the last lone value.
			coordinates.append(i == 0 ? "" : ",").append('[').append(lonLat[i]).append(',').append(lonLat[i + 1]).append(']');
		}
		return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[" + coordinates + "]},\"properties\":" + properties + "}";
	}

	public static String collection(String... features) {
		return "{\"type\":\"FeatureCollection\",\"features\":[" + String.join(",", features) + "]}";
	}

	/** A new folder with a cells and a rivers file; a null file is left out. */
	public static Path folder(String cells, String rivers) throws IOException {
		// A fresh folder on each call, so maps loaded in one test never see another test's files.
		Path dir = Files.createTempDirectory("fmgtomc");
		if (cells != null) {
			// The "test_" prefix matches the map name that load passes.
			Files.writeString(dir.resolve("test_cells.geojson"), cells);
		}
		if (rivers != null) {
			Files.writeString(dir.resolve("test_rivers.geojson"), rivers);
		}
		return dir;
	}

	public static FMGMap load(int worldWidth, String heightUnit, String cells, String rivers) throws IOException {
		// The name must stay "test" so the files written by folder are found.
		return GeoJsonLoader.load("test", folder(cells, rivers), worldWidth, heightUnit);
	}
}
