/* Stand-in for DataFixerUpper 6.0.8's Products: the groups that RecordCodecBuilder.Instance.group returns. */
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.util.Function11;
import com.mojang.datafixers.util.Function12;

import java.util.List;
import java.util.function.BiFunction;

@SuppressWarnings("unchecked")
public interface Products {
	final class P2<F, T1, T2> {
		private final List<App<F, ?>> parts;

		public P2(App<F, T1> t1, App<F, T2> t2) {
			this.parts = List.of(t1, t2);
		}

		public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
			return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1]));
		}
	}

	final class P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> {
		private final List<App<F, ?>> parts;

		/**
		 * Takes the parts as one list with no length check, where DataFixerUpper's P11 takes
		 * eleven separate arguments.
		 */
		public P11(List<App<F, ?>> parts) {
			this.parts = parts;
		}

		public <R> App<F, R> apply(Applicative<F, ?> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
			return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
				(T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10]));
		}
	}

	final class P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> {
		private final List<App<F, ?>> parts;

		/**
		 * Likewise a list, where DataFixerUpper's P12 takes twelve arguments.
		 */
		public P12(List<App<F, ?>> parts) {
			this.parts = parts;
		}

		public <R> App<F, R> apply(Applicative<F, ?> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
			return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
				(T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]));
		}
	}
}
