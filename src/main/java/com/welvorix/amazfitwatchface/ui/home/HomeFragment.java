/*
 * Shows a paged two-column grid of watch faces from a HomeViewModel, with pull-to-refresh, loading
 * on scroll and a banner ad when the pro preference is off. onViewCreated wires the RecyclerView,
 * WatchFaceAdapter, HomeScrollListener and HomeRefreshListener, then subscribes four observers to
 * the view model's items, loadingMore, loading and error streams on the view lifecycle. refresh()
 * resets the paging state of both the fragment and the scroll listener to page 0 before requesting
 * data, and the isRefreshing flag it sets makes the items observer replace the list instead of
 * appending to it. Views are fetched through findViewCached, whose cache onDestroyView clears.
 */
package com.welvorix.amazfitwatchface.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.dialog.LiveEvent;
import app.base.ui.home.HomeItemClickListener;
import app.base.ui.home.HomeRefreshListener;
import app.base.ui.home.HomeScrollListener;
import app.base.ui.home.HomeViewModel;
import app.base.ui.home.LoadMoreListener;
import app.base.ui.home.WatchFaceAdapter;

import app.base.core.util.helper.ViewHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvorix.amazfitbipwatchface.R;
import com.welvorix.amazfitwatchface.models.WatchFaceItem;
import com.welvorix.amazfitwatchface.ui.MainActivity;
import helper.pref.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HomeFragment extends Fragment {
  /**
   * First page index; refresh returns to it, and the items observer shows the empty state only
   * while currentPage equals it.
   */
  public static final int PAGE_START = 0;
  public List<WatchFaceItem> items = new ArrayList<>();
  public WatchFaceAdapter adapter;
  public GridLayoutManager gridLayoutManager;
  /**
   * False means each items emission is a further page to append; refresh sets it true so the next
   * emission replaces the adapter contents.
   */
  public boolean isRefreshing;
  public LoadMoreListener loadMoreListener;
  public int currentPage;
  /**
   * Built in onCreate, or later in onViewCreated if missing, and only when the pro preference is
   * false.
   */
  public AdRequest adRequest;
  public NavController navController;
  /**
   * Maps view ids to views for findViewCached; created on first lookup and cleared in
   * onDestroyView.
   */
  public HashMap viewCache;
  public final Lazy analytics$delegate;
  public final Lazy viewModel$delegate;
  /**
   * The observers are created once in the constructor, so the same instances are registered each
   * time the view is recreated.
   */
  public final Observer<List<WatchFaceItem>> itemsObserver;
  public final Observer<Boolean> progressObserver;
  public final Observer<Boolean> shimmerObserver;
  public final Observer<String> errorObserver;

  public HomeFragment() {
    final class AnalyticsProvider extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        return FirebaseAnalytics.getInstance(HomeFragment.this.requireContext());
      }

      public AnalyticsProvider() {
        super(0);
      }
    }
    // Deferred through a Lazy because requireContext throws if called before the fragment is
    // attached, as it would be during construction.
    this.analytics$delegate = ViewHelper.lazy(new AnalyticsProvider());
    this.viewModel$delegate = ViewHelper.lazy(new LazyViewModel(this, null, null, null));
    this.itemsObserver = new Observer() {
      @Override
      public void onChanged(Object o) {
        List list = (List) o;
        // Every emission first stops the swipe-refresh spinner, whether the list is empty or not.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) HomeFragment.this.findViewCached(R.id.swipeRefreshLayout);
        layout.setRefreshing(false);
        Integer itemCount = list != null ? list.size() : null;
        WatchFaceAdapter target;
        if (itemCount.intValue() > 0) {
          Group group = (Group) HomeFragment.this.findViewCached(R.id.group_empty);
          group.setVisibility(View.GONE);
          HomeFragment fragment = HomeFragment.this;
          if (!fragment.isRefreshing) {
            // appends the next page to the list already shown
            WatchFaceAdapter current = fragment.adapter;
            if (current != null && list != null) {
              // Example: the adapter holds 20 items and a 10-item page arrives, so it is appended
              // and notifyItemRangeInserted(20, 10) binds only the new rows.
              int start = current.items.size();
              current.items.addAll(list);
              int count = list.size();
              current.notifyItemRangeInserted(start, count);
            }
            return;
          }
          // Refresh path: the whole list is handed to updateItems at the end.
          target = fragment.adapter;
          if (target == null) {
            return;
          }
        } else {
          HomeFragment fragment = HomeFragment.this;
          // An empty later page is ignored so the items already shown stay; only an empty first
          // page shows the empty group and is passed to updateItems.
          if (fragment.currentPage != PAGE_START) {
            return;
          }
          Group group = (Group) fragment.findViewCached(R.id.group_empty);
          group.setVisibility(View.VISIBLE);
          target = HomeFragment.this.adapter;
          if (target == null) {
            return;
          }
        }
        target.updateItems(list);
      }
    };
    // Kind 1 drives the load-more progress bar and kind 0 the shimmer placeholder; see
    // LoadingObserver.
    this.progressObserver = new LoadingObserver<>(1, this);
    this.shimmerObserver = new LoadingObserver<>(0, this);
    this.errorObserver = new Observer() {
      @Override
      public void onChanged(Object o) {
        String message = (String) o;
        FirebaseAnalytics analytics = HomeFragment.this.getAnalytics();
        // Logs the message as the "error" parameter of a "get_data_error" event, then shows it in
        // a short toast.
        ViewHelper.logEvent(analytics, "get_data_error", "error", message);
        Toast.makeText(HomeFragment.this.getContext(), message, Toast.LENGTH_SHORT).show();
      }
    };
  }

  public final HomeViewModel getViewModel() {
    return (HomeViewModel) this.viewModel$delegate.getValue();
  }

  /**
   * Resets the scroll listener's counters as well as this fragment's page, so both agree that
   * paging restarts at PAGE_START and the listener does not keep measuring against the old list
   * size.
   */
  public final void refresh() {
    this.isRefreshing = true;
    LoadMoreListener loadMoreListener = this.loadMoreListener;
    loadMoreListener.currentPage = PAGE_START;
    loadMoreListener.previousTotalItemCount = 0;
    loadMoreListener.loading = true;
    this.currentPage = PAGE_START;
    this.getViewModel().loadItems(this.currentPage, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Enter and return slide forward along the X axis; exit and reenter slide backward.
    MaterialSharedAxis enterTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
    this.setEnterTransition(enterTransition);
    MaterialSharedAxis returnTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
    this.setReturnTransition(returnTransition);
    MaterialSharedAxis exitTransition = new MaterialSharedAxis(MaterialSharedAxis.X, false);
    this.setExitTransition(exitTransition);
    MaterialSharedAxis reenterTransition = new MaterialSharedAxis(MaterialSharedAxis.X, false);
    this.setReenterTransition(reenterTransition);
    // The preference defaults to false, so the ads SDK is initialized and a request built whenever
    // the flag was never saved.
    if (!Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED", false)) {
      MobileAds.initialize(this.requireContext(), status -> { });
      adRequest = (new AdRequest.Builder()).build();
    }

    if (Intrinsics.areEqual("bip", "huawgt")) {
      this.currentPage = Prefs.getInt("LAST_REQUEST_PAGE", 0);
    }

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    this.setHasOptionsMenu(false);
    // Needs at least three menu items, because Menu.getItem throws for a missing index.
    MenuItem item = menu.getItem(0);
    if (item != null) {
      item.setVisible(!Intrinsics.areEqual("bip", "huawgt"));
    }

    item = menu.getItem(1);
    if (item != null) {
      item.setVisible(!Intrinsics.areEqual("bip", "huawgt"));
    }

    item = menu.getItem(2);
    if (item != null) {
      item.setVisible(!Intrinsics.areEqual("bip", "huawgt"));
    }

  }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views so the next lookups search the new root view.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host gets the Up arrow disabled and the title set to the app name;
        // the title is null if there is no context.
        FragmentActivity hostActivity = this.getActivity();
        boolean isMainActivity = hostActivity instanceof MainActivity;

        String title = null;
        MainActivity activity = (MainActivity) (!isMainActivity ? null : hostActivity);
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        if (activity != null) {
            Context context = this.getContext();
            activity.setTitle(context != null ? context.getString(R.string.app_name) : title);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws unless the view sits inside a navigation host.
        NavController controller = Navigation.findNavController(view);
        this.navController = controller;

        Context context = this.requireContext();
        String[] stringArray = getResources().getStringArray(R.array.lang);
        ArrayAdapter _adapter = new ArrayAdapter(context, android.R.layout.simple_expandable_list_item_1, stringArray);
        _adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        HomeItemClickListener itemListener = new HomeItemClickListener(this);
        // Two columns; the same manager is given to the scroll listener so it can measure the
        // scroll position.
        this.gridLayoutManager = new GridLayoutManager(this.getContext(), 2);
        // findViewCached works here because getView already returns the view inflated in
        // onCreateView.
        RecyclerView recyclerView = (RecyclerView)this.findViewCached(R.id.recycler_view);
        recyclerView.setLayoutManager(this.gridLayoutManager);
        List<WatchFaceItem> itemList = this.items;
        Context adapterContext = this.requireContext();
        this.adapter = new WatchFaceAdapter(itemList, adapterContext, itemListener);
        recyclerView = (RecyclerView)this.findViewCached(R.id.recycler_view);
        recyclerView.setAdapter(this.adapter);
        this.loadMoreListener = new HomeScrollListener(this, this.gridLayoutManager);
        recyclerView = (RecyclerView)this.findViewCached(R.id.recycler_view);
        LoadMoreListener listener = this.loadMoreListener;
        recyclerView.addOnScrollListener(listener);
        ((SwipeRefreshLayout)this.findViewCached(R.id.swipeRefreshLayout)).setOnRefreshListener(new HomeRefreshListener(this));
        LiveEvent liveData = this.getViewModel().items;
        LifecycleOwner owner = this.getViewLifecycleOwner();
        // Observing on the view lifecycle removes the observers when the view is destroyed, so a
        // recreated view does not register them twice.
        liveData.observe(owner, this.itemsObserver);
        liveData = this.getViewModel().loadingMore;
        owner = this.getViewLifecycleOwner();
        liveData.observe(owner, this.progressObserver);
        this.getViewModel().loading.observe(this.getViewLifecycleOwner(), this.shimmerObserver);
        liveData = this.getViewModel().error;
        owner = this.getViewLifecycleOwner();
        liveData.observe(owner, this.errorObserver);

        FrameLayout it;
        if (!Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED", false)) {
            // Covers the case where onCreate saw the pro flag set and built no request.
            if (this.adRequest == null) {
                this.adRequest = (new AdRequest.Builder()).build();
            }

            ((AdView)this.findViewCached(R.id.adViewBanner)).loadAd(this.adRequest);
            it = (FrameLayout)this.findViewCached(R.id.flAddContainer);
            it.setVisibility(View.VISIBLE);
        } else {
            it = (FrameLayout)this.findViewCached(R.id.flAddContainer);
            it.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    // Looks up views of the fragment's root view once and caches them by id
    public View findViewCached(int id) {
        // Keys are boxed Integer ids; the map is created lazily so the first lookup after
        // construction works.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // Before onCreateView returns or after the view is destroyed there is no root, so null
            // is returned and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // A missing id caches null, and the null get result makes the next call search the
            // root again.
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Resolved once through the lazy delegate on first use, which here is the first error
     * emission.
     */
    private FirebaseAnalytics getAnalytics() {
        return (FirebaseAnalytics) this.analytics$delegate.getValue();
    }
}
