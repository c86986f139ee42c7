/* Stand-in for Brigadier 1.1.8's ArgumentBuilder. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	protected final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	protected Command<S> command;
	protected Predicate<S> requirement = source -> true;

	protected abstract T getThis();

	public abstract LiteralCommandNode<S> build();

	public T then(ArgumentBuilder<S, ?> argument) {
		// Stores the builder; Brigadier builds the child node here.
		arguments.add(argument);
		return getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return getThis();
	}
}
