package com.valreto.records.dto;

import com.valreto.records.enums.DocumentStatus;
import com.valreto.records.enums.UploadStatus;

import java.time.LocalDate;

/**
 * The document as saved by an upload; routing goes on in the background.
 */
public record DocumentUploadResponse(
        Integer documentId,
        Integer documentNumber,
        String subject,
        LocalDate dateOfLetter,
        Integer pageCount,
        DocumentStatus status,
        UploadStatus uploadStatus
) {
}
