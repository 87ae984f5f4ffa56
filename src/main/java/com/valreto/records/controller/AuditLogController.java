/*
 * Exposes GET /audit-logs. It binds the query parameters into an AuditLogFilter and the paging
 * parameters into a Pageable, then returns the service's page of audit log entities as JSON.
 */
package com.valreto.records.controller;

import com.valreto.records.dto.AuditLogFilter;
import com.valreto.records.entities.AuditLog;
import com.valreto.records.interfaces.AuditLogService;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/audit-logs")
@RequiredArgsConstructor
public class AuditLogController {
    private final AuditLogService auditLogService;

    /**
     * Filter fields missing from the query arrive as null, and the page, size and sort parameters
     * fill the Pageable.
     */
    @GetMapping
    public Page<AuditLog> getAuditLogs(
            AuditLogFilter filter,
            Pageable pageable
    ){
        return auditLogService.getAuditLogs(filter, pageable);
    }
}
