/*
 * Resolves HomeViewModel through Koin for a lifecycle owner and serves as the Lazy initializer
 * behind HomeFragment.getViewModel. invoke runs on first access, looks up the owner's Koin
 * instance and stores the view model in the owner's ViewModelStore.
 */
package com.welvorix.amazfitwatchface.ui.home;

import androidx.lifecycle.LifecycleOwner;

import app.base.core.util.helper.ViewHelper;
import app.base.ui.home.HomeViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class LazyViewModel extends Lambda implements Function0 {
   public final LifecycleOwner owner;

   @Override
   public Object invoke() {
      LifecycleOwner lifecycleOwner = this.owner;
      org.koin.core.Koin koin = ViewHelper.getKoin(lifecycleOwner);
      // The owner must also be a ViewModelStoreOwner or this cast throws; a Fragment is both.
      return ViewHelper.getViewModel(koin, new org.koin.androidx.viewmodel.ViewModelParameter<>(Reflection.getOrCreateKotlinClass(HomeViewModel.class), null, null, null, ((androidx.lifecycle.ViewModelStoreOwner) lifecycleOwner).getViewModelStore(), null));
   }

   public LazyViewModel(LifecycleOwner owner, org.koin.core.qualifier.Qualifier qualifier, org.koin.core.scope.Scope scope, Function0 parameters) {
      // Arity 0 matches Function0, whose invoke takes no arguments.
      super(0);
      this.owner = owner;
   }
}
