/*
 * Mod entrypoint that, on startup, registers the FMG chunk generator codec and biome source codec
 * under the same id, hooks the debug command into command registration, and logs once; id builds
 * identifiers in this mod's namespace.
 */
package dev.torvenor.fmgtomc;

import dev.torvenor.fmgtomc.command.FMGCommand;
import dev.torvenor.fmgtomc.gen.FMGBiomeSource;
import dev.torvenor.fmgtomc.gen.FMGChunkGenerator;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Entrypoint: registers the chunk generator, the biome source and the command; no dimensions. */
public class FMGtoMC implements ModInitializer {
	public static final String MOD_ID = "fmgtomc";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		class_2378.method_10230(class_7923.field_41157, id("fmgtomc"), FMGChunkGenerator.CODEC);
		class_2378.method_10230(class_7923.field_41156, id("fmgtomc"), FMGBiomeSource.CODEC);
		// Registers the command tree on every dispatcher this event supplies; the registry access
		// and environment arguments are unused.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> FMGCommand.register(dispatcher));
		LOGGER.info("[FMG-to-MC] Chunk generator and biome source registered.");
	}

	public static class_2960 id(String path) {
		return new class_2960(MOD_ID, path);
	}
}
