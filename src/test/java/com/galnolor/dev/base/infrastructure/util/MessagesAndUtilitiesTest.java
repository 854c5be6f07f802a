/*
 * Exercises several shared helpers: message bundle lookup by locale, EnumCode lookup by number,
 * the OptionalEmitter step chain, the toOnlyElement collector and BaseMapper's epoch-second
 * conversions. The only shared state is the thread-bound request that the message test installs
 * and then removes.
 */
package com.galnolor.dev.base.infrastructure.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galnolor.dev.base.TestController.Color;
import com.galnolor.dev.base.constant.EnumCode;
import com.galnolor.dev.base.infrastructure.mapper.BaseMapper;
import com.galnolor.dev.base.infrastructure.message.BundleName;
import com.galnolor.dev.base.infrastructure.message.MessageHelper;
import com.galnolor.dev.base.infrastructure.message.MsgRes;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class MessagesAndUtilitiesTest {

    @BundleName("test_msg.properties")
    enum TestMsg implements MsgRes {
        GREETING
    }

    @Test
    void messagesFollowTheLocaleStoredInTheRequest() {
        // String carries no BundleName, so asking for its bundle is expected to fail.
        assertThatThrownBy(() -> MessageHelper.getBundle(String.class, Locale.CHINESE))
                .isInstanceOf(IllegalArgumentException.class);
        // No request is bound to the thread yet, so the Chinese text is expected here.
        assertThat(TestMsg.GREETING.getMsg()).isEqualTo("你好");

        MockHttpServletRequest request = new MockHttpServletRequest();
        // The locale is stored as a request attribute named Accept-Language, not as a header, and
        // getMsg is expected to pick it up from there.
        request.setAttribute("Accept-Language", Locale.KOREAN);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            assertThat(TestMsg.GREETING.getMsg()).isEqualTo("안녕");
        } finally {
            // Resets the thread-bound request so the Korean locale does not carry over into later
            // tests on the same thread.
            RequestContextHolder.resetRequestAttributes();
        }

        // Code 2 maps to GREEN. Code 9 matches no constant and must throw.
        assertThat(EnumCode.valueOf(2, Color.class)).isEqualTo(Color.GREEN);
        assertThatThrownBy(() -> EnumCode.valueOf(9, Color.class)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void optionalEmitterReadsTheSupplierOnEachEmit() {
        AtomicInteger reads = new AtomicInteger();
        // The supplier is called again on each emit. The first emit reads 1, which is odd, giving
        // "odd1" and then "ODD1" after thenMap. The second reads 2, which is even, giving "even2"
        // and then "even2!" after orElseMap.
        OptionalEmitter.OrElseStep<Integer, String> emitter = OptionalEmitter.<Integer, String>just(reads::incrementAndGet)
                .predicate(it -> it % 2 == 1)
                .then(it -> Optional.of("odd" + it)).thenMap(String::toUpperCase)
                .orElse(it -> Optional.of("even" + it)).orElseMap(it -> it + "!");
        assertThat(emitter.emit()).contains("ODD1");
        assertThat(emitter.emit()).contains("even2!");

        OptionalEmitter.ThenStep<Integer, String> positive = OptionalEmitter.<Integer, String>just(-1)
                .predicate(it -> it > 0).then(it -> Optional.of("positive"));
        // -1 fails the predicate and there is no orElse branch, so emit yields an empty Optional.
        assertThat(positive.emit()).isEmpty();
        assertThatThrownBy(() -> positive.orElseThrow(IllegalStateException::new).emit())
                .isInstanceOf(IllegalStateException.class);
        // After orElseThrow, emit returns the plain value rather than an Optional, and throws only
        // when the predicate fails.
        assertThat(OptionalEmitter.<Integer, String>just(1).predicate(it -> it > 0).then(it -> Optional.of("positive"))
                .orElseThrow(IllegalStateException::new).emit()).isEqualTo("positive");
    }

    @Test
    void toOnlyElementAllowsAtMostOne() {
        assertThat(Stream.empty().collect(StreamCollectors.toOnlyElement())).isEmpty();
        assertThat(Stream.of(1).collect(StreamCollectors.toOnlyElement())).contains(1);
        assertThatThrownBy(() -> Stream.of(1, 2).collect(StreamCollectors.toOnlyElement()))
                .isInstanceOf(StreamCollectors.MultipleItemException.class);
    }

    @Test
    void baseMapperGivesEpochSeconds() {
        BaseMapper mapper = new BaseMapper();
        // One minute past the epoch gives 60, so the conversion uses a zero offset.
        assertThat(mapper.localDateTimeToLong(LocalDateTime.of(1970, 1, 1, 0, 1))).isEqualTo(60);
        assertThat(mapper.localDateToLong(LocalDate.of(1970, 1, 2))).isEqualTo(86400);
        // 1 h 0 min 30 s is 3600 + 30 = 3630 seconds since midnight.
        assertThat(mapper.localTimeToLong(LocalTime.of(1, 0, 30))).isEqualTo(3630);
        // 5.9 seconds becomes 5: the fraction is dropped, not rounded.
        assertThat(mapper.instantToLong(Instant.ofEpochSecond(5, 900_000_000))).isEqualTo(5);
        // Null input gives null output for each conversion, so the results are boxed Longs.
        assertThat(mapper.localDateTimeToLong(null)).isNull();
        assertThat(mapper.localDateToLong(null)).isNull();
        assertThat(mapper.localTimeToLong(null)).isNull();
        assertThat(mapper.instantToLong(null)).isNull();
    }
}
