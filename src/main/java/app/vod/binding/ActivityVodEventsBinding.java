/*
 * Gives typed access to the views of the activity_vod_events layout. inflate builds the view tree
 * from the layout and hands the root to bind. bind resolves five children by id and passes them,
 * together with the root, to the private constructor. A child that cannot be found ends bind with
 * a NullPointerException naming that id, so any binding that exists has every field set.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityVodEventsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object for container, so the two always refer to one
   * view.
   */
  private final SolnotorLinearLayout rootView;

  public final SolnotorLinearLayout content;

  /**
   * Holds the root view itself rather than a looked-up child.
   */
  public final SolnotorLinearLayout container;

  public final LorlaLiaLoadingView loadingView;

  public final TabLayout tabLayout;

  public final Toolbar toolbar;

  public final ViewPager viewPager;

  private ActivityVodEventsBinding(SolnotorLinearLayout rootView,
      SolnotorLinearLayout content, SolnotorLinearLayout container,
      LorlaLiaLoadingView loadingView, TabLayout tabLayout, Toolbar toolbar, ViewPager viewPager) {
    this.rootView = rootView;
    this.content = content;
    this.container = container;
    this.loadingView = loadingView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  public SolnotorLinearLayout getRoot() {
    return rootView;
  }

  public static ActivityVodEventsBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root's layout params from the XML are not applied and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  public static ActivityVodEventsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToRoot) {
    // Always inflates with attach false, then adds the root by hand. parent must be non-null when
    // attachToRoot is true, and a non-null parent still lets the inflater build layout params for
    // the root.
    View root = inflater.inflate(R.layout.activity_vod_events, parent, false);
    if (attachToRoot) {
      // The view is added before bind runs, so if bind throws, the root stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityVodEventsBinding bind(View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.content;
      SolnotorLinearLayout content = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The root fills the container field. A root that is not a SolnotorLinearLayout throws
      // ClassCastException here, after content was found.
      SolnotorLinearLayout root = (SolnotorLinearLayout) rootView;

      id = R.id.loading_view;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityVodEventsBinding((SolnotorLinearLayout) rootView, content, root,
          loadingView, tabLayout, toolbar, viewPager);
    }
    // id still holds the lookup that failed: with no tabs child, id is R.id.tabs and the message
    // ends with that id's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
