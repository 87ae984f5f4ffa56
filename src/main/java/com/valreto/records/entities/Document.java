/*
 * JPA entity for a registered document in the documents table, inheriting Auditable's fields. It
 * links lazily to its campus, department and encoding user, and records its status and upload
 * status as enums. It owns lists of routing entries and attachments, which are saved and deleted
 * along with it.
 */
package com.valreto.records.entities;

import com.valreto.records.audit.Auditable;
import com.valreto.records.enums.DocumentStatus;
import com.valreto.records.enums.UploadStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.CascadeType;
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
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "documents")
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Document extends Auditable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "document_id")
    private Integer documentId;

    /**
     * Kept separate from the generated key and not declared unique, so two rows may share a
     * number.
     */
    @Column(name = "document_number", nullable = false)
    private Integer documentNumber;

    @Column(name = "subject", length = 500)
    private String subject;

    @Column(name = "date_of_letter", nullable = false)
    private LocalDate dateOfLetter;

    @Column(name = "page_count", nullable = false)
    private Integer pageCount;

    /**
     * Ignoring Hibernate's proxy properties lets an uninitialised lazy campus be serialised
     * without failing on them.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
    @JoinColumn(name = "campus_id", nullable = false)
    private Campus campus;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "department_id", nullable = false)
    private Department department;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "encoder_id", nullable = false)
    private User encoder;

    /**
     * Stored by constant name, so renaming a DocumentStatus or UploadStatus constant leaves
     * existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private DocumentStatus status;

    @Enumerated(EnumType.STRING)
    @Column(name = "upload_status", nullable = false)
    private UploadStatus uploadStatus;

    @Column(name = "action_date")
    private LocalDateTime actionDate;

    @Column(name = "date_finished")
    private LocalDateTime dateFinished;

    @Column(name = "message", columnDefinition = "TEXT")
    private String message;

    /**
     * Cascade ALL persists, merges and removes routing rows with the document. Each child holds
     * the foreign key, so its document field must be set. The builder leaves this list null unless
     * a list is supplied.
     */
    @OneToMany(mappedBy = "document", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<DocumentRouting> routing;

    @OneToMany(mappedBy = "document", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<DocumentAttachment> attachments;
}
