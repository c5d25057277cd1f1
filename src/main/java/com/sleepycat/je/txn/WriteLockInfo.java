package com.sleepycat.je.txn;

/**
 *  WriteLockInfo holds the transactional information for a write lock.
 */
public class WriteLockInfo {
    Lock lock;
    long abortLsn;
    boolean abortKnownDeleted;
    boolean neverLocked;
    boolean createdThisTxn;

    WriteLockInfo(Lock lock) {
        this.lock = lock;
        // The abort LSN starts at -1 and no known-deleted flag; neverLocked starts true until a
        // lock is recorded.
        abortLsn = -1L;
        abortKnownDeleted = false;
        neverLocked = true;
        createdThisTxn = false;
    }
}
