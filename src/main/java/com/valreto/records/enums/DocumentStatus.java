package com.valreto.records.enums;

/**
 * Represents the overall status of a document in the system.
 */
public enum DocumentStatus {
    PENDING,   // Document pending processing
    /**
     * Uploads start in ROUTING directly; the upload path never sets PENDING.
     */
    ROUTING,   // Document being routed to its receivers
    APPROVED,  // Document finalized/approved
    REJECTED,  // Document rejected
    ARCHIVED   // Document archived
}
