/*
 * Immutable user snapshot that adds a numeric access level and user type to identity, contact and
 * placement.
 */
package com.valreto.records.dto;

public record RecipientUpdateResponse(
        Integer userId,
        String username,
        String name,
        String designation,
        String email,
        Integer departmentId,
        Integer campusId,
        Integer accessLevel,
        Integer userType
) {
}
