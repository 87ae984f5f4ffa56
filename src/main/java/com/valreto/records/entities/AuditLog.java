/*
 * JPA entity for the audit_logs table, written by AuditAspect and read through
 * AuditLogRepository's filtered query. The database identity column assigns the id on insert, so
 * it is null until the row is saved.
 */
package com.valreto.records.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One audited action; userId and username are empty when nobody was logged in.
 */
@Entity
@Table(name = "audit_logs")
@Getter
@Setter
@NoArgsConstructor
public class AuditLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "audit_log_id")
    private Long id;

    @Column(name = "user_id")
    private Integer userId;

    @Column(name = "username")
    private String username;

    @Column(name = "action", nullable = false)
    private String action;

    @Column(name = "entity_type", nullable = false)
    private String entityType;

    /**
     * An Instant is a point on the UTC timeline, so stored values compare directly with the
     * startDate and endDate bounds in the audit query.
     */
    @Column(name = "timestamp", nullable = false)
    private Instant timestamp;
}
