/*
 * Static helpers that copy Document fields into the list-row record and the upload-response
 * record. The private constructor stops instances, and the class holds no state.
 */
package com.valreto.records.mapper;

import com.valreto.records.dto.DocumentSummaryDTO;
import com.valreto.records.dto.DocumentUploadResponse;
import com.valreto.records.entities.Document;

public final class DocumentMapper {

    private DocumentMapper() {
    }

    // Campus, department and encoder must be loaded (findNextDocuments fetches them).
    public static DocumentSummaryDTO toSummaryDTO(Document d) {
        // The status goes in as its name string here but as the enum itself in toResponseDTO. A
        // null status, campus, department or encoder throws NullPointerException.
        return new DocumentSummaryDTO(d.getDocumentId(), d.getDocumentNumber(), d.getSubject(),
                d.getDateOfLetter(), d.getPageCount(), d.getStatus().name(), d.getActionDate(),
                d.getCampus().getCampusName(), d.getDepartment().getDepartmentTitle(), d.getEncoder().getName());
    }

    public static DocumentUploadResponse toResponseDTO(Document d) {
        return new DocumentUploadResponse(d.getDocumentId(), d.getDocumentNumber(), d.getSubject(),
                d.getDateOfLetter(), d.getPageCount(), d.getStatus(), d.getUploadStatus());
    }
}
