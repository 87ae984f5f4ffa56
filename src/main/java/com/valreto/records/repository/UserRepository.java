/*
 * Spring Data repository for users: a username existence check, lookup by username, and a
 * cursor-paged receiver list.
 */
package com.valreto.records.repository;

import com.valreto.records.dto.ReceiverResponse;
import com.valreto.records.entities.User;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The receiver query builds ReceiverResponse records directly with a constructor expression, so no
 * User entities are loaded. Null lastId and null search each drop their condition. For example,
 * lastId 10 returns only users whose id is above 10.
 */
public interface UserRepository extends JpaRepository<User, Long> {

    boolean existsByUsername(String username);

    /**
     * The unique username column means this returns at most one user.
     */
    Optional<User> findByUsername(String username);

    // Users after the lastId cursor, optionally narrowed by name or username.
    @Query("""
            SELECT new com.valreto.records.dto.ReceiverResponse(u.userId, u.name, u.email, u.designation,
                   u.department.departmentId, u.campus.campusId, u.username)
            FROM User u
            WHERE (:lastId IS NULL OR u.userId > :lastId)
              AND (:search IS NULL OR LOWER(u.name) LIKE LOWER(CONCAT('%', CAST(:search AS String), '%'))
                   OR LOWER(u.username) LIKE LOWER(CONCAT('%', CAST(:search AS String), '%')))
            """)
    List<ReceiverResponse> findAllReceivers(@Param("lastId") Integer lastId, @Param("search") String search,
            Pageable pageable);
}
