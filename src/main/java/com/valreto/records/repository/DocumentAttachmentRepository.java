/*
 * Plain Spring Data CRUD repository for attachments keyed by their Long id, with no custom
 * queries.
 */
package com.valreto.records.repository;

import com.valreto.records.entities.DocumentAttachment;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DocumentAttachmentRepository extends JpaRepository<DocumentAttachment, Long> {
}
