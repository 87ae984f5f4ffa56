/*
 * Attachment metadata for clients; attachmentId is the value the download path expects.
 */
package com.valreto.records.dto;

public record AttachmentDTO(
        Long attachmentId,
        String fileName,
        String contentType,
        Long fileSize
) {}
