package com.valreto.records.repository;

import com.valreto.records.entities.Document;
import com.valreto.records.projection.DocumentDetailsProjection;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DocumentRepository extends JpaRepository<Document, Integer> {

    // Documents after the lastId cursor, optionally narrowed by subject; order comes from pageable.
    @Query("""
            SELECT d FROM Document d
            JOIN FETCH d.campus JOIN FETCH d.department JOIN FETCH d.encoder
            WHERE (:lastId IS NULL OR d.documentId > :lastId)
              AND (:search IS NULL OR LOWER(d.subject) LIKE LOWER(CONCAT('%', CAST(:search AS String), '%')))
            """)
    List<Document> findNextDocuments(@Param("lastId") Integer lastId, @Param("search") String search,
            Pageable pageable);

    @Query("""
            SELECT d.documentNumber AS documentNumber, d.subject AS subject, d.dateOfLetter AS dateOfLetter,
                   a.attachmentId AS attachmentId, a.fileName AS fileName, a.contentType AS contentType,
                   a.fileSize AS fileSize
            FROM Document d LEFT JOIN d.attachments a
            WHERE d.documentId = :documentId
            ORDER BY a.attachmentId
            """)
    List<DocumentDetailsProjection> findDocumentDetails(@Param("documentId") Integer documentId);
}
