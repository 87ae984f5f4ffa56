/*
 * Service contract for reading audit entries one page at a time, narrowed by the fields of an
 * AuditLogFilter.
 */
package com.valreto.records.interfaces;

import com.valreto.records.dto.AuditLogFilter;
import com.valreto.records.entities.AuditLog;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AuditLogService {
    Page<AuditLog> getAuditLogs(AuditLogFilter filter, Pageable pageable);
}
