package com.valreto.records.implementation;

import com.valreto.records.dto.AuditLogFilter;
import com.valreto.records.entities.AuditLog;
import com.valreto.records.interfaces.AuditLogService;
import com.valreto.records.repository.AuditLogRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for audit log operations.
 *
 * <p>Uses paginated queries and supports multiple optional filters by userId,
 * username, action, entityType and date range.
 */
@Service
@RequiredArgsConstructor
public class AuditLogServiceImpl implements AuditLogService {

    private final AuditLogRepository auditLogRepository;

    /**
     * Fetches audit logs with optional filters:
     * <ul>
     *   <li>userId: user who performed action</li>
     *   <li>username: search by username</li>
     *   <li>action: type of action</li>
     *   <li>entityType: target entity type</li>
     *   <li>startDate / endDate: filter by timestamp range</li>
     *   <li>search: general text search</li>
     * </ul>
     * Supports pagination and sorting.
     *
     * @param filter DTO containing filter criteria
     * @param pageable pagination and sorting info
     * @return Page of AuditLog entities
     */
    @Override
    @Transactional(readOnly = true)
    public Page<AuditLog> getAuditLogs(AuditLogFilter filter, Pageable pageable) {
        // Every filter value, null included, goes to the repository query unchanged, and that
        // query decides whether a null filter is ignored. The filter object itself must not be
        // null. Sorting comes only from pageable.
        return auditLogRepository.findAuditLogs(
                filter.userId(),
                filter.username(),
                filter.action(),
                filter.entityType(),
                filter.startDate(),
                filter.endDate(),
                filter.search(),
                pageable
        );
    }
}
