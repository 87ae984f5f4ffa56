package com.valreto.records.implementation;

import com.valreto.records.async.AsyncNotificationService;
import com.valreto.records.dto.ReceiverResponse;
import com.valreto.records.dto.ReceiverSliceResponse;
import com.valreto.records.entities.Document;
import com.valreto.records.entities.DocumentRouting;
import com.valreto.records.entities.User;
import com.valreto.records.enums.DocumentRoutingStatus;
import com.valreto.records.enums.UploadStatus;
import com.valreto.records.interfaces.UploadProcessingService;
import com.valreto.records.repository.DocumentRepository;
import com.valreto.records.repository.UserRepository;

import jakarta.persistence.EntityManager;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Asynchronous processing service for document upload tasks.
 *
 * <p>
 * This service handles background processing such as batch routing insertion,
 * sending notifications, and maintaining document upload status.
 * </p>
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class UploadProcessingServiceImpl implements UploadProcessingService {

	private final EntityManager entityManager;
	private final AsyncNotificationService asyncNotificationService;
	private final UserRepository userRepository;
	private final DocumentRepository documentRepository;

	/**
	 * Processes document upload asynchronously.
	 *
	 * <p>
	 * Performs database routing insertion and sends notifications to receivers.
	 * Updates the document upload status to READY if successful or FAILED if an
	 * error occurs.
	 * </p>
	 *
	 * @param documentId  ID of the uploaded document
	 * @param receiverIds List of user IDs assigned to receive the document
	 * @param encoderId   ID of the user who encoded or uploaded the document
	 */
	@Async
	@Override
	@Transactional
	public void processAsync(Integer documentId, List<Integer> receiverIds, Integer encoderId) {

		// Runs in its own thread and transaction, separate from uploadAndSend's.
		Document doc = entityManager.find(Document.class, documentId);

		if (doc == null) {
			log.error("Document not found: {}", documentId);
			return;
		}

		try {

			// A null receiverIds throws here and is recorded as FAILED.
			batchInsertRouting(documentId, receiverIds);
			// Flushed here so that a failed insert is caught below, not at commit.
			entityManager.flush();
			// Receivers are notified only once the routings are committed.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					asyncNotificationService.sendNotificationsAsync(encoderId, receiverIds, documentId);
				}
			});

			// batchInsertRouting may clear the persistence context, detaching doc. The status must
			// be set on the managed copy merge returns, or it is not saved.
			doc = entityManager.merge(doc);
			doc.setUploadStatus(UploadStatus.READY);

		} catch (Exception e) {

			// A failed flush leaves this transaction rollback-only, so FAILED is saved in a new one.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			documentRepository.updateUploadStatus(documentId, UploadStatus.FAILED);

			log.error("Async upload processing failed", e);
		}
	}

	/**
	 * Fetches a slice of receivers (users) for routing documents.
	 *
	 * <p>
	 * Supports cursor-based pagination.
	 * </p>
	 *
	 * @param lastId the user ID of the last received user for cursor pagination
	 * @param size   maximum number of users to return
	 * @param search optional search filter
	 * @return a slice response containing a list of receivers and pagination info
	 */
	@Cacheable(value = "receivers", key = "#lastId + '-' + #size + '-' + #search")
	@Override
	@Transactional(readOnly = true)
	public ReceiverSliceResponse fetchReceivers(Integer lastId, int size, String search) {

		// Page index is 0 because lastId is the cursor. Results are ordered by userId, matching
		// the cursor.
		Pageable pageable = PageRequest.of(0, size, Sort.by("userId").ascending());
		List<ReceiverResponse> result = userRepository.findAllReceivers(lastId, search, pageable);

		Integer nextCursor = result.isEmpty() ? null : result.get(result.size() - 1).userId();
		// True on any full slice, so the last full slice is followed by an empty one.
		boolean hasNext = result.size() == size;

		return new ReceiverSliceResponse(result, nextCursor, hasNext);
	}

	/**
	 * Inserts routing entries in batches into the database.
	 *
	 * <p>
	 * Flushes and clears the persistence context after every batch.
	 * </p>
	 *
	 * @param documentId the ID of the document to route
	 * @param userIds    list of user IDs to send the document to
	 */
	private void batchInsertRouting(Integer documentId, List<Integer> userIds) {

		// Bounds how many routings stay managed before a flush and clear.
		int batchSize = 50;
		// A single proxy is shared by every routing without loading the document.
		Document docRef = entityManager.getReference(Document.class, documentId);

		for (int i = 0; i < userIds.size(); i++) {

			DocumentRouting routing = new DocumentRouting();
			routing.setDocument(docRef);
			routing.setUser(entityManager.getReference(User.class, userIds.get(i)));
			routing.setStatus(DocumentRoutingStatus.PENDING);
			routing.setViewed(false);

			entityManager.persist(routing);

			// Flush and clear at the end of each batch
			if (i > 0 && i % batchSize == (batchSize - 1)) {
				entityManager.flush();
				// Clearing detaches docRef as well. Later persists still reference it only by id.
				entityManager.clear();
			}
		}
	}
}
