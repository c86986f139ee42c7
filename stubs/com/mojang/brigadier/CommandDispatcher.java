/* Stand-in for Brigadier 1.1.8's CommandDispatcher: literal commands only. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
	private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	/** Walks the words of {@code input} down the tree, each node as its requirement allows, and runs the last one. */
	public int execute(String input, S source) {
		LiteralCommandNode<S> node = root;
		for (String word : input.trim().split("\\s+")) {
			LiteralCommandNode<S> child = node.getChild(word);
			if (child == null || !child.canUse(source)) {
				throw unknown(input);
			}
			node = child;
		}
		if (node.getCommand() == null) {
			throw unknown(input);
		}
		return node.getCommand().run(new CommandContext<>(source));
	}

	private static IllegalArgumentException unknown(String input) {
		return new IllegalArgumentException("Unknown or incomplete command: " + input);
	}
}
