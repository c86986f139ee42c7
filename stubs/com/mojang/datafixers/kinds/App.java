/* Stand-in for DataFixerUpper 6.0.8's App: a value of kind F holding A. */
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
