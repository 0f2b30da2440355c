/*
 * Gives typed access to the fragment_vod_events layout: a loading view, a no_live text view and a
 * recycler view under a SolnotorFrameLayout root. inflate builds the tree and defers to bind,
 * which returns a binding only when all three children are found and otherwise throws, naming the
 * missing id.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentVodEventsBinding implements ViewBinding {
  private final SolnotorFrameLayout rootView;

  public final LorlaLiaLoadingView loadingView;

  public final SolnotorTextView noLive;

  public final RecyclerView recyclerView;

  private FragmentVodEventsBinding(SolnotorFrameLayout rootView, LorlaLiaLoadingView loadingView,
      SolnotorTextView noLive, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.noLive = noLive;
    this.recyclerView = recyclerView;
  }

  @Override
  public SolnotorFrameLayout getRoot() {
    return rootView;
  }

  public static FragmentVodEventsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and adds the root to parent only on request. parent must be
    // non-null then, and it keeps holding the root even if bind throws afterwards.
    View root = inflater.inflate(R.layout.fragment_vod_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVodEventsBinding bind(View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Checked first, so a layout missing both loading_view and no_live reports loading_view.
      id = R.id.loading_view;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.no_live;
      SolnotorTextView noLive = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (noLive == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a SolnotorFrameLayout throws ClassCastException here, only after all
      // three children were found.
      return new FragmentVodEventsBinding((SolnotorFrameLayout) rootView, loadingView, noLive,
          recyclerView);
    }
    // id holds the last id tried: with recycler_view absent, the message names the resource of
    // R.id.recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
