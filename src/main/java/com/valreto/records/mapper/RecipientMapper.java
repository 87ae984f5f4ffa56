/*
 * Turns recipient requests into User entities and users back into the response record. Creation
 * hashes the password and then reuses the update path, so both paths set the profile, campus,
 * department and access fields the same way. Campus and department are attached as references by
 * id, so this class never reads those rows.
 */
package com.valreto.records.mapper;

import com.valreto.records.dto.RecipientCreateRequest;
import com.valreto.records.dto.RecipientUpdateRequest;
import com.valreto.records.dto.RecipientUpdateResponse;
import com.valreto.records.entities.Campus;
import com.valreto.records.entities.Department;
import com.valreto.records.entities.User;

import jakarta.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RecipientMapper {

    private final EntityManager entityManager;
    private final PasswordEncoder passwordEncoder;

    // The password is stored only as its hash.
    public User toEntity(RecipientCreateRequest request) {
        User user = new User();
        user.setUsername(request.username());
        user.setPassword(passwordEncoder.encode(request.password()));
        // Rebuilding the create request as an update request keeps a single field mapping. A field
        // added to both records must also be passed here, or creation leaves it unset.
        updateEntity(user, new RecipientUpdateRequest(request.name(), request.email(), request.designation(),
                request.campusId(), request.departmentId(), request.accessLevel(), request.userType()));
        return user;
    }

    public void updateEntity(User user, RecipientUpdateRequest request) {
        user.setName(request.name());
        user.setEmail(request.email());
        user.setDesignation(request.designation());
        // getReference returns a proxy without a query. An unknown campus or department id is
        // therefore not caught here, and the error shows up only at flush or on first access to
        // the proxy.
        user.setCampus(entityManager.getReference(Campus.class, request.campusId()));
        user.setDepartment(entityManager.getReference(Department.class, request.departmentId()));
        user.setAccessLevel(request.accessLevel());
        user.setUserType(request.userType());
    }

    public RecipientUpdateResponse toResponse(User user) {
        return new RecipientUpdateResponse(user.getUserId(), user.getUsername(), user.getName(),
                user.getDesignation(), user.getEmail(), user.getDepartment().getDepartmentId(),
                user.getCampus().getCampusId(), user.getAccessLevel(), user.getUserType());
    }
}
