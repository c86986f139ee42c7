/*
 * Stand-in for Minecraft 1.20.1's dedicated server entry point. It does only what a server does for this mod:
 * loads the mod's main entrypoints from fabric.mod.json, fires the command registration, decodes a dimension's
 * generator, and generates and inspects chunks. Run from the game folder (run/).
 *
 * Arguments: a dimension JSON, then block positions "x,z".
 */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ForkJoinPool;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3233;

public final class Main {
	/** The world seed, fixed. */
	public static final long SEED = 20260801L;

	private Main() {
	}

	/**
	 * Unlike the game's entry point, reads no server options and starts no server: it takes a
	 * dimension JSON, then "x,z" positions, and prints what it generates there.
	 */
	public static void main(String[] args) throws Exception {
		CommandDispatcher<class_2168> dispatcher = start();
		class_2794 generator = generator(Path.of(args[0]));
		class_3218 world = new class_3218(generator, SEED);
		for (int i = 1; i < args.length; i++) {
			String[] xz = args[i].split(",");
			int x = Integer.parseInt(xz[0].trim());
			int z = Integer.parseInt(xz[1].trim());
			try {
				System.out.println(describe(world, x, z));
			} catch (RuntimeException e) {
				System.out.println(x + "," + z + ": error: " + message(e));
			}
			run(dispatcher, "fmgtomc cell", new class_2168(world, new class_243(x + 0.5, generator.method_16398(), z + 0.5), 2));
		}
		run(dispatcher, "fmgtomc info", new class_2168(world, new class_243(0, generator.method_16398(), 0), 2));
	}

	/** Creates and runs each main entrypoint of fabric.mod.json, then fires the command registration. */
	public static CommandDispatcher<class_2168> start() throws Exception {
		JsonObject mod;
		try (Reader in = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
			((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
		}
		CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
		// Fabric's callback gets null for the registry access and environment that the game
		// supplies.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
		return dispatcher;
	}

	/** The "generator" of a dimension JSON, decoded through ChunkGenerator.CODEC. */
	public static class_2794 generator(Path dimension) throws IOException {
		JsonObject json = JsonParser.parseString(Files.readString(dimension)).getAsJsonObject();
		return class_2794.field_24746.decode(json.get("generator"));
	}

	/** Generates the chunk holding (x, z) in the game's order of steps. */
	public static class_2791 generate(class_3218 world, int x, int z) {
		class_2794 generator = world.method_14178().method_12129();
		class_2791 chunk = new class_2791(new class_1923(x >> 4, z >> 4), generator.method_33730(), generator.method_12104());
		// Of the game's chunk steps only noise, surface, carvers and mob spawning run, with null
		// for the blender, noise config, structure and biome access that the game passes.
		chunk = generator.method_12088(ForkJoinPool.commonPool(), null, null, null, chunk).join();
		class_3233 region = new class_3233(world, chunk);
		generator.method_12110(region, null, null, chunk);
		generator.method_12108(region, SEED, null, null, null, chunk, null);
		generator.method_12107(region);
		return chunk;
	}

	private static String describe(class_3218 world, int x, int z) {
		class_2791 chunk = generate(world, x, z);
		int solid = chunk.method_12005(class_2902.class_2903.field_13195, x, z);
		int surface = chunk.method_12005(class_2902.class_2903.field_13194, x, z);
		class_2338 top = new class_2338(x, surface, z);
		List<String> f3 = new ArrayList<>();
		world.method_14178().method_12129().method_40450(f3, null, top);
		return String.format("%d,%d: %s at Y=%d%s, biome %s, F3 %s", x, z, chunk.method_8320(top.method_33096(solid)), solid,
			surface > solid ? ", water to Y=" + surface : "", new class_3233(world, chunk).method_23753(top), f3);
	}

	private static void run(CommandDispatcher<class_2168> dispatcher, String command, class_2168 source) {
		System.out.println("/" + command);
		try {
			dispatcher.execute(command, source);
		} catch (RuntimeException e) {
			System.out.println("error: " + message(e));
		}
	}

	private static String message(Throwable e) {
		return e instanceof CompletionException && e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
	}
}
