/*
 * Request body for registering a document, carrying its number, subject, letter date, page count,
 * placement and encoder ids, receivers and an optional message.
 */
package com.valreto.records.dto;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DocumentUploadRequest {

    @NotNull(message = "Document number is required.")
    private Integer documentNumber;

    @NotNull(message = "Encode subject for document context")
    private String subject;

    @NotNull(message = "Encode the date when the letter is sent")
    private LocalDate dateOfLetter;

    @NotNull(message = "Encode the number of document pages.")
    private Integer pageCount;

    @Positive
    private Integer campusId;

    @Positive
    private Integer departmentId;

    @Positive
    private Integer encoderId;

    private List<@Positive Integer> receiverIds;

    private String message;

}
