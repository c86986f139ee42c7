package dev.torvenor.fmgtomc.gen;

import dev.torvenor.fmgtomc.map.FMGMap;
import dev.torvenor.fmgtomc.map.Heightfield;
import dev.torvenor.fmgtomc.map.RiverIndex;

import net.minecraft.class_3532;
import net.minecraft.class_3541;
import net.minecraft.class_5819;

/**
 * Procedural column sampling: heightfield + FBM detail + river carving.
 */
public final class ColumnSampler {

	/** Terrain column: solid-top Y, water-surface Y (MIN_VALUE when dry), Voronoi cell. */
	public record Column(int solidTop, int waterTop, int cell, boolean isWater) {
		/**
		 * A river channel sets waterTop even where the field height is above zero.
		 */
		public boolean hasWater() {
			return waterTop != Integer.MIN_VALUE;
		}
	}

	private final FMGMap map;
	private final Heightfield field;
	private final FMGSettings settings;
	private final class_3541 detailNoise;
	private final int minY;
	private final int maxY;
	private final double blocksPerMeter;
	private int lastCell = -1; // locality hint for consecutive column queries

	public ColumnSampler(FMGMap map, FMGSettings settings, int minY, int worldHeight) {
		this.map = map;
		this.field = map.heightfield();
		this.settings = settings;
		this.minY = minY;
		this.maxY = minY + worldHeight - 1;
		// Seeded from the map name only, so the same map gives the same detail on every world
		// seed.
		this.detailNoise = new class_3541(
			class_5819.method_43049(settings.map().hashCode() * -7046029254386353131L));
		blocksPerMeter = settings.autoPeakY() > 0
			? (settings.autoPeakY() - settings.seaLevel()) / field.maxLandMeters()
			: settings.blocksPerMeter();
	}

	public Column sample(int x, int z) {
		int sea = settings.seaLevel();

		// Voronoi cell of the nearest seed.
		int cell = map.cellAt(x + 0.5, z + 0.5, lastCell);
		lastCell = cell;

		// Smooth map-unit field, sampled at the block centre.
		double meters = field.sampleMeters(x + 0.5, z + 0.5);

		int waterTop = Integer.MIN_VALUE;
		boolean isWater = meters < 0;
		int solidTop;

		if (isWater) {
			// Below sea level: scale the depth to blocks, compressed by the ocean depth ratio.
			solidTop = sea + (int) Math.round(meters * blocksPerMeter * settings.oceanDepthRatio()) - 1;
			// The bed stays at least four blocks above minY and always below sea level.
			solidTop = class_3532.method_15340(solidTop, minY + 4, sea - 1);
			waterTop = sea; // fill all the way up to sea level
		} else {
			// FBM detail: rolling hills on gentle ground blend into ridged
			// features as the slope grows; flat ground gets no detail.
			double slope = field.slope(x + 0.5, z + 0.5);
			double n1 = detailNoise.method_15433(x / 96.0, z / 96.0);
			double n2 = detailNoise.method_15433(x / 41.0 + 17.3, z / 41.0 - 8.1) * 0.5;
			double n3 = detailNoise.method_15433(x / 17.0 - 5.7, z / 17.0 + 11.9) * 0.25;
			// Dividing by the weight sum 1+0.5+0.25 keeps fbm within the range of a single octave.
			double fbm = (n1 + n2 + n3) / 1.75;
			double ridged = 1 - 2 * Math.abs(fbm);
			// A slope of 0.25 or more gives full steepness. Because detail is multiplied by
			// steepness again, flat ground gets zero detail.
			double steepness = Math.min(1, slope * 4);
			double character = fbm * (1 - steepness) + ridged * steepness;
			double detail = character * settings.detailAmplitude() * steepness;
			solidTop = sea + (int) Math.round(meters * blocksPerMeter + detail);
			// Dry land never drops below sea level here and stays 8 blocks under maxY.
			solidTop = class_3532.method_15340(solidTop, sea, maxY - 8);

			// Rivers: a carved channel below the water surface, flat banks at
			// the surface, and terrain beyond the banks blended toward it.
			RiverIndex.Sample river = map.riverAt(x + 0.5, z + 0.5);
			if (river != null) {
				// Same half-width formula as the biome source, whose river biome reaches 1.2
				// half-widths.
				double half = Math.max(0.8, river.halfWidthBase() * settings.riverWidthScale());
				double rel = river.dist() / half;
				int waterSurface = Math.max(sea, toY(river.waterMeters()));
				// Depth runs from 2 to 8: a half-width of 12 gives 5, and 24 or wider caps at 8.
				int depth = 2 + (int) Math.min(6, half / 4);
				final double BANK_REL = 2.0; // banks extend to 2 half-widths

				if (rel <= 1) {
					// channel: parabolic bed below the water surface
					int carve = 1 + (int) Math.round(depth * (1 - rel * rel));
					solidTop = waterSurface - carve;
					waterTop = waterSurface;
					isWater = true;
				} else if (rel <= BANK_REL) {
					// bank: flat at the water surface
					solidTop = waterSurface;
				} else {
					// solidTop is still the detail-clamped terrain height at this point.
					double rawAbove = solidTop - waterSurface;
					double dBeyond = river.dist() - half * BANK_REL;
					if (rawAbove > 0) {
						// Higher terrain: smoothstep up from the water surface over a shoulder.
						double shoulder = Math.min(half * 1.5, Math.max(24, rawAbove * 2.5));
						if (dBeyond < shoulder) {
							double u = dBeyond / shoulder;
							double smooth = u * u * (3 - 2 * u);
							solidTop = waterSurface + (int) Math.round(rawAbove * smooth);
						}
					} else if (rawAbove < 0 && dBeyond < half) {
						// Lower terrain: raised to the water surface near the bank,
						// fading back to the raw height within one half-width.
						double u = dBeyond / half;
						solidTop = waterSurface + (int) Math.round(rawAbove * (u * u));
					}
				}
			}
		}
		return new Column(solidTop, waterTop, cell, isWater);
	}

	/** Map elevation in meters -> block Y. */
	private int toY(double meters) {
		return settings.seaLevel() + (int) Math.round(meters * blocksPerMeter);
	}

	public FMGMap map() {
		return map;
	}
}
