/*
 * Service contract for creating a recipient user and for updating an existing one by id from the
 * matching request records.
 */
package com.valreto.records.interfaces;

import com.valreto.records.dto.RecipientCreateRequest;
import com.valreto.records.dto.RecipientUpdateRequest;
import com.valreto.records.entities.User;

public interface RecipientService {
    User addRecipient(RecipientCreateRequest request);

    User updateRecipient(Integer userId, RecipientUpdateRequest request);
}
