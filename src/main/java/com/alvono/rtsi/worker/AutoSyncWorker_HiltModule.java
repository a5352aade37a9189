/*
 * Adds AutoSyncWorker's assisted factory to Hilt's multibound map of worker factories.
 */
package com.alvono.rtsi.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface AutoSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.alvono.rtsi.worker.AutoSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(AutoSyncWorker_AssistedFactory factory);
}
