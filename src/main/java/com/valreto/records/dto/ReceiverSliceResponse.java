/*
 * One slice of receivers, with the cursor and flag for continuing.
 */
package com.valreto.records.dto;

import java.util.List;

public record ReceiverSliceResponse(
        List<ReceiverResponse> receivers,
        Integer nextCursor,
        boolean hasNext
) {
}
