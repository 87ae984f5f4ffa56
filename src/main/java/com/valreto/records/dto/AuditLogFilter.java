/*
 * Optional audit-log search criteria bound from query parameters. startDate and endDate must be
 * ISO date-times, and unset fields stay null.
 */
package com.valreto.records.dto;

import java.time.Instant;

import org.springframework.format.annotation.DateTimeFormat;

public record AuditLogFilter(
        Integer userId,
        String username,
        String action,
        String entityType,
        String search,
        @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
        Instant startDate,

        @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
        Instant endDate
) {}
