/*
 * Handles /users with a cursor-paged receiver list plus the creation and update of recipients. The
 * list goes through UploadProcessingService, while create and update go through RecipientService.
 * RecipientMapper converts the User that RecipientService returns, so both write endpoints answer
 * with the same RecipientUpdateResponse shape. Only the two write endpoints carry AuditableAction
 * labels.
 */
package com.valreto.records.controller;

import com.valreto.records.audit.AuditableAction;
import com.valreto.records.dto.ReceiverSliceResponse;
import com.valreto.records.dto.RecipientCreateRequest;
import com.valreto.records.dto.RecipientUpdateRequest;
import com.valreto.records.dto.RecipientUpdateResponse;
import com.valreto.records.entities.User;
import com.valreto.records.interfaces.RecipientService;
import com.valreto.records.interfaces.UploadProcessingService;
import com.valreto.records.mapper.RecipientMapper;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/users")
@RequiredArgsConstructor
public class UserController {

    private final UploadProcessingService uploadProcessingService;
    private final RecipientService recipientService;
    private final RecipientMapper recipientMapper;

    /**
     * This uses the same cursor scheme as the document archive: lastId is omitted on the first
     * call, size defaults to 20, and search is optional.
     */
    @GetMapping("/receivers")
    public ResponseEntity<ReceiverSliceResponse> fetchReceivers(
            @RequestParam(required = false) Integer lastId,
            @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String search
    ) {
        return ResponseEntity.ok(
                uploadProcessingService.fetchReceivers(lastId, size, search));
    }

    /**
     * The body is validated before the handler runs, so a failed constraint rejects the request
     * and the service is never called.
     */
    @PostMapping
    @AuditableAction(action = "CREATE_USER", entity = "USER")
    public ResponseEntity<RecipientUpdateResponse> addRecipient(
            @Valid @RequestBody RecipientCreateRequest request) {

        User user = recipientService.addRecipient(request);

        return ResponseEntity.ok(recipientMapper.toResponse(user));
    }

    @PutMapping("/{id}")
    @AuditableAction(action = "UPDATE_USER", entity = "USER")
    public ResponseEntity<RecipientUpdateResponse> updateRecipient(
            @PathVariable Integer id,
            @Valid @RequestBody RecipientUpdateRequest request) {

        // The id comes from the path and is passed to the service separately from the body.
        User updatedUser = recipientService.updateRecipient(id, request);

        return ResponseEntity.ok(
                recipientMapper.toResponse(updatedUser)
        );
    }
}
