package com.valreto.records.projection;

import java.time.LocalDate;

/**
 * One row of a document joined with one of its attachments (attachment columns null when it has none).
 */
public interface DocumentDetailsProjection {
    Integer getDocumentNumber();

    String getSubject();

    LocalDate getDateOfLetter();

    Long getAttachmentId();

    String getFileName();

    String getContentType();

    Long getFileSize();
}
