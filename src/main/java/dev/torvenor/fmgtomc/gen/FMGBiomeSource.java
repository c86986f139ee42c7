/*
 * Chooses a biome for each 4-block quart column from the cached FMG map, without using the climate
 * sampler. The constructor stores the codec settings and derives the world width in blocks. On
 * every query that width is passed to MapCache.get together with the map name and height unit. A
 * query then tests, in order, whether the point lies outside the map, whether the smoothed height
 * is below sea level, and whether it is near a river. Only after those checks does it map the
 * cell's biome id through the configured table.
 */
package dev.torvenor.fmgtomc.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.torvenor.fmgtomc.map.FMGMap;
import dev.torvenor.fmgtomc.map.MapCache;
import dev.torvenor.fmgtomc.map.RiverIndex;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

/**
 * Maps the biome id of a map cell to a configured biome. Water (ocean / lake)
 * and river areas get their own configured biomes instead.
 */
public class FMGBiomeSource extends class_1966 {

	/**
	 * All fields except map, biomes and the five named biome fields are optional and fall back to
	 * the defaults given here.
	 */
	public static final Codec<FMGBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("map").forGetter(s -> s.mapName),
		Codec.DOUBLE.optionalFieldOf("distance_scale", 3.0).forGetter(s -> s.distanceScale),
		Codec.INT.optionalFieldOf("map_width_px", 1024).forGetter(s -> s.mapWidthPx),
		Codec.DOUBLE.optionalFieldOf("blocks_per_km", 8.0).forGetter(s -> s.blocksPerKm),
		Codec.STRING.optionalFieldOf("height_unit", "ft").forGetter(s -> s.heightUnit),
		Codec.DOUBLE.optionalFieldOf("river_width_scale", 36.0).forGetter(s -> s.riverWidthScale),
		Codec.unboundedMap(Codec.STRING, class_1959.field_24677).fieldOf("biomes").forGetter(s -> s.mapping),
		class_1959.field_24677.fieldOf("default_biome").forGetter(s -> s.defaultBiome),
		class_1959.field_24677.fieldOf("ocean_biome").forGetter(s -> s.oceanBiome),
		class_1959.field_24677.fieldOf("deep_ocean_biome").forGetter(s -> s.deepOceanBiome),
		class_1959.field_24677.fieldOf("lake_biome").forGetter(s -> s.lakeBiome),
		class_1959.field_24677.fieldOf("river_biome").forGetter(s -> s.riverBiome)
	).apply(instance, FMGBiomeSource::new));

	private final String mapName;
	private final double distanceScale;
	private final int mapWidthPx;
	private final double blocksPerKm;
	private final String heightUnit;
	private final double riverWidthScale;
	private final int worldWidth;
	private final Map<String, class_6880<class_1959>> mapping;
	private final class_6880<class_1959> defaultBiome;
	private final class_6880<class_1959> oceanBiome;
	private final class_6880<class_1959> deepOceanBiome;
	private final class_6880<class_1959> lakeBiome;
	private final class_6880<class_1959> riverBiome;

	public FMGBiomeSource(
		String mapName, double distanceScale, int mapWidthPx, double blocksPerKm, String heightUnit, double riverWidthScale,
		Map<String, class_6880<class_1959>> mapping,
		class_6880<class_1959> defaultBiome, class_6880<class_1959> oceanBiome,
		class_6880<class_1959> deepOceanBiome, class_6880<class_1959> lakeBiome, class_6880<class_1959> riverBiome
	) {
		this.mapName = mapName;
		this.distanceScale = distanceScale;
		this.mapWidthPx = mapWidthPx;
		this.blocksPerKm = blocksPerKm;
		this.heightUnit = heightUnit;
		this.riverWidthScale = riverWidthScale;
		// World width in blocks from the map's pixel width: with the defaults, 1024 * 3.0 * 8.0 =
		// 24576, rounded to the nearest int.
		this.worldWidth = (int) Math.round(mapWidthPx * distanceScale * blocksPerKm);
		this.mapping = mapping;
		this.defaultBiome = defaultBiome;
		this.oceanBiome = oceanBiome;
		this.deepOceanBiome = deepOceanBiome;
		this.lakeBiome = lakeBiome;
		this.riverBiome = riverBiome;
	}

	@Override
	protected Codec<? extends class_1966> method_28442() {
		return CODEC;
	}

	@Override
	protected Stream<class_6880<class_1959>> method_49494() {
		// Lists every biome method_38109 can return: all mapped values plus the five fixed ones.
		return Stream.concat(mapping.values().stream(),
			Stream.of(defaultBiome, oceanBiome, deepOceanBiome, lakeBiome, riverBiome));
	}

	@Override
	public class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler) {
		// Sample at the block centre of the quart column (biomes are 4-block cells)
		double x = (quartX << 2) + 2;
		double z = (quartZ << 2) + 2;

		FMGMap map;
		// If the map cannot be loaded, every position falls back to the plain ocean biome instead
		// of failing.
		try {
			map = MapCache.get(mapName, worldWidth, heightUnit);
		} catch (IllegalStateException e) {
			return oceanBiome;
		}

		int cell = map.cellAt(x, z, -1);
		if (cell < 0) {
			return deepOceanBiome; // outside map bounds, endless ocean
		}
		double h = map.heightfield().sampleMeters(x, z);
		// Negative field height means below sea level, the same water test that ColumnSampler
		// uses.
		if (h < 0) {
			// Lake cells (water type 2) use the lake biome; other water is
			// ocean, deep ocean below -25 m.
			if (map.waterType[cell] == FMGMap.LAKE) return lakeBiome;
			return h < -25 ? deepOceanBiome : oceanBiome;
		}
		// Land within 1.2 river half-widths of a river uses the river biome.
		RiverIndex.Sample river = map.riverAt(x, z);
		if (river != null) {
			// Same half-width as the generator's river channel, with a floor of 0.8. For example,
			// base 0.5 with scale 36 gives 18, so the river biome reaches 21.6 blocks from the
			// river line. That is past the channel but short of the flat banks, which end at two
			// half-widths.
			double half = Math.max(0.8, river.halfWidthBase() * riverWidthScale);
			if (river.dist() <= half * 1.2) {
				return riverBiome;
			}
		}
		// Cell biome ids are looked up as decimal strings, so keys in the biomes table must look
		// like "12"; ids with no entry use the default biome.
		class_6880<class_1959> mapped = mapping.get(String.valueOf(map.biome[cell]));
		return mapped != null ? mapped : defaultBiome;
	}
}
