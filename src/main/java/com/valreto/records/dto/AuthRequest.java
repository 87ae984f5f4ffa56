/*
 * Login credentials; validation rejects each field when it is null, empty or whitespace-only,
 * using the given messages.
 */
package com.valreto.records.dto;

import jakarta.validation.constraints.NotBlank;

public record AuthRequest(
        @NotBlank(message = "Username should not be empty.")
        String username,

        @NotBlank(message = "Password should not be empty.")
        String password

) {}
