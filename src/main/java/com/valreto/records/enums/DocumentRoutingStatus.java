package com.valreto.records.enums;

/**
 * Represents the status of a document's routing to a receiver.
 */
public enum DocumentRoutingStatus {
    /**
     * New routing rows are always created as PENDING by the upload services.
     */
    PENDING,   // Document assigned but not yet received
    RECEIVED,  // Document received by the receiver
    APPROVED,  // Document approved
    RETURNED,  // Document returned for revision
    FORWARDED  // Document forwarded to another receiver
}
