/*
 * Mapper states in step order; status guards compare their ordinals.
 */
package com.ixvoza.smhs.database.sync;

public enum MapperStatus {
    ERROR,
    READY,
    DATA_PROCESSING_COMPLETED,
    DATABASE_UPDATED
}
