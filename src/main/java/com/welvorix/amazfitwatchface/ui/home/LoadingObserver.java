/*
 * One observer class serves two Boolean loading flags of HomeFragment, chosen by kind: 0 toggles
 * the shimmer placeholder and 1 the load-more progress bar. Each emission maps true to VISIBLE and
 * false to GONE on the matching view.
 */
package com.welvorix.amazfitwatchface.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.welvorix.amazfitbipwatchface.R;

public final class LoadingObserver<T> implements Observer {
   // 0: shimmer placeholder, 1: load-more progress bar
   public final int kind;
   /**
    * Cast to HomeFragment on every change, so it must be one whose view exists when values arrive.
    */
   public final Object fragment;

   public LoadingObserver(int kind, Object fragment) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object value) {
      switch(this.kind) {
      case 0: {
         Boolean showLoading = (Boolean)value;
         // The empty-state group is hidden when loading starts and left unchanged when loading
         // stops.
         if (showLoading.booleanValue()) {
            Group emptyGroup = (Group)((HomeFragment)this.fragment).findViewCached(R.id.group_empty);
            emptyGroup.setVisibility(View.GONE);
         }

         ((ShimmerFrameLayout)((HomeFragment)this.fragment).findViewCached(R.id.shimmer_view_container)).startShimmer();
         FrameLayout shimmer = (ShimmerFrameLayout)((HomeFragment)this.fragment).findViewCached(R.id.shimmer_view_container);
         shimmer.setVisibility(showLoading.booleanValue() ? View.VISIBLE : View.GONE);
         return;
      }
      case 1: {
         Boolean showLoading = (Boolean)value;
         ProgressBar progressLoadMore = (ProgressBar)((HomeFragment)this.fragment).findViewCached(R.id.progress_loadmore);
         progressLoadMore.setVisibility(showLoading.booleanValue() ? View.VISIBLE : View.GONE);
         return;
      }
      default:
         // Throwing null raises a NullPointerException for any kind other than 0 or 1.
         throw null;
      }
   }
}
