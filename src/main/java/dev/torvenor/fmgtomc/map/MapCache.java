package dev.torvenor.fmgtomc.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Process-wide cache of loaded FMG maps, keyed by map name, world width and height unit, so the same map folder isn't
 * loaded again for every world or dimension that uses it.
 */
public final class MapCache {
    private MapCache() {
    }

    private static final ConcurrentHashMap<String, FMGMap> CACHE = new ConcurrentHashMap<>();

    public static FMGMap get(String mapName, int worldWidth, String heightUnit) {
        // All three parts go into the key, so the same map at a different world width or height
        // unit is loaded and cached separately.
        String key = mapName + "#" + worldWidth + "#" + heightUnit;
        // If the loader throws, ConcurrentHashMap stores nothing for the key, so a later call
        // tries again once the folder or files exist.
        return CACHE.computeIfAbsent(key, k -> {
            Path dir = mapDir(mapName);
            if (!Files.isDirectory(dir)) {
                throw new IllegalStateException("[FMG-to-MC] Map folder not found: " + dir.toAbsolutePath()
                        + "\nCreate it and drop your FMG exports inside (a *cells*.geojson file, optionally a *rivers*.geojson file), then re-create or re-open the world.");
            }
            try {
                return GeoJsonLoader.load(mapName, dir, worldWidth, heightUnit);
            } catch (IOException e) {
                throw new IllegalStateException(
                        "[FMG-to-MC] Failed to load map '" + mapName + "' from " + dir, e);
            }
        });
    }

    public static Path mapDir(String mapName) {
        // Every character other than letters, digits, dot, underscore, space and hyphen becomes
        // '_', so a name like "a/b" maps to the folder "a_b".
        String safe = mapName.replaceAll("[^A-Za-z0-9._ -]", "_");
        return FabricLoader.getInstance().getConfigDir().resolve("fmgtomc").resolve("maps").resolve(safe);
    }
}
