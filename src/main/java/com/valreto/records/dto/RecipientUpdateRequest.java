/*
 * Request body for editing a recipient. It has no username or password, so an update leaves both
 * unchanged, while name, campus and department stay required.
 */
package com.valreto.records.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public record RecipientUpdateRequest(
        @NotBlank(message = "Name should not be empty.")
        String name,

        String email,
        String designation,

        @NotNull(message = "Campus should not be empty.")
        Integer campusId,

        @NotNull(message = "Department should not be empty.")
        Integer departmentId,

        Integer accessLevel,
        Integer userType
) {}
