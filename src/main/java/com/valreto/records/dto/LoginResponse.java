/*
 * Immutable login reply: a message plus the user's id, username and placement.
 */
package com.valreto.records.dto;

public record LoginResponse(
        String message,
        Integer userId,
        String username,
        Integer campusId,
        Integer departmentId
) {
}
