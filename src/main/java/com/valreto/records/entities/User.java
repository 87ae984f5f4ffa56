/*
 * JPA entity for an application account. AuthController loads it by username at login, and
 * RecipientMapper creates and edits it. Each user must belong to a campus and a department, and
 * the database identity column assigns the id.
 */
package com.valreto.records.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An encoder or receiver. "user" is reserved in PostgreSQL, hence the table name.
 */
@Entity
@Table(name = "users")
@Getter
@Setter
@NoArgsConstructor
public class User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "user_id")
    private Integer userId;

    /**
     * The schema makes usernames unique and at most 100 characters long, which lets findByUsername
     * return an Optional of at most one user.
     */
    @Column(name = "username", nullable = false, unique = true, length = 100)
    private String username;

    /**
     * BCrypt hash, never the plain password.
     */
    @Column(name = "password", nullable = false)
    private String password;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "email")
    private String email;

    @Column(name = "designation")
    private String designation;

    /**
     * Campus and department are required and lazy. RecipientMapper sets them as references by id
     * without loading the rows.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "campus_id", nullable = false)
    private Campus campus;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "department_id", nullable = false)
    private Department department;

    /**
     * Access level and user type are nullable integers that RecipientMapper copies straight from
     * the request without checking them.
     */
    @Column(name = "access_level")
    private Integer accessLevel;

    @Column(name = "user_type")
    private Integer userType;
}
