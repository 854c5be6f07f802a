/*
 * Provides a collector that yields an Optional holding a stream's sole element, throwing
 * MultipleItemException when a second element turns up; an empty stream gives an empty Optional.
 */
package com.galnolor.dev.base.infrastructure.util;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collector;

public final class StreamCollectors {

    public static <T> Collector<T, ?, Optional<T>> toOnlyElement() {
        return Collector.of(
                AtomicReference<T>::new,
                (ref, e) -> {
                    // compareAndSet(null, null) succeeds without changing the reference, so null
                    // elements are skipped; only a second non-null element throws.
                    if(!ref.compareAndSet(null, e)) {
                        throw new MultipleItemException("Multiple items");
                    }
                },
                (ref1, ref2) -> {
                    // Merges partial results from parallel streams, keeping whichever side holds a
                    // value and throwing if both do.
                    if (ref1.get() == null) {
                        return ref2;
                    } else if (ref2.get() != null) {
                        throw new MultipleItemException("Multiple items");
                    } else {
                        return ref1;
                    }
                },
                (ref) -> Optional.ofNullable(ref.get()),
                Collector.Characteristics.UNORDERED
        );
    }

    private StreamCollectors() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static class MultipleItemException extends RuntimeException {
        public MultipleItemException(final String message) {
            super(message);
        }

        public MultipleItemException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public MultipleItemException(final Throwable cause) {
            super(cause);
        }
    }
}
