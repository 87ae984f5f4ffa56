/*
 * JPA entity pairing one Document with one receiving User, with a routing status and a viewed
 * flag. Lombok provides a builder, an all-arguments constructor and the no-arguments constructor
 * that JPA needs.
 */
package com.valreto.records.entities;

import com.valreto.records.enums.DocumentRoutingStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One receiver's copy of a routed document.
 */
@Entity
@Table(name = "document_routings")
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DocumentRouting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "routing_id")
    private Long routingId;

    /**
     * Document and user are required foreign keys loaded lazily, so reading their fields needs an
     * open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "document_id", nullable = false)
    private Document document;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id", nullable = false)
    private User user;

    /**
     * Stored as the constant's name, so renaming a DocumentRoutingStatus constant breaks existing
     * rows, while reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private DocumentRoutingStatus status;

    @Column(name = "viewed", nullable = false)
    private boolean viewed;
}
