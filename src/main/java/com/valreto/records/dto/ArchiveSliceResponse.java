/*
 * Holds one slice of archive summaries, plus the cursor and flag the client needs for the next
 * request.
 */
package com.valreto.records.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ArchiveSliceResponse {
    private List<DocumentSummaryDTO> content;
    private Integer nextCursor;
    private boolean hasNext;
}
