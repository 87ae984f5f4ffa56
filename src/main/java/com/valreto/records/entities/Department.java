/*
 * JPA entity for a department in the departments table, tied to exactly one campus through a
 * non-null, indexed campus_id foreign key and inheriting Auditable's fields.
 */
package com.valreto.records.entities;

import com.valreto.records.audit.Auditable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "departments", indexes = {@Index(name = "idx_department_campus", columnList = "campus_id")})
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Department extends Auditable {
    // No generated value, so the caller must set this id before saving.
    @Id
    @Column(name = "department_id")
    private Integer departmentId;

    @Column(name = "department_code", nullable = false, length = 80)
    private String departmentCode;

    @Column(name = "department_title", nullable = false, length = 150)
    private String departmentTitle;

    // Loaded lazily on first access; JSON output of the campus skips its departments list to avoid
    // recursing back here.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "campus_id", nullable = false)
    @JsonIgnoreProperties("departments")
    private Campus campus;
}
