/*
 * Loads a map export directory into a renderable FMGMap. It streams a required cells file into
 * column lists, takes the geographic bounds from every polygon vertex and projects polygons and
 * centroids onto a plane centred on the origin. It then remaps neighbor ids to dense indices,
 * parses an optional rivers file through the same Projection, converts heights to metres and
 * builds the heightfield. The Projection comes from the cells' bounds, so rivers can only be
 * projected after the cells are read. The cells are read token by token, while the rivers file is
 * parsed into a full tree.
 */
package dev.torvenor.fmgtomc.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import dev.torvenor.fmgtomc.FMGtoMC;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Streaming loaders for Azgaar / Fantasy-Map-Generator GeoJSON exports.
 *
 * <p>The cells file is read token-by-token with GSON's streaming {@link JsonReader}
 * (no per-cell tree allocation), and only flat primitives are accumulated.
 *
 * <p>Coordinates are WGS84 {@code [lon, lat]} and are projected to a Minecraft
 * plane (east {@code +x}, north &minus;z) centred on the world origin.
 */
public final class GeoJsonLoader {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private GeoJsonLoader() {}

    /**
     * Parses the first {@code *cells*} and {@code *rivers*} GeoJSON file in {@code dir},
     * builds the heightfield and returns a renderable {@link FMGMap}.
     *
     * @param heightUnit {@code "ft"}, {@code "m"} or {@code "f"} &mdash; the unit
     *                   Azgaar used for {@code height}.
     */
    public static FMGMap load(String mapName, Path dir, int worldWidth, String heightUnit) throws IOException {
        // find returns null both when dir is not a directory and when no name matches; here that
        // is fatal because cells are required, whereas a null rivers path below is only logged.
        Path cellsPath = find(dir, "cells");
        if (cellsPath == null) {
            throw new IOException("No cells GeoJSON found in " + dir
                + " (expected a file whose name contains 'cells' and ends with .geojson/.json)");
        }

        // Cells with fewer than three vertices were already dropped, so the count logged here and
        // n below count kept cells only.
        RawCells raw = streamCells(cellsPath);
        FMGtoMC.LOGGER.info("[FMG-to-MC] Parsed {} cells from {}", raw.ids.size(), cellsPath.getFileName());

        // Geographic bounds from every polygon vertex.
        double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        // With zero cells both loops do nothing, the spans below become the 1e-9 floor and
        // worldHeight equals worldWidth.
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        for (double[] ring : raw.polyLon) {
            for (double v : ring) { if (v < minLon) minLon = v; if (v > maxLon) maxLon = v; }
        }
        for (double[] ring : raw.polyLat) {
            for (double v : ring) { if (v < minLat) minLat = v; if (v > maxLat) maxLat = v; }
        }
        // The floor prevents division by zero when every vertex shares one longitude or latitude.
        double lonSpan = Math.max(1e-9, maxLon - minLon);
        double latSpan = Math.max(1e-9, maxLat - minLat);
        // This is plain degree-ratio scaling with no latitude correction: width 4000, lonSpan 40
        // and latSpan 20 give worldHeight 2000.
        double worldHeight = worldWidth * (latSpan / lonSpan);

        Projection proj = new Projection(minLon, maxLat, lonSpan, latSpan, worldWidth, worldHeight);

        // Project polygons + centroids.
        int n = raw.ids.size();
        double[] cx = new double[n], cz = new double[n];
        double[][] polyX = new double[n][], polyZ = new double[n][];
        for (int c = 0; c < n; c++) {
            double[] lon = raw.polyLon.get(c), lat = raw.polyLat.get(c);
            int m = lon.length;
            // Without this, a closed square ring of 5 points would count its first corner twice in
            // the centroid; k becomes 4, while px and pz still keep all 5 points.
            int k = lon[0] == lon[m - 1] && lat[0] == lat[m - 1] ? m - 1 : m; // a closed ring repeats its first point
            double[] px = new double[m], pz = new double[m];
            double sx = 0, sz = 0;
            for (int i = 0; i < m; i++) {
                px[i] = proj.x(lon[i]);
                pz[i] = proj.z(lat[i]);
                if (i < k) { sx += px[i]; sz += pz[i]; }
            }
            polyX[c] = px; polyZ[c] = pz;
            // The centroid is the mean of the distinct vertices, not the area centroid; k is at
            // least 2 because streamCells keeps only rings of three or more points.
            cx[c] = sx / k; cz[c] = sz / k;
        }

        // Map neighbor ids -> dense indices; drop ids with no surviving cell.
        Int2IntOpenHashMap idToIndex = new Int2IntOpenHashMap(n);
        // A -1 default marks ids whose cell was dropped or never existed, and the filter below
        // removes them; for duplicate ids the later put overwrites, so the last cell with that id
        // wins.
        idToIndex.defaultReturnValue(-1);
        for (int c = 0; c < n; c++) idToIndex.put(raw.ids.getInt(c), c);
        int[][] neighbors = new int[n][];
        for (int c = 0; c < n; c++) {
            int[] src = raw.neighborIds.get(c);
            int count = 0;
            // The source length bounds the surviving count; copyOf trims the array to the ids that
            // were actually found.
            int[] tmp = new int[src.length];
            for (int id : src) {
                int idx = idToIndex.get(id);
                if (idx >= 0) tmp[count++] = idx;
            }
            neighbors[c] = Arrays.copyOf(tmp, count);
        }

        // Rivers.
        List<RawRiver> rivers = new ArrayList<>();
        Path riversPath = find(dir, "rivers");
        if (riversPath != null) {
            // Rivers use the same Projection as the cells so they line up; points outside the cell
            // bounds land beyond the world edges because the projection does not clamp.
            rivers = parseRivers(riversPath, proj);
            FMGtoMC.LOGGER.info("[FMG-to-MC] Parsed {} rivers from {}", rivers.size(), riversPath.getFileName());
        } else {
            FMGtoMC.LOGGER.warn("[FMG-to-MC] No rivers GeoJSON in {} — generating without rivers.", dir);
        }

        // Convert FMG height to metres.
        double toMeters = switch (heightUnit.toLowerCase()) {
            case "m" -> 1.0;
            case "f" -> 1.8288;          // fathoms
            default  -> 0.3048;          // ft
        };
        double[] heightMeters = raw.heights.toDoubleArray();
        for (int i = 0; i < heightMeters.length; i++) heightMeters[i] *= toMeters;

        // These bounds are exactly the range that Projection maps the cell extent onto.
        FMGMap map = new FMGMap(n, cx, cz, heightMeters, raw.biomes.toIntArray(), raw.waterTypes.toByteArray(),
            neighbors, polyX, polyZ,
            -worldWidth / 2.0, -worldHeight / 2.0, worldWidth / 2.0, worldHeight / 2.0, rivers);

        // The name's int hash is widened to long and multiplied by a fixed odd constant, so the
        // same map name always produces the same heightfield seed.
        map.buildHeightfield(mapName.hashCode() * 0x9E3779B97F4A7C15L);
        return map;
    }

    // --- projection ---------------------------------------------------------

    record Projection(double minLon, double maxLat, double lonSpan, double latSpan,
                      double worldWidth, double worldHeight) {
        /**
         * Linear map from [minLon, minLon+lonSpan] onto [-w/2, w/2]: with minLon 0, lonSpan 40 and
         * width 4000, longitude 10 gives 10/40*4000-2000 = -1000.
         */
        double x(double lon) { return (lon - minLon) / lonSpan * worldWidth - worldWidth / 2.0; }
        /**
         * Latitude is measured down from maxLat, so the northern edge lands at -h/2 and the
         * southern edge at +h/2, making north negative z.
         */
        double z(double lat) { return (maxLat - lat) / latSpan * worldHeight - worldHeight / 2.0; }
    }

    // --- cells --------------------------------------------------------------

    /** Column-oriented (struct-of-arrays) cells to keep memory flat. */
    private static final class RawCells {
        /**
         * readCellFeature appends to all seven lists together, so the same index in each list
         * describes the same cell.
         */
        final IntArrayList ids = new IntArrayList();
        final DoubleArrayList heights = new DoubleArrayList();
        final IntArrayList biomes = new IntArrayList();
        final ByteArrayList waterTypes = new ByteArrayList();
        final List<int[]> neighborIds = new ArrayList<>();
        final List<double[]> polyLon = new ArrayList<>();
        final List<double[]> polyLat = new ArrayList<>();
    }

    /**
     * Only the top-level "features" array is read, one feature at a time; every other top-level
     * key is skipped.
     */
    private static RawCells streamCells(Path path) throws IOException {
        RawCells out = new RawCells();
        try (BufferedReader br = Files.newBufferedReader(path, StandardCharsets.UTF_8);
             JsonReader r = new JsonReader(br)) {
            r.beginObject();
            while (r.hasNext()) {
                if ("features".equals(r.nextName())) {
                    r.beginArray();
                    while (r.hasNext()) readCellFeature(r, out);
                    r.endArray();
                } else {
                    r.skipValue();
                }
            }
            r.endObject();
        }
        return out;
    }

    private static void readCellFeature(JsonReader r, RawCells out) throws IOException {
        // Defaults apply when a property is absent: id -1, height 0, biome 0 and type "island",
        // which counts as land unless the height is negative.
        int id = -1, biome = 0;
        double height = 0;
        String type = "island";
        int[] neighbors = new int[0];
        double[] lon = null, lat = null;

        r.beginObject();
        while (r.hasNext()) {
            switch (r.nextName()) {
                case "properties" -> {
                    r.beginObject();
                    while (r.hasNext()) {
                        switch (r.nextName()) {
                            case "id" -> id = r.nextInt();
                            case "height" -> height = r.nextDouble();
                            case "biome" -> biome = r.nextInt();
                            // JsonReader.nextString throws on a JSON null, so the null token is
                            // consumed separately and mapped to the same default type.
                            case "type" -> type = r.peek() == JsonToken.NULL ? nullStr(r) : r.nextString();
                            case "neighbors" -> {
                                IntArrayList list = new IntArrayList();
                                r.beginArray();
                                while (r.hasNext()) list.add(r.nextInt());
                                r.endArray();
                                neighbors = list.toIntArray();
                            }
                            default -> r.skipValue();
                        }
                    }
                    r.endObject();
                }
                case "geometry" -> {
                    // Grab the outer ring of the polygon: coordinates[0][][0..1].
                    r.beginObject();
                    while (r.hasNext()) {
                        // Only the first ring of "coordinates", the outer boundary, is kept; hole
                        // rings and any third position value such as altitude are skipped.
                        if ("coordinates".equals(r.nextName())) {
                            r.beginArray();                 // coordinates: [ ring0, hole... ]
                            DoubleArrayList lons = new DoubleArrayList();
                            DoubleArrayList lats = new DoubleArrayList();
                            boolean first = true;
                            while (r.hasNext()) {
                                if (first) {                // ring0: [ position, ... ]
                                    r.beginArray();
                                    while (r.hasNext()) {
                                        r.beginArray();     // position: [lon, lat, ...]
                                        lons.add(r.nextDouble());
                                        lats.add(r.nextDouble());
                                        while (r.hasNext()) r.skipValue();
                                        r.endArray();
                                    }
                                    r.endArray();
                                    first = false;
                                } else {
                                    r.skipValue();
                                }
                            }
                            r.endArray();
                            lon = lons.toDoubleArray();
                            lat = lats.toDoubleArray();
                        } else {
                            r.skipValue();
                        }
                    }
                    r.endObject();
                }
                default -> r.skipValue();
            }
        }
        r.endObject();

        // A feature with no geometry or fewer than three points appends nothing to any list, which
        // keeps the column lists aligned.
        if (lon == null || lon.length < 3) return; // unrenderable

        // Water type: 0 = none, 1 = ocean, 2 = lake.
        byte waterType = FMGMap.LAND;
        // Precedence: an "ocean" type wins, then a "lake" type or a negative height with biome 0,
        // then any other negative height becomes ocean; for example type "island" at height -5 is
        // a lake with biome 0 and ocean with biome 3.
        if ("ocean".equalsIgnoreCase(type)) waterType = FMGMap.OCEAN;
        else if ("lake".equalsIgnoreCase(type) || (height < 0 && biome == 0)) waterType = FMGMap.LAKE;
        if (waterType == FMGMap.LAND && height < 0) waterType = FMGMap.OCEAN;

        out.ids.add(id);
        out.heights.add(height);
        out.biomes.add(biome);
        out.waterTypes.add(waterType);
        out.neighborIds.add(neighbors);
        out.polyLon.add(lon);
        out.polyLat.add(lat);
    }

    /**
     * Consumes the null token and returns the same default that readCellFeature starts with.
     */
    private static String nullStr(JsonReader r) throws IOException {
        r.nextNull();
        return "island";
    }

    // --- rivers -------------------------------------------------------------

    private static List<RawRiver> parseRivers(Path path, Projection proj) throws IOException {
        // Unlike the cells, the whole rivers file is parsed into a tree at once.
        List<RawRiver> rivers = new ArrayList<>();
        try (BufferedReader br = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(br).getAsJsonObject();
            for (JsonElement fe : root.getAsJsonArray("features")) {
                if (fe.isJsonNull()) continue;
                JsonObject feature = fe.getAsJsonObject();
                JsonObject geometry = feature.getAsJsonObject("geometry");
                // Null features, features without geometry, and non-LineString geometries are
                // skipped.
                if (geometry == null || !"LineString".equals(geometry.get("type").getAsString())) continue;

                JsonArray coords = geometry.getAsJsonArray("coordinates");
                // A line needs at least one segment, so fewer than two points are skipped.
                if (coords.size() < 2) continue;

                double[] x = new double[coords.size()];
                double[] z = new double[coords.size()];
                for (int i = 0; i < coords.size(); i++) {
                    JsonArray p = coords.get(i).getAsJsonArray();
                    // Only longitude and latitude are read; any further values in a position are
                    // ignored.
                    x[i] = proj.x(p.get(0).getAsDouble());
                    z[i] = proj.z(p.get(1).getAsDouble());
                }

                JsonObject props = feature.getAsJsonObject("properties");
                // These defaults apply when properties is missing entirely, when a key is absent,
                // or when a key is JSON null.
                double widthFactor = asDouble(props, "widthFactor", 1.0);
                double sourceWidth = asDouble(props, "sourceWidth", 0.05);
                double discharge   = asDouble(props, "discharge", 10.0);
                String name = props != null && props.has("name") && !props.get("name").isJsonNull()
                    ? props.get("name").getAsString() : null;
                // Without an id, the seed falls back to the count of rivers accepted so far, so
                // the third accepted river gets 2 times the constant.
                long riverSeed = (props != null && props.has("id") && !props.get("id").isJsonNull()
                    ? props.get("id").getAsLong() : rivers.size()) * 0x9E3779B97F4A7C15L;

                // Half-widths are computed per original vertex before meandering; Meander.apply
                // receives them alongside the original coordinates.
                double[] halfWidths = RiverLine.computeHalfWidths(x.length, widthFactor, sourceWidth, discharge);

                // Bend the traced polyline into a meander; half-widths come from
                // the original vertices.
                Meander.Result meandered = Meander.apply(x, z, halfWidths, riverSeed);
                // The stored river keeps the meandered geometry and base half-widths, not the
                // traced polyline.
                rivers.add(new RawRiver(meandered.x(), meandered.z(), meandered.halfWidthBase(), name));
            }
        }
        return rivers;
    }

    /**
     * Returns def for a null object, a missing key, or a JSON null value.
     */
    private static double asDouble(JsonObject obj, String key, double def) {
        return obj != null && obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsDouble() : def;
    }

    // --- file discovery -----------------------------------------------------

    /** Finds the first {@code .geojson}/{@code .json} whose name (lowercased) contains {@code token}. */
    private static Path find(Path dir, String token) throws IOException {
        // A missing path or a regular file yields null instead of an exception, leaving the caller
        // to decide whether that is an error.
        if (!Files.isDirectory(dir)) return null;
        try (Stream<Path> stream = Files.list(dir)) {
            // Files.list guarantees no order, so when several files match, which one is returned
            // depends on the filesystem.
            return stream
                .filter(p -> {
                    // Matching is a case-insensitive substring test, so a file named
                    // "World_Cells.GeoJSON" matches "cells".
                    String name = p.getFileName().toString().toLowerCase();
                    return name.contains(token) && (name.endsWith(".geojson") || name.endsWith(".json"));
                })
                .findFirst()
                .orElse(null);
        }
    }
}
