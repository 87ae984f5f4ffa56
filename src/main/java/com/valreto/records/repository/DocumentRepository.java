/*
 * Data access for documents: a keyset-scrolled listing with fetch joins, a details query that
 * returns one row per attachment, and an upload-status update that commits on its own.
 * findNextDocuments rebuilds its cursor from the last document's own sort values, so callers pass
 * only that document's id between pages.
 */
package com.valreto.records.repository;

import com.valreto.records.entities.Document;
import com.valreto.records.enums.UploadStatus;
import com.valreto.records.projection.DocumentDetailsProjection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.ScrollPosition;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface DocumentRepository extends JpaRepository<Document, Integer>, JpaSpecificationExecutor<Document> {

    // Documents after the lastId document in the pageable's order (documentId breaks ties), optionally
    // narrowed by subject; campus, department and encoder are fetched with them.
    default List<Document> findNextDocuments(Integer lastId, String search, Pageable pageable) {
        // Appending documentId makes the order total, so rows with equal sort values keep one
        // fixed place and none is skipped or repeated across pages. For example, two letters with
        // the same dateOfLetter fall back to id order.
        Sort sort = pageable.getSort().and(Sort.by("documentId"));
        Map<String, Object> keys = new LinkedHashMap<>();
        // The cursor needs each sort property's value from the previous page's last row, so that
        // row is loaded by id. An unknown lastId throws.
        if (lastId != null) {
            BeanWrapper last = new BeanWrapperImpl(findById(lastId)
                    .orElseThrow(() -> new RuntimeException("Document not found: " + lastId)));
            // BeanWrapper reads each value by property name from the loaded entity, so sort keys
            // must be readable Document properties. The LinkedHashMap keeps the keys in sort
            // order.
            sort.forEach(order -> keys.put(order.getProperty(), last.getPropertyValue(order.getProperty())));
        }
        // With no lastId the map stays empty, and scrolling starts at the first row.
        ScrollPosition position = keys.isEmpty() ? ScrollPosition.keyset() : ScrollPosition.forward(keys);
        Specification<Document> subject = (d, query, cb) -> {
            // The fetch joins load campus, department and encoder in the same query, which
            // DocumentMapper.toSummaryDTO reads for each row.
            d.fetch("campus");
            d.fetch("department");
            d.fetch("encoder");
            // Returning null adds no condition. A search of "Budget" matches any subject
            // containing "budget" in any case, and a % or _ typed in the search acts as a
            // wildcard.
            return search == null ? null : cb.like(cb.lower(d.get("subject")), "%" + search.toLowerCase() + "%");
        };
        // Only the page size is taken from the pageable. Its page number plays no part, because
        // the keyset position decides where the slice starts.
        return findBy(subject, q -> q.sortBy(sort).limit(pageable.getPageSize()).scroll(position)).getContent();
    }

    /**
     * The LEFT JOIN keeps a document with no attachments as one row with null attachment columns.
     * A document with three attachments returns three rows, its own fields repeated, ordered by
     * attachment id.
     */
    @Query("""
            SELECT d.documentNumber AS documentNumber, d.subject AS subject, d.dateOfLetter AS dateOfLetter,
                   a.attachmentId AS attachmentId, a.fileName AS fileName, a.contentType AS contentType,
                   a.fileSize AS fileSize
            FROM Document d LEFT JOIN d.attachments a
            WHERE d.documentId = :documentId
            ORDER BY a.attachmentId
            """)
    List<DocumentDetailsProjection> findDocumentDetails(@Param("documentId") Integer documentId);

    // Runs in its own transaction, so it is saved even when the caller's rolls back.
    @Modifying
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Query("UPDATE Document d SET d.uploadStatus = :status WHERE d.documentId = :documentId")
    void updateUploadStatus(@Param("documentId") Integer documentId, @Param("status") UploadStatus status);
}
