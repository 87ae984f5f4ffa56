/*
 * Tracks a document's upload: PROCESSING until background routing ends READY or FAILED.
 */
package com.valreto.records.enums;

public enum UploadStatus {
	 PROCESSING,
     READY,
	 FAILED
}
