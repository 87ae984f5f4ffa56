/*
 * JPA entity for a campus with a database-generated key and a unique name, inheriting Auditable's
 * fields; its department list mirrors Department.campus.
 */
package com.valreto.records.entities;

import com.valreto.records.audit.Auditable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class Campus extends Auditable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "campus_id")
    private Integer campusId;

    @Column(name = "campus_name", nullable = false, unique = true, length = 100)
    private String campusName;

    /**
     * Inverse side: only Department.campus writes the link, so editing this list alone saves
     * nothing; hidden from JSON to avoid looping through departments.
     */
    @OneToMany(mappedBy = "campus")
    @JsonIgnore
    private List<Department> departments;

}
