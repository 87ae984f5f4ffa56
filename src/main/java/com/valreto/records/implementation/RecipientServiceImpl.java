/*
 * Creates and edits user records for recipients through UserRepository and RecipientMapper. Each
 * write clears the whole "receivers" cache, so cached receiver slices are rebuilt with the change.
 */
package com.valreto.records.implementation;

import com.valreto.records.dto.RecipientCreateRequest;
import com.valreto.records.dto.RecipientUpdateRequest;
import com.valreto.records.entities.User;
import com.valreto.records.interfaces.RecipientService;
import com.valreto.records.mapper.RecipientMapper;
import com.valreto.records.repository.UserRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class RecipientServiceImpl implements RecipientService {

    private final UserRepository userRepository;
    private final RecipientMapper recipientMapper;

    @Override
    @CacheEvict(value = "receivers", allEntries = true)
    @Transactional
    public User addRecipient(RecipientCreateRequest request) {

        // A taken username throws before any mapping. Because eviction runs after a normal return,
        // a failed call leaves the cache untouched.
        if (userRepository.existsByUsername(request.username())) {
            throw new RuntimeException("Username already exists");
        }

        User user = recipientMapper.toEntity(request);

        return userRepository.save(user);
    }

    @Override
    @CacheEvict(value = "receivers", allEntries = true)
    @Transactional
    public User updateRecipient(Integer userId, RecipientUpdateRequest request) {

        // findById is keyed by Long here, so the Integer id is widened; an unknown id throws and
        // nothing is changed.
        User existing = userRepository.findById(userId.longValue())
                .orElseThrow(() -> new RuntimeException("Recipient not found"));

        // The mapper edits the loaded entity in place, and save returns that same updated user.
        recipientMapper.updateEntity(existing, request);

        return userRepository.save(existing);
    }
}
