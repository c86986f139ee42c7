/* Stand-in for DataFixerUpper 6.0.8's Applicative: joins several values of kind F into one. */
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F, M> {
	/** Host side, in place of ap2..ap16: one value made by {@code function} from the values of {@code parts}, in order. */
	<R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);
}
