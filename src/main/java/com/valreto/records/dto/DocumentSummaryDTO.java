/*
 * One row of the archive listing. It flattens document fields together with status, action date
 * and the campus, department and encoder names into one mutable Lombok bean.
 */
package com.valreto.records.dto;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DocumentSummaryDTO {

    private Integer documentId;
    private Integer documentNumber;
    private String subject;
    private LocalDate dateOfLetter;
    private Integer pageCount;

    private String status;
    private LocalDateTime actionDate;
    private String campusName;
    private String departmentTitle;
    private String encoderName;

}
