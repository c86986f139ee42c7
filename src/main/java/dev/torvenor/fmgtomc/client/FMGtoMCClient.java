/*
 * Client-side entrypoint with an empty initializer, so no client-only setup runs.
 */
package dev.torvenor.fmgtomc.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class FMGtoMCClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
