/*
 * Adds a /fmgtomc command with info and cell subcommands that report on the FMG map behind the
 * current dimension. Both first fetch the dimension's chunk generator and stop with an error when
 * it is not the FMG one. They then load the map through MapCache using the generator's settings
 * and send the result back as a feedback message.
 */
package dev.torvenor.fmgtomc.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.torvenor.fmgtomc.gen.FMGChunkGenerator;
import dev.torvenor.fmgtomc.map.FMGMap;
import dev.torvenor.fmgtomc.map.MapCache;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2794;

/** {@code /fmgtomc info} and {@code /fmgtomc cell} — debugging helpers. */
public final class FMGCommand {

	private FMGCommand() {
	}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(
			class_2170.method_9247("fmgtomc")
				.requires(src -> src.method_9259(2))
				.then(class_2170.method_9247("info").executes(ctx -> info(ctx.getSource())))
				.then(class_2170.method_9247("cell").executes(ctx -> cell(ctx.getSource())))
		);
	}

	/**
	 * Returns the FMG generator of the source's dimension, or null when that dimension uses any
	 * other generator; callers treat null as an error.
	 */
	private static FMGChunkGenerator generator(class_2168 src) {
		class_2794 gen = src.method_9225().method_14178().method_12129();
		return gen instanceof FMGChunkGenerator fmgGenerator ? fmgGenerator : null;
	}

	private static int info(class_2168 src) {
		FMGChunkGenerator gen = generator(src);
		if (gen == null) {
			src.method_9213(class_2561.method_43470("This dimension does not use the FMG-to-MC generator."));
			return 0;
		}
		// Map load failures caught here as IllegalStateException have their message sent back as
		// the error, and the command returns 0.
		try {
			FMGMap map = MapCache.get(gen.settings().map(), gen.settings().worldWidth(), gen.settings().heightUnit());
			// Same scale rule as ColumnSampler: with autoPeakY set, the highest land is stretched
			// to reach it. For example, peak 250, sea 63 and 3740 m of land give 0.05 blocks per
			// meter, so peakY below is 63 + 187 = 250.
			double bpm = gen.settings().autoPeakY() > 0
				? (gen.settings().autoPeakY() - gen.settings().seaLevel()) / map.heightfield().maxLandMeters()
				: gen.settings().blocksPerMeter();
			int peakY = gen.settings().seaLevel() + (int) Math.round(map.heightfield().maxLandMeters() * bpm);
			src.method_9226(() -> class_2561.method_43470(String.format(
				"FMG map '%s': %d cells, %d rivers, %d x %d blocks, sea %d, peak %.0f m -> Y %d, dir %s",
				gen.settings().map(), map.cellCount, map.rivers.size(),
				(int) (map.maxX - map.minX), (int) (map.maxZ - map.minZ),
				gen.settings().seaLevel(), map.heightfield().maxLandMeters(),
				peakY, MapCache.mapDir(gen.settings().map()))), false);
			return 1;
		} catch (IllegalStateException e) {
			src.method_9213(class_2561.method_43470(e.getMessage()));
			return 0;
		}
	}

	private static int cell(class_2168 src) {
		FMGChunkGenerator gen = generator(src);
		if (gen == null) {
			src.method_9213(class_2561.method_43470("This dimension does not use the FMG-to-MC generator."));
			return 0;
		}
		class_243 pos = src.method_9222();
		FMGMap map = MapCache.get(gen.settings().map(), gen.settings().worldWidth(), gen.settings().heightUnit());
		// A hint of -1 means no previous cell, and a negative result means the position lies
		// outside the map.
		int cell = map.cellAt(pos.field_1352, pos.field_1350, -1);
		if (cell < 0) {
			src.method_9226(() -> class_2561.method_43470("Outside map bounds (endless ocean)."), false);
			return 1;
		}
		// Reports both the cell's stored height and the smoothed field height at the exact
		// position, since terrain is built from the field.
		double h = map.heightfield().sampleMeters(pos.field_1352, pos.field_1350);
		src.method_9226(() -> class_2561.method_43470(String.format(
			"cell=%d biome=%d cellMeters=%.1f fieldMeters=%.1f water=%d neighbors=%d",
			cell, map.biome[cell], map.heightMeters[cell], h, map.waterType[cell], map.neighbors[cell].length)), false);
		return 1;
	}
}
