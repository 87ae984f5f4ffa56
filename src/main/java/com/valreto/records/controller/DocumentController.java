/*
 * Serves the document archive under /documents: a cursor-paged listing, an upload that also sends
 * to receivers, single-document details and attachment download. Each handler carries an
 * AuditableAction label and delegates to DocumentService. The download handler also reads the
 * attachment row straight from the repository to build the file name and content type. The
 * uploader's id comes from the userId request attribute, which has to be set before the handler
 * runs.
 */
package com.valreto.records.controller;

import com.valreto.records.audit.AuditableAction;
import com.valreto.records.dto.ArchiveSliceResponse;
import com.valreto.records.dto.DocumentDetailsResponse;
import com.valreto.records.dto.DocumentUploadRequest;
import com.valreto.records.dto.DocumentUploadResponse;
import com.valreto.records.entities.DocumentAttachment;
import com.valreto.records.interfaces.DocumentService;
import com.valreto.records.jwt.JwtService;
import com.valreto.records.repository.DocumentAttachmentRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@SuppressWarnings("ALL")
@RestController
@RequestMapping("/documents")
@RequiredArgsConstructor
public class DocumentController {

    private final DocumentService documentService;
    private final ObjectMapper objectMapper;
    private final JwtService jwtService;
    private final DocumentAttachmentRepository documentAttachmentRepository;

    /**
     * Cursor paging: the caller passes the previous response's nextCursor back as lastId and omits
     * it on the first call. size defaults to 20 rows, and search and sort are optional.
     */
    @GetMapping("/archive")
    @AuditableAction(action = "GET_ARCHIVE", entity = "DOCUMENT")
    public ArchiveSliceResponse getArchive(
            @RequestParam(required = false) Integer lastId,
            @RequestParam(defaultValue = "20") int size,
            @RequestParam(required = false) String search,
            Sort sort) {

        return documentService.getDocuments(lastId, size, search, sort);
    }

    /**
     * The multipart part named request is bound from JSON and validated into
     * DocumentUploadRequest. The files part may be omitted, in which case null reaches the
     * service.
     */
    @PostMapping("/archive/upload")
    @AuditableAction(action = "UPLOAD", entity = "DOCUMENT")
    public ResponseEntity<DocumentUploadResponse> uploadDocument(
            HttpServletRequest request,
            @Valid @RequestPart("request") DocumentUploadRequest req,
            @RequestPart(value = "files", required = false) List<MultipartFile> files
    ) throws IOException {
        // This is null when no userId attribute was set on the request, and the cast throws if the
        // attribute holds a non-Integer.
        Integer userId = (Integer) request.getAttribute("userId");
        DocumentUploadResponse response =
                documentService.uploadAndSend(userId, req, files);

        return ResponseEntity.ok(response);
    }

    // Fetch single document and attachment details
    @GetMapping("/{documentId}")
    @AuditableAction(action = "FETCH_SINGLE", entity = "DOCUMENT")
    public ResponseEntity<DocumentDetailsResponse> getDocumentDetails(
            @PathVariable Integer documentId,
            @RequestParam(required = false) Integer attachmentId
    ) {
        // attachmentId is optional and is passed through as null when it is omitted.
        DocumentDetailsResponse response =
                documentService.getDocumentDetails(documentId, attachmentId);

        return ResponseEntity.ok(response);
    }


    @GetMapping("/{documentId}/attachments/{attachmentId}/download")
    @AuditableAction(action = "DOWNLOAD", entity = "DOCUMENT")
    public ResponseEntity<Resource> downloadAttachment(
            @PathVariable Integer documentId,
            @PathVariable Long attachmentId
    ) {

        Resource resource = documentService.downloadAttachment(documentId, attachmentId);

        // Fetch metadata
        DocumentAttachment attachment = documentAttachmentRepository.findById(attachmentId)
                .orElseThrow();

        String fileName = attachment.getFileName();

        // Fix stored array-style filename
        if (fileName.startsWith("[")) {
            // Every bracket and double quote anywhere in the name is removed, not only the outer
            // ones. For example, ["scan.pdf"] becomes scan.pdf.
            fileName = fileName.replace("[", "")
                               .replace("]", "")
                               .replace("\"", "")
                               .trim();
        }

        // Auto-detect MIME type
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        // guessContentTypeFromName looks only at the extension, so an unknown or missing extension
        // falls back to the generic binary type.
        if (mimeType == null) mimeType = "application/octet-stream";

        // inline asks the browser to display the file in place where it can, and fileName is the
        // suggested name if the file is saved.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "inline; filename=\"" + fileName + "\"")
                .contentType(MediaType.parseMediaType(mimeType))
                .body(resource);
    }

}
