/*
 * Registers AdminViewModel with Hilt's view-model maps under a lazy class key. KeyModule adds it
 * to the key set, and BindsModule maps the same key to the instance typed as ViewModel.
 */
package com.alvono.rtsi.presentation.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminViewModel_HiltModules {
  private AdminViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AdminViewModel.class)
    public static boolean provide() {
      // The boolean merely fills the map entry; the contribution that matters is the
      // AdminViewModel.class key.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AdminViewModel.class)
    public abstract ViewModel binds(AdminViewModel vm);
  }
}
