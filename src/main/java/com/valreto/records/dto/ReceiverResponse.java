/*
 * Immutable per-user view of identity, contact details, designation and placement ids.
 */
package com.valreto.records.dto;

public record ReceiverResponse(
        Integer userId,
        String name,
        String email,
        String designation,
        Integer departmentId,
        Integer campusId,
        String username
) {
}
