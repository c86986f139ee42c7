/* Stand-in for Fabric Loader's FabricLoader: the game folder is the working directory, as for a server. */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return () -> Path.of("config").toAbsolutePath();
	}

	/** {@code config/} under the game folder. */
	Path getConfigDir();
}
