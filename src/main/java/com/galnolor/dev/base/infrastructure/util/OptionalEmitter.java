/*
 * Builds a lazy, staged conditional: a value source, a predicate, a function for when the
 * predicate holds, and optionally a function for when it fails or an exception to throw when the
 * result is empty. Each step object copies the functions gathered so far into the next step, and
 * every emit hands them to FinalEmitStep, which reads the source, tests it and applies the
 * matching branch plus its optional post-map. Nothing runs until emit, so a Supplier source is
 * read again on each emit. Calls go in the order just, predicate, then, then the optional steps,
 * then emit.
 */
package com.galnolor.dev.base.infrastructure.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class OptionalEmitter<T, R> {

    /**
     * Read only at emit time; when it is null, the PredicateStep constructor throws as soon as
     * predicate is called.
     */
    private Supplier<T> mValue;

    private OptionalEmitter() {

    }

    private OptionalEmitter(T value) {
        // Wraps a fixed value so both factories share the Supplier path; a null value is kept and
        // reaches the predicate as null.
        mValue = () -> value;
    }

    private OptionalEmitter(Supplier<T> value) {
        mValue = value;
    }

    public static <T, R> OptionalEmitter<T, R> just(T value) {
        return new OptionalEmitter<>(value);
    }

    public static <T, R> OptionalEmitter<T, R> just(Supplier<T> value) {
        // Only the supplier is checked here; the value it later returns may be null.
        Objects.requireNonNull(value, "Value Supplier can not be null!");
        return new OptionalEmitter<>(value);
    }

    /**
     * Null checks run in the PredicateStep constructor, so a null predicate fails here rather than
     * at emit.
     */
    public PredicateStep<T, R> predicate(Predicate<T> predicate) {
        return new PredicateStep<>(mValue, predicate);
    }

    public static class PredicateStep<T, R> {
        private Supplier<T> supplier;
        private Predicate<T> predicate;

        PredicateStep(Supplier<T> supplier, Predicate<T> predicate) {
            Objects.requireNonNull(supplier, "Value Supplier can not be null!");
            Objects.requireNonNull(predicate, "Predicate can not be null!");
            this.supplier = supplier;
            this.predicate = predicate;
        }

        /**
         * The branch returns an Optional, so a passing predicate can still produce an empty
         * result.
         */
        public ThenStep<T, R> then(Function<T, Optional<R>> then) {
            return new ThenStep<>(supplier, predicate, then);
        }
    }

    public static class ThenStep<T, R> implements EmitStep<R> {

        private Supplier<T> supplier;
        private Predicate<T> predicate;
        private Function<T, Optional<R>> then;
        /**
         * Null means no post-mapping; thenMap sets it on this same instance.
         */
        private Function<R, R> thenMap = null;

        ThenStep(Supplier<T> supplier, Predicate<T> predicate, Function<T, Optional<R>> then) {
            Objects.requireNonNull(supplier, "Value Supplier can not be null!");
            Objects.requireNonNull(predicate, "Predicate can not be null!");
            Objects.requireNonNull(then, "Then func can not be null!");
            this.supplier = supplier;
            this.predicate = predicate;
            this.then = then;
        }

        public OrElseStep<T, R> orElse(Function<T, Optional<R>> orElse) {
            // Copies thenMap as it is now, so thenMap must be called before orElse; a later
            // thenMap call on this step never reaches the returned step. A null orElse is accepted
            // and acts like having no else branch.
            return new OrElseStep<>(supplier, predicate, then, orElse, thenMap);
        }

        public <X extends Throwable> OrElseThrowStep<X, T, R> orElseThrow(Supplier<X> exceptionSupplier) {
            return new OrElseThrowStep<>(supplier, predicate, then, thenMap, exceptionSupplier);
        }

        /**
         * Applied through Optional.map, so it runs only when then yields a value, and a null
         * return from it turns the result empty.
         */
        public ThenStep<T, R> thenMap(Function<R, R> thenMap) {
            this.thenMap = thenMap;
            return this;
        }

        @Override
        public Optional<R> emit() {
            // No else branch here, so a failing predicate emits an empty Optional.
            return new FinalEmitStep<>(supplier, predicate, then, null, thenMap, null).emit();
        }
    }

    public static class OrElseStep<T, R> implements EmitStep<R> {

        private Predicate<T> predicate;
        private Function<T, Optional<R>> then;
        private Function<T, Optional<R>> orElse;
        private Function<R, R> orElseMap = null;
        private Function<R, R> thenMap;
        private Supplier<T> supplier;

        OrElseStep(Supplier<T> supplier, Predicate<T> predicate, Function<T, Optional<R>> then, Function<T, Optional<R>> orElse, Function<R, R> thenMap) {
            Objects.requireNonNull(supplier, "Value Supplier can not be null!");
            Objects.requireNonNull(predicate, "Predicate can not be null!");
            Objects.requireNonNull(then, "Then func can not be null!");
            this.supplier = supplier;
            this.predicate = predicate;
            this.then = then;
            this.thenMap = thenMap;
            this.orElse = orElse;
        }

        /**
         * Mutates this step in place; it applies only to values produced by orElse.
         */
        public OrElseStep<T, R> orElseMap(Function<R, R> orElseMap) {
            this.orElseMap = orElseMap;
            return this;
        }

        @Override
        public Optional<R> emit() {
            return new FinalEmitStep<>(supplier, predicate, then, orElse, thenMap, orElseMap).emit();
        }
    }

    public static class OrElseThrowStep<X extends Throwable, T, R> {

        private Supplier<T> supplier;
        private Predicate<T> predicate;
        private Function<T, Optional<R>> then;
        private Function<R, R> thenMap;
        private Supplier<X> exceptionSupplier;

        OrElseThrowStep(Supplier<T> supplier, Predicate<T> predicate, Function<T, Optional<R>> then, Function<R, R> thenMap, Supplier<X> exceptionSupplier) {
            // Nothing is null-checked here; null supplier, predicate or then is rejected when emit
            // builds the FinalEmitStep.
            this.predicate = predicate;
            this.then = then;
            this.thenMap = thenMap;
            this.supplier = supplier;
            this.exceptionSupplier = exceptionSupplier;
        }

        /**
         * Throws the supplied exception both when the predicate fails and when it passes but then
         * returns empty; otherwise returns the unwrapped value.
         */
        public R emit() throws X {
            Optional<R> optional = new FinalEmitStep<>(supplier, predicate, then, null, thenMap, null).emit();
            if (!optional.isPresent()) {
                throw exceptionSupplier.get();
            }
            return optional.get();
        }
    }

    public static class FinalEmitStep<T, R> implements EmitStep<R> {

        private Supplier<T> supplier;
        private Predicate<T> predicate;
        private Function<T, Optional<R>> then;
        private Function<T, Optional<R>> orElse;
        private Function<R, R> thenMap;
        private Function<R, R> orElseMap;

        FinalEmitStep(Supplier<T> supplier, Predicate<T> predicate, Function<T, Optional<R>> then, Function<T, Optional<R>> orElse, Function<R, R> thenMap, Function<R, R> orElseMap) {
            Objects.requireNonNull(supplier, "Value Supplier can not be null!");
            Objects.requireNonNull(predicate, "Predicate can not be null!");
            Objects.requireNonNull(then, "then can not be null!");
            this.supplier = supplier;
            this.predicate = predicate;
            this.then = then;
            this.thenMap = thenMap;
            this.orElse = orElse;
            this.orElseMap = orElseMap;
        }

        @Override
        public Optional<R> emit() {
            // The source is read once per emit, so the predicate and the chosen branch see the
            // same value.
            T value = supplier.get();
            if (predicate.test(value)) {
                Optional<R> output = then.apply(value);
                if (thenMap != null) {
                    // Optional.map skips thenMap for an empty output.
                    return output.map(thenMap);
                }
                return output;
            } else if (orElse != null) {
                Optional<R> output = orElse.apply(value);
                if (orElseMap != null) {
                    return output.map(orElseMap);
                }
                return output;
            }
            // Reached only when the predicate fails and no orElse function was given.
            return Optional.empty();
        }
    }

    /**
     * Shared terminal for the steps that return an Optional; OrElseThrowStep stands apart because
     * its emit returns the bare value and may throw.
     */
    public interface EmitStep<R> {
        Optional<R> emit();
    }
}
