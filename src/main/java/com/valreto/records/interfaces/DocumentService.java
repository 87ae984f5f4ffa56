/*
 * Service contract for the document archive: a cursor-style listing with search and sort, upload
 * of a document with files and receivers, details for one document and attachment, and an
 * attachment's bytes as a Resource.
 */
package com.valreto.records.interfaces;

import com.valreto.records.dto.ArchiveSliceResponse;
import com.valreto.records.dto.DocumentDetailsResponse;
import com.valreto.records.dto.DocumentUploadRequest;
import com.valreto.records.dto.DocumentUploadResponse;

import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.data.domain.Sort;
import org.springframework.web.multipart.MultipartFile;

public interface DocumentService {
    ArchiveSliceResponse getDocuments(Integer lastId, int size, String search, Sort sort);

    DocumentUploadResponse uploadAndSend(Integer loggedUserId, DocumentUploadRequest req, List<MultipartFile> files);

    DocumentDetailsResponse getDocumentDetails(Integer documentId, Integer attachmentId);

    Resource downloadAttachment(Integer documentId, Long attachmentId);
}
