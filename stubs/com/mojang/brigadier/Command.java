/* Stand-in for Brigadier 1.1.8's Command. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
	/**
	 * Unlike Brigadier's, run declares no CommandSyntaxException.
	 */
	int run(CommandContext<S> context);
}
