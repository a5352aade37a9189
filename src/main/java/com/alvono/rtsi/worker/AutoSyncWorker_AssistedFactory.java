/*
 * Assisted factory through which Hilt's worker factory creates AutoSyncWorker instances.
 */
package com.alvono.rtsi.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface AutoSyncWorker_AssistedFactory extends WorkerAssistedFactory<AutoSyncWorker> {
}
