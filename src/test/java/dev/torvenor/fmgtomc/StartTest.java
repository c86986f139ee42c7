/*
 * Boots the mod once and checks, job by job, its work on the sample map: registration, the
 * dimension JSON round trip, map loading, the blocks and heightmaps of generated chunks, biomes,
 * spawning output, the commands and the debug lines. The static dispatcher, generator and world
 * are filled once by start and read by every test, so none can run without it. Expected numbers
 * such as 42 cells or cell 22 come from the map data and change with it.
 */
package dev.torvenor.fmgtomc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import dev.torvenor.fmgtomc.gen.FMGBiomeSource;
import dev.torvenor.fmgtomc.gen.FMGChunkGenerator;
import dev.torvenor.fmgtomc.gen.FMGSettings;
import dev.torvenor.fmgtomc.map.FMGMap;
import dev.torvenor.fmgtomc.map.MapCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_4966;
import net.minecraft.class_7923;
import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test a job, through the mod as the start (net.minecraft.server.Main) joins it, on the sample map in run/. */
class StartTest {
	// Columns of the sample map: a desert, a grassland (the default biome), shallow sea, deep sea, a lake, a river.
	static final int[] DESERT = {-219, 55}, GRASS = {219, -165}, SHALLOW = {-219, 165}, DEEP = {0, 280}, LAKE = {-110, -55}, RIVER = {44, 104};
	/**
	 * FLOOR gives the column's top under any water: in the sea and river checks water lies above
	 * it, and in the river the SURFACE height is expected to be higher.
	 */
	static final class_2902.class_2903 FLOOR = class_2902.class_2903.field_13195, SURFACE = class_2902.class_2903.field_13194;

	static CommandDispatcher<class_2168> dispatcher;
	static class_2794 generator;
	static class_3218 world;

	@BeforeAll
	static void start() throws Exception {
		dispatcher = Main.start();
		// The path is resolved against the working directory, so the tests must run where
		// demo_dimension.json lies; the round-trip test reads the same file and compares it with
		// the encoding.
		generator = Main.generator(Path.of("demo_dimension.json"));
		world = new class_3218(generator, Main.SEED);
	}

	@Test
	void startRegistersBothCodecsAndTheCommand() {
		// Both codecs are registered under the same id fmgtomc:fmgtomc, one in each of two
		// registries; assertSame demands the very CODEC instances, not equal ones.
		assertSame(FMGChunkGenerator.CODEC, class_7923.field_41157.method_10223(new class_2960("fmgtomc:fmgtomc")));
		assertSame(FMGBiomeSource.CODEC, class_7923.field_41156.method_10223(new class_2960("fmgtomc:fmgtomc")));
		assertTrue(output(false, () -> command("fmgtomc info", 2, 0, 0)).startsWith("FMG map 'demo'"));
	}

	@Test
	void dimensionDecodesWithItsValuesAndTheDefaultsAndEncodesBack() throws IOException {
		FMGSettings settings = ((FMGChunkGenerator) generator).settings();
		assertEquals("demo", settings.map());
		assertEquals(32, settings.mapWidthPx());
		assertEquals(3.0, settings.distanceScale());
		assertEquals(400, settings.autoPeakY());
		assertEquals("ft", settings.heightUnit());
		assertEquals(768, settings.worldWidth());

		JsonElement encoded = class_2794.field_24746.encode(generator);
		assertEquals("fmgtomc:fmgtomc", encoded.getAsJsonObject().getAsJsonObject("biome_source").get("type").getAsString());
		assertEquals(settings, ((FMGChunkGenerator) class_2794.field_24746.decode(encoded)).settings());
		// gson's JsonObject equality ignores key order but needs the same keys and values, so what
		// the encoder writes or drops must match the file key for key.
		assertEquals(JsonParser.parseString(Files.readString(Path.of("demo_dimension.json"))).getAsJsonObject().get("generator"), encoded);
	}

	@Test
	void mapLoadsAndAMissingFolderGivesTheModsMessage() {
		FMGMap map = MapCache.get("demo", 768, "ft");
		assertEquals(42, map.cellCount);
		assertEquals(2, map.rivers.size());
		assertEquals(768, map.maxX - map.minX, 1e-9);
		// A missing folder comes out of MapCache as an IllegalStateException with the mod's
		// prefix, while GeoJsonLoader on its own throws an IOException (see GeoJsonLoaderTest).
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> MapCache.get("no_such_map", 768, "ft"));
		assertTrue(e.getMessage().startsWith("[FMG-to-MC] Map folder not found: "), e.getMessage());
	}

	@Test
	void chunkHoldsBedrockStoneWaterAndTheSurfaceByDepthAndBiome() {
		class_2791 grass = Main.generate(world, GRASS[0], GRASS[1]);
		// The FLOOR heightmap gives the y of the column's top block, which the layer checks below
		// count from.
		int top = grass.method_12005(FLOOR, GRASS[0], GRASS[1]);
		assertTrue(top > 64, "land above the sea: " + top);
		// Checked layers: one block at y -64, another at y -1, a third from y 0 through top - 4, a
		// fourth starting at top - 3, the top block, and a different block at top + 1.
		assertColumn(grass, GRASS, -64, class_2246.field_9987);
		assertColumn(grass, GRASS, -1, class_2246.field_28888);
		assertColumn(grass, GRASS, 0, class_2246.field_10340);
		assertColumn(grass, GRASS, top - 4, class_2246.field_10340);
		assertColumn(grass, GRASS, top - 3, class_2246.field_10566);
		assertColumn(grass, GRASS, top, class_2246.field_10219);
		assertColumn(grass, GRASS, top + 1, class_2246.field_10124);

		class_2791 desert = Main.generate(world, DESERT[0], DESERT[1]);
		top = desert.method_12005(FLOOR, DESERT[0], DESERT[1]);
		assertColumn(desert, DESERT, top, class_2246.field_10102);
		assertColumn(desert, DESERT, top - 1, class_2246.field_9979);

		class_2791 deep = Main.generate(world, DEEP[0], DEEP[1]);
		top = deep.method_12005(FLOOR, DEEP[0], DEEP[1]);
		// Sea level is taken as y 63: a deep floor lies more than 6 blocks below it, the water
		// reaches exactly 63, and y 64 holds a different block.
		assertTrue(top < 63 - 6, "deep sea floor: " + top);
		assertColumn(deep, DEEP, top, class_2246.field_10255);
		assertColumn(deep, DEEP, top + 1, class_2246.field_10382);
		assertColumn(deep, DEEP, 63, class_2246.field_10382);
		assertColumn(deep, DEEP, 64, class_2246.field_10124);

		class_2791 shallow = Main.generate(world, SHALLOW[0], SHALLOW[1]);
		top = shallow.method_12005(FLOOR, SHALLOW[0], SHALLOW[1]);
		assertTrue(top >= 63 - 6 && top < 63, "shallow sea floor: " + top);
		assertColumn(shallow, SHALLOW, top, class_2246.field_10102);

		class_2791 river = Main.generate(world, RIVER[0], RIVER[1]);
		top = river.method_12005(FLOOR, RIVER[0], RIVER[1]);
		// A river bed stands above sea level, yet the SURFACE height is higher still, so river
		// water lies above y 63.
		assertTrue(top > 63 && river.method_12005(SURFACE, RIVER[0], RIVER[1]) > top, "river bed under water above the sea: " + top);
		assertColumn(river, RIVER, top, class_2246.field_10102);
	}

	@Test
	void heightmapsAgreeWithGetHeightAndTheColumnSample() {
		for (int[] at : new int[][] {RIVER, DEEP}) {
			class_2791 chunk = Main.generate(world, at[0], at[1]);
			// Each i in 0..255 is one column of the chunk: i & 15 is the x offset and i >> 4 the z
			// offset, so i 37 is offset (5, 2) from the chunk's corner.
			for (int i = 0; i < 256; i++) {
				int x = chunk.method_12004().method_8326() + (i & 15), z = chunk.method_12004().method_8328() + (i >> 4);
				for (class_2902.class_2903 type : List.of(FLOOR, SURFACE)) {
					// The generator's height for a column is one more than the chunk heightmap for
					// both types; the heightmap takes coordinates inside the chunk, hence x & 15.
					assertEquals(chunk.method_12005(type, x & 15, z & 15) + 1, generator.method_16397(x, z, type, chunk, null));
				}
				class_4966 column = generator.method_26261(x, z, chunk, null);
				for (int y = -64; y < 448; y++) {
					class_2338 pos = new class_2338(x, y, z);
					assertEquals(chunk.method_8320(pos).method_51366(), column.method_32892(y).method_51366(), x + "," + y + "," + z);
					assertEquals(chunk.method_8320(pos).method_26215(), column.method_32892(y).method_26215(), x + "," + y + "," + z);
				}
			}
		}
	}

	@Test
	void biomeSourceGivesMappedDefaultOceanDeepOceanLakeAndRiverBiomes() {
		assertEquals("minecraft:desert", biome(DESERT));
		assertEquals("minecraft:plains", biome(GRASS));
		assertEquals("minecraft:ocean", biome(SHALLOW));
		assertEquals("minecraft:deep_ocean", biome(DEEP));
		assertEquals("minecraft:swamp", biome(LAKE));
		assertEquals("minecraft:river", biome(RIVER));
		assertEquals("minecraft:deep_ocean", biome(new int[] {5000, 0}));
	}

	@Test
	void populateEntitiesHandsOnTheChunksBiome() {
		// Generation reports spawning on stderr; DESERT's chunk is [-219 >> 4, 55 >> 4] = [-14,
		// 3], as the log line must name.
		String log = output(true, () -> Main.generate(world, DESERT[0], DESERT[1]));
		assertTrue(log.contains("chunk [-14, 3] with the mobs of biome minecraft:desert"), log);
	}

	@Test
	void infoAndCellAnswerOutsideTheMapTooAndNotBelowOpLevel() {
		String info = output(false, () -> command("fmgtomc info", 2, 0, 0));
		assertTrue(info.startsWith("FMG map 'demo': 42 cells, 2 rivers, 768 x 658 blocks, sea 63, peak"), info);
		String cell = output(false, () -> command("fmgtomc cell", 2, DESERT[0] + 0.5, DESERT[1] + 0.5));
		assertTrue(cell.startsWith("cell=22 biome=1 cellMeters=45.7 "), cell);
		assertEquals("Outside map bounds (endless ocean).", output(false, () -> command("fmgtomc cell", 2, 5000, 0)).trim());
		// Level 1 fails the command's requirement, and the dispatcher then throws
		// IllegalArgumentException as for an unknown command.
		assertThrows(IllegalArgumentException.class, () -> command("fmgtomc info", 1, 0, 0));
	}

	@Test
	void debugLinesInsideAndOutsideTheMap() {
		List<String> lines = new ArrayList<>();
		generator.method_40450(lines, null, new class_2338(DESERT[0], 64, DESERT[1]));
		generator.method_40450(lines, null, new class_2338(5000, 64, 0));
		assertEquals(List.of("Azgaar cell=22 biome=1 h=45.7 water=0", "Azgaar: outside map bounds"), lines);
	}

	static void assertColumn(class_2791 chunk, int[] at, int y, class_2248 block) {
		assertSame(block, chunk.method_8320(new class_2338(at[0], y, at[1])).method_26204(), "Y " + y);
	}

	static String biome(int[] at) {
		// An empty chunk at the column's chunk position only serves to build the class_3233 view
		// the biome is read from; >> 4 rounds down, so x -219 is chunk -14.
		class_2791 chunk = new class_2791(new class_1923(at[0] >> 4, at[1] >> 4), -64, 512);
		return new class_3233(world, chunk).method_23753(new class_2338(at[0], 64, at[1])).toString();
	}

	static void command(String command, int level, double x, double z) {
		dispatcher.execute(command, new class_2168(world, new class_243(x, 64, z), level));
	}

	/** What {@code action} prints to stdout, or to stderr. */
	static String output(boolean stderr, Runnable action) {
		PrintStream old = stderr ? System.err : System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true);
		if (stderr) {
			System.setErr(capture);
		} else {
			System.setOut(capture);
		}
		// The stream is restored in finally, so an action that throws can't leave later tests
		// printing into this buffer.
		try {
			action.run();
		} finally {
			if (stderr) {
				System.setErr(old);
			} else {
				System.setOut(old);
			}
		}
		return buffer.toString();
	}
}
