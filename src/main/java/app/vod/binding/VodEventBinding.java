/*
 * Binds the activity_vod_event layout to 22 public final view fields, among them a tab strip, a
 * view pager, a swipe-refresh container and two timer views. inflate creates the tree unattached,
 * adds it to the parent on request, and passes the root to bind. bind checks 21 ids in turn and
 * fills the coordinator field with the root cast to CoordinatorLayout. The first id found missing
 * leaves the labeled block and is reported in a NullPointerException, so a returned binding has
 * every field set.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.ui.CountDownTimerView;
import com.solnotor.lorlalia.ui.ElapsedTimerView;
import com.solnotor.lorlalia.vod.features.shared.CategoryItemView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorImageView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VodEventBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; bind fills this field and coordinator from the same root
   * object.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appbar;

  public final CategoryItemView categoryDuration;

  public final FrameLayout categoryDurationLayout;

  public final CategoryItemView categoryLevel;

  public final FrameLayout categoryLevelLayout;

  public final CategoryItemView categoryMusic;

  public final FrameLayout categoryMusicLayout;

  public final CollapsingToolbarLayout collapsingToolbar;

  public final SolnotorLinearLayout container;

  public final CoordinatorLayout coordinator;

  public final SolnotorButton eventAction;

  public final CountDownTimerView eventCountdown;

  /**
   * Bound from R.id.event_date but typed ElapsedTimerView; a plain text view under that id would
   * fail its cast in bind.
   */
  public final ElapsedTimerView eventDate;

  public final SolnotorFrameLayout eventDateLayout;

  public final SolnotorImageView eventImage;

  public final SolnotorTextView eventName;

  public final SolnotorTextView eventTrainer;

  public final NestedScrollView scrollView;

  public final SwipeRefreshLayout swipeRefresh;

  public final TabLayout tabs;

  public final Toolbar toolbar;

  public final ViewPager viewpager;

  /**
   * Only bind calls this. Several parameters share a type, such as eventName and eventTrainer or
   * the three CategoryItemView ones, so the argument list in bind must keep this exact order, or
   * views land in the wrong fields without a compile error.
   */
  private VodEventBinding(CoordinatorLayout rootView, AppBarLayout appbar,
      CategoryItemView categoryDuration, FrameLayout categoryDurationLayout,
      CategoryItemView categoryLevel, FrameLayout categoryLevelLayout,
      CategoryItemView categoryMusic, FrameLayout categoryMusicLayout,
      CollapsingToolbarLayout collapsingToolbar, SolnotorLinearLayout container,
      CoordinatorLayout coordinator, SolnotorButton eventAction, CountDownTimerView eventCountdown,
      ElapsedTimerView eventDate, SolnotorFrameLayout eventDateLayout,
      SolnotorImageView eventImage, SolnotorTextView eventName, SolnotorTextView eventTrainer,
      NestedScrollView scrollView, SwipeRefreshLayout swipeRefresh, TabLayout tabs, Toolbar toolbar,
      ViewPager viewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.categoryDuration = categoryDuration;
    this.categoryDurationLayout = categoryDurationLayout;
    this.categoryLevel = categoryLevel;
    this.categoryLevelLayout = categoryLevelLayout;
    this.categoryMusic = categoryMusic;
    this.categoryMusicLayout = categoryMusicLayout;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.coordinator = coordinator;
    this.eventAction = eventAction;
    this.eventCountdown = eventCountdown;
    this.eventDate = eventDate;
    this.eventDateLayout = eventDateLayout;
    this.eventImage = eventImage;
    this.eventName = eventName;
    this.eventTrainer = eventTrainer;
    this.scrollView = scrollView;
    this.swipeRefresh = swipeRefresh;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  /**
   * Covariant override: returns the root already typed as CoordinatorLayout.
   */
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static VodEventBinding inflate(LayoutInflater inflater) {
    // Creates the tree with no parent, so the root's layout attributes have no parent LayoutParams
    // to apply to until it is added somewhere.
    return inflate(inflater, null, false);
  }

  public static VodEventBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attach stays false so that the call returns the new root rather than parent; bind must
    // receive the layout's own root.
    View root = inflater.inflate(R.layout.activity_vod_event, parent, false);
    // Requires a non-null parent; adding the root here gives the same tree as attaching during
    // inflation would.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs the CoordinatorLayout root of this layout. The method keeps no state, so calling it
   * again on the same tree returns a new binding over the same views.
   */
  public static VodEventBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // The 21 checks run in field order apart from coordinator. For example, a layout lacking both
    // tabs and viewpager fails at tabs, and the message names only that id.
    missingId: {
      id = R.id.appbar;
      // A view under this id of another class raises ClassCastException at the cast, which nothing
      // here catches.
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.category_duration;
      CategoryItemView categoryDuration = (CategoryItemView) ViewBindings.findChildViewById(rootView, id);
      if (categoryDuration == null) {
        break missingId;
      }

      id = R.id.category_duration_layout;
      FrameLayout categoryDurationLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (categoryDurationLayout == null) {
        break missingId;
      }

      id = R.id.category_level;
      CategoryItemView categoryLevel = (CategoryItemView) ViewBindings.findChildViewById(rootView, id);
      if (categoryLevel == null) {
        break missingId;
      }

      id = R.id.category_level_layout;
      FrameLayout categoryLevelLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (categoryLevelLayout == null) {
        break missingId;
      }

      id = R.id.category_music;
      CategoryItemView categoryMusic = (CategoryItemView) ViewBindings.findChildViewById(rootView, id);
      if (categoryMusic == null) {
        break missingId;
      }

      id = R.id.category_music_layout;
      FrameLayout categoryMusicLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (categoryMusicLayout == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.container;
      SolnotorLinearLayout container = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // No id is set for this step, so a failed cast surfaces as ClassCastException rather than
      // the missing-view message. It is reached only when the nine views above all exist.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.event_action;
      SolnotorButton eventAction = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (eventAction == null) {
        break missingId;
      }

      id = R.id.event_countdown;
      CountDownTimerView eventCountdown = (CountDownTimerView) ViewBindings.findChildViewById(rootView, id);
      if (eventCountdown == null) {
        break missingId;
      }

      id = R.id.event_date;
      ElapsedTimerView eventDate = (ElapsedTimerView) ViewBindings.findChildViewById(rootView, id);
      if (eventDate == null) {
        break missingId;
      }

      id = R.id.event_date_layout;
      SolnotorFrameLayout eventDateLayout = (SolnotorFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (eventDateLayout == null) {
        break missingId;
      }

      id = R.id.event_image;
      SolnotorImageView eventImage = (SolnotorImageView) ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      id = R.id.event_name;
      SolnotorTextView eventName = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.event_trainer;
      SolnotorTextView eventTrainer = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (eventTrainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Every argument is non-null here, because each lookup that returned null has already left
      // the block.
      return new VodEventBinding((CoordinatorLayout) rootView, appbar, categoryDuration,
          categoryDurationLayout, categoryLevel, categoryLevelLayout, categoryMusic,
          categoryMusicLayout, collapsingToolbar, container, coordinator, eventAction,
          eventCountdown, eventDate, eventDateLayout, eventImage, eventName, eventTrainer,
          scrollView, swipeRefresh, tabs, toolbar, viewpager);
    }
    // id names the last lookup tried, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
