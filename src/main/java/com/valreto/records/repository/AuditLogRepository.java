/*
 * Spring Data repository for audit rows. Its one custom query combines optional exact filters, an
 * optional time window and an optional case-insensitive text search into a single paged query.
 */
package com.valreto.records.repository;

import com.valreto.records.entities.AuditLog;

import java.time.Instant;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Passing null for a bound turns its test into timestamp compared with itself, which every row
 * passes. A search of "Log" becomes the pattern "%log%" and matches "Login" in any of the three
 * columns. A row whose username is null can still match through its action or entity type.
 */
public interface AuditLogRepository extends JpaRepository<AuditLog, Long> {

    // A null filter is ignored; search matches username, action or entity type, ignoring case.
    @Query("""
            SELECT a FROM AuditLog a
            WHERE (:userId IS NULL OR a.userId = :userId)
              AND (:username IS NULL OR a.username = :username)
              AND (:action IS NULL OR a.action = :action)
              AND (:entityType IS NULL OR a.entityType = :entityType)
              AND a.timestamp >= COALESCE(:startDate, a.timestamp)
              AND a.timestamp <= COALESCE(:endDate, a.timestamp)
              AND (:search IS NULL OR LOWER(a.username) LIKE LOWER(CONCAT('%', CAST(:search AS String), '%'))
                   OR LOWER(a.action) LIKE LOWER(CONCAT('%', CAST(:search AS String), '%'))
                   OR LOWER(a.entityType) LIKE LOWER(CONCAT('%', CAST(:search AS String), '%')))
            """)
    Page<AuditLog> findAuditLogs(@Param("userId") Integer userId, @Param("username") String username,
            @Param("action") String action, @Param("entityType") String entityType,
            @Param("startDate") Instant startDate, @Param("endDate") Instant endDate,
            @Param("search") String search, Pageable pageable);
}
