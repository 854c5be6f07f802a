/*
 * Converts java.time values to Long second counts and returns null for null input. Date-times and
 * dates are read as UTC, so the result does not depend on the server's time zone.
 */
package com.galnolor.dev.base.infrastructure.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BaseMapper {

    @Autowired
    private ObjectMapper mObjectMapper;

    public Long localDateTimeToLong(LocalDateTime localDateTime){
        if(localDateTime == null){
            return null;
        }

        // For example, 1970-01-02T00:00 gives 86400, and any fraction of a second is dropped.
        return localDateTime.toEpochSecond(ZoneOffset.UTC);
    }

    public Long localDateToLong(LocalDate localDate){
        if(localDate == null){
            return null;
        }

        // Counts from midnight UTC of the date, so 1970-01-02 also gives 86400.
        return localDate.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    public Long localTimeToLong(LocalTime localTime){
        if(localTime == null){
            return null;
        }

        // Counts seconds since midnight, not since the epoch: 01:00:30 gives 3630.
        return Long.valueOf(localTime.toSecondOfDay());
    }

    public Long instantToLong(Instant instant){
        if(instant == null){
            return null;
        }

        return instant.getEpochSecond();
    }
}
