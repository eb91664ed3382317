package com.welvorix.amazfitwatchface.ui.home;

import androidx.lifecycle.LifecycleOwner;

import app.base.core.util.helper.ViewHelper;
import app.base.ui.home.HomeViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Supplies the fragment's lazy view model; invoke runs once, when the delegate is first read.
 */
public final class LazyViewModel extends Lambda implements Function0 {
   public final LifecycleOwner owner;

   @Override
   public Object invoke() {
      // HomeViewModel is requested from the Koin instance found for the owner, and the same owner
      // is passed into the request.
      LifecycleOwner lifecycleOwner = this.owner;
      w.a.b.a koin = ViewHelper.getKoin(lifecycleOwner);
      return ViewHelper.getViewModel(koin, new w.a.a.c.a<>(Reflection.getOrCreateKotlinClass(HomeViewModel.class), lifecycleOwner, koin.c, null, null, null, 16));
   }

   public LazyViewModel(LifecycleOwner owner, w.a.b.m.a qualifier, w.a.b.o.a scope, Function0 parameters) {
      super(0);
      this.owner = owner;
   }
}
