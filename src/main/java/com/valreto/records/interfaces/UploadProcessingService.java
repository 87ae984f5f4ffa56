/*
 * Contract that takes a document id, receiver ids and an encoder id for background processing,
 * plus a cursor-paged, searchable listing of receivers.
 */
package com.valreto.records.interfaces;

import com.valreto.records.dto.ReceiverSliceResponse;

import java.util.List;

public interface UploadProcessingService {
    void processAsync(Integer documentId, List<Integer> receiverIds, Integer encoderId);

    ReceiverSliceResponse fetchReceivers(Integer lastId, int size, String search);
}
