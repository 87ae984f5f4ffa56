package com.valreto.records.implementation;

import com.valreto.records.dto.ArchiveSliceResponse;
import com.valreto.records.dto.AttachmentDTO;
import com.valreto.records.dto.DocumentDetailsResponse;
import com.valreto.records.dto.DocumentSummaryDTO;
import com.valreto.records.dto.DocumentUploadRequest;
import com.valreto.records.dto.DocumentUploadResponse;
import com.valreto.records.entities.Campus;
import com.valreto.records.entities.Department;
import com.valreto.records.entities.Document;
import com.valreto.records.entities.DocumentAttachment;
import com.valreto.records.entities.DocumentRouting;
import com.valreto.records.entities.User;
import com.valreto.records.enums.DocumentRoutingStatus;
import com.valreto.records.enums.DocumentStatus;
import com.valreto.records.enums.UploadStatus;
import com.valreto.records.interfaces.DocumentService;
import com.valreto.records.interfaces.GoogleDriveService;
import com.valreto.records.interfaces.UploadProcessingService;
import com.valreto.records.mapper.DocumentMapper;
import com.valreto.records.projection.DocumentDetailsProjection;
import com.valreto.records.repository.DocumentAttachmentRepository;
import com.valreto.records.repository.DocumentRepository;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service implementation for managing documents, including routing and attachments.
 */
@Service
@RequiredArgsConstructor
public class DocumentServiceImpl implements DocumentService {

	private final DocumentRepository documentRepository;
	private final EntityManager entityManager;
	private final UploadProcessingService uploadProcessingService;
	private final DocumentAttachmentRepository documentAttachmentRepository;

	private final GoogleDriveService googleDriveService;

	/**
	 * Sort properties outside this set are rejected by validateSort before they reach the query.
	 */
	private static final Set<String> ALLOWED_SORT_FIELDS = Set.of("documentNumber", "dateOfLetter", "actionDate",
			"status");

	/**
	 * Matched against the client-supplied content type, not the file bytes.
	 */
	private static final Set<String> ALLOWED_TYPES = Set.of("application/pdf", "image/png", "image/jpeg",
			"application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document");

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes. A file of exactly this size is accepted.
	 */
	private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

	/**
	 * Retrieves a cursor-based list of documents with optional search and sorting.
	 * @param lastId the cursor ID to fetch documents after
	 * @param size the number of documents to fetch
	 * @param search optional search term
	 * @param sort sorting criteria
	 * @return a slice response with documents and next cursor
	 */
	@Override
	@Cacheable(value = "documents", key = "#lastId + '-' + #size + '-' + #search + '-' + #sort")
	@Transactional(readOnly = true)
	public ArchiveSliceResponse getDocuments(Integer lastId, int size, String search, Sort sort) {

		// The page index is always 0 because lastId does the offsetting. A size below one makes
		// PageRequest.of throw.
		Pageable pageable = validateSort(size, sort);

		List<DocumentSummaryDTO> result = documentRepository.findNextDocuments(lastId, search, pageable).stream()
				.map(DocumentMapper::toSummaryDTO).toList();

		// The next cursor is the documentId of the last row. It is null when the slice is empty.
		Integer nextCursor = result.isEmpty() ? null : result.get(result.size() - 1).getDocumentId();
		// True whenever a full slice came back. If exactly size rows remained, the next call
		// returns an empty slice with hasNext false.
		boolean hasNext = result.size() == size;

		return new ArchiveSliceResponse(result, nextCursor, hasNext);
	}

	/**
	 * Ensures only allowed sort columns are used.
	 */
	private Pageable validateSort(int size, Sort sort) {

		// With no sort given, documents are ordered by documentNumber ascending.
		if (sort == null || sort.isUnsorted()) {
			sort = Sort.by("documentNumber").ascending();
		}

		sort.forEach(s -> {
			if (!ALLOWED_SORT_FIELDS.contains(s.getProperty())) {
				throw new IllegalArgumentException("Invalid sort field: " + s.getProperty());
			}
		});

		// Always add deterministic secondary sort
		sort = sort.and(Sort.by("documentNumber").ascending());

		return PageRequest.of(0, size, sort);
	}

	/**
	 * Uploads a document, saves attachments, creates routing records, and triggers
	 * async processing.
	 * @param loggedUserId the ID of the encoder (logged-in user)
	 * @param req the document upload request
	 * @param files optional attachment files
	 * @return the created document response
	 * @throws IllegalArgumentException for invalid file type or unknown encoder
	 * @throws IllegalStateException when the encoder has no assigned campus or
	 *                               department
	 */
	@Override
	@CacheEvict(value = "documents", allEntries = true)
	@Transactional
	public DocumentUploadResponse uploadAndSend(Integer loggedUserId, DocumentUploadRequest req,
			List<MultipartFile> files) {

		// Runs before any database or Drive work, so a rejected file leaves nothing behind.
		validateFiles(files);

		// Fetch encoder and campus/department
		User encoder = entityManager.find(User.class, loggedUserId);
		if (encoder == null)
			throw new IllegalArgumentException("Encoder not found: " + loggedUserId);

		Integer campusId = encoder.getCampus() == null ? null : encoder.getCampus().getCampusId();
		Integer departmentId = encoder.getDepartment() == null ? null : encoder.getDepartment().getDepartmentId();

		// A missing campus or department leaves its id null here.
		if (campusId == null)
			throw new IllegalStateException("Encoder has no campus assigned.");
		if (departmentId == null)
			throw new IllegalStateException("Encoder has no department assigned.");

		// Build document entity
		Document document = Document.builder().documentNumber(req.getDocumentNumber()).subject(req.getSubject())
				.dateOfLetter(req.getDateOfLetter()).pageCount(req.getPageCount())
				.campus(entityManager.getReference(Campus.class, campusId))
				.department(entityManager.getReference(Department.class, departmentId))
				.encoder(encoder).status(DocumentStatus.ROUTING).actionDate(LocalDateTime.now())
				.message(req.getMessage()).build();

		// Stays PROCESSING until processAsync sets READY or FAILED.
		document.setUploadStatus(UploadStatus.PROCESSING);
		// The flush assigns documentId, which attachments, routings and the async call all need.
		documentRepository.saveAndFlush(document);

		// Save attachments
		saveAttachments(document, files);

		// Save initial DocumentRouting per receiver
		saveRoutings(document, req.getReceiverIds());

		// Trigger async processing: notifications + batch routing, once the document is committed
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				uploadProcessingService.processAsync(document.getDocumentId(), req.getReceiverIds(),
						encoder.getUserId());
			}
		});

		// Return response
		return DocumentMapper.toResponseDTO(document);
	}

	/**
	 * Helper method: Creates routing records for the receivers
	 */
	private void saveRoutings(Document document, List<Integer> receiverIds) {
		// A null or empty receiver list creates no routing rows here.
		if (receiverIds == null || receiverIds.isEmpty())
			return;

		for (Integer receiverId : receiverIds) {
			// getReference does not query, so an unknown receiverId surfaces only at flush or
			// commit.
			User receiver = entityManager.getReference(User.class, receiverId);

			DocumentRouting routing = DocumentRouting.builder().document(document).user(receiver)
					.status(DocumentRoutingStatus.PENDING).viewed(false).build();

			entityManager.persist(routing);
		}
	}

	/**
	 * Validates uploaded files for allowed types and maximum size.
	 * @param files list of multipart files
	 * @throws IllegalArgumentException when file type is unsupported or exceeds
	 *                                  max size
	 */
	private void validateFiles(List<MultipartFile> files) {
		// A null list is allowed. An empty list also passes, since the loop never runs.
		if (files == null)
			return;

		for (MultipartFile file : files) {

			// The first failing file aborts the whole upload with its name in the message.
			if (file.getContentType() == null || !ALLOWED_TYPES.contains(file.getContentType())) {
				throw new IllegalArgumentException("Unsupported file type: " + file.getOriginalFilename());
			}

			if (file.getSize() > MAX_FILE_SIZE) {
				throw new IllegalArgumentException("File exceeds maximum size of 10MB: " + file.getOriginalFilename());
			}
		}
	}

	/**
	 * Uploads the attachments to Google Drive and persists their metadata
	 */
	private void saveAttachments(Document document, List<MultipartFile> files) {

		if (files == null || files.isEmpty())
			return;

		for (MultipartFile file : files) {

			try {

				// cleanPath normalises the client-supplied name before it is stored.
				String fileName = StringUtils.cleanPath(file.getOriginalFilename());

				// Upload to Google Drive
				String driveFileId = googleDriveService.uploadFile(file);

				// Save attachment metadata in DB
				DocumentAttachment attachment = new DocumentAttachment();

				attachment.setDocument(document);
				attachment.setFileName(fileName);

				// file path holds the Drive file id as well
				attachment.setFilePath(driveFileId);

				attachment.setDriveFileId(driveFileId);

				attachment.setContentType(file.getContentType());
				attachment.setFileSize(file.getSize());

				entityManager.persist(attachment);

			} catch (IOException e) {

				// Wrapping IOException as unchecked lets @Transactional roll back the document,
				// attachments and routings.
				throw new RuntimeException("Failed to upload attachment to Google Drive", e);
			}
		}
	}

	/**
	 * Returns the document with its attachments, or only the one matching attachmentId when that
	 * is given.
	 */
	@Override
	@Transactional(readOnly = true)
	public DocumentDetailsResponse getDocumentDetails(Integer documentId, Integer attachmentId) {

		// One row per attachment, with the document columns repeated on each. A document with no
		// attachments yields one row with a null attachmentId.
		List<DocumentDetailsProjection> rows = documentRepository.findDocumentDetails(documentId);
		if (rows.isEmpty()) {
			throw new RuntimeException("Document not found: " + documentId);
		}

		DocumentDetailsProjection first = rows.get(0);

		// A non-matching attachmentId gives an empty list, but the document is still returned.
		List<AttachmentDTO> attachments = rows.stream().filter(r -> r.getAttachmentId() != null) // ensures LEFT JOIN
																									// null check
				.filter(r -> attachmentId == null ? true : r.getAttachmentId().equals(attachmentId.longValue()))
				.map(r -> new AttachmentDTO(r.getAttachmentId(), r.getFileName(), r.getContentType(), r.getFileSize()))
				.toList();

		return new DocumentDetailsResponse(
				first.getDocumentNumber(),
				first.getSubject(),
				first.getDateOfLetter(),
				attachments);
	}
	
	@Override
	@Transactional(readOnly = true)
	public Resource downloadAttachment(Integer documentId, Long attachmentId) {

	    DocumentAttachment attachment = documentAttachmentRepository.findById(attachmentId)
	            .orElseThrow(() -> new RuntimeException("Attachment not found"));

	    // Rejects an attachment id requested under a document it does not belong to.
	    if (!attachment.getDocument().getDocumentId().equals(documentId)) {
	        throw new RuntimeException("Attachment does not belong to document");
	    }

	    if (attachment.getDriveFileId() == null) {
	        throw new RuntimeException("Attachment is not stored in Google Drive");
	    }

	    try (InputStream driveStream =
	                googleDriveService.downloadFile(attachment.getDriveFileId())) {

	        // The whole file is held in memory. The stream is closed by the try block.
	        return new ByteArrayResource(driveStream.readAllBytes());

	    } catch (IOException e) {
	        throw new RuntimeException("Failed to download attachment", e);
	    }
	}
}
