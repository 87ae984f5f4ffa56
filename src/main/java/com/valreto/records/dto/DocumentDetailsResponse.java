/*
 * A view of one document's number, subject, letter date and attachment metadata.
 */
package com.valreto.records.dto;

import java.time.LocalDate;
import java.util.List;

public record DocumentDetailsResponse(
    Integer documentNumber,
    String subject,
    LocalDate dateOfLetter,
    List<AttachmentDTO> attachmentList
) {
}
