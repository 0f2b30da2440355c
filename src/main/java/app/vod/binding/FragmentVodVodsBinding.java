/*
 * Gives typed access to the fragment_vod_vods layout: a text view under the id empty, a filter
 * button, a loading view and a recycler view, all under a SolnotorFrameLayout root. inflate builds
 * the tree and bind resolves the four children in order, throwing on the first missing one. The
 * root is cast only after all four are found.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentVodVodsBinding implements ViewBinding {
  private final SolnotorFrameLayout rootView;

  public final SolnotorTextView empty;

  public final SolnotorButton filter;

  public final LorlaLiaLoadingView loadingView;

  public final RecyclerView recyclerView;

  private FragmentVodVodsBinding(SolnotorFrameLayout rootView, SolnotorTextView empty,
      SolnotorButton filter, LorlaLiaLoadingView loadingView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.empty = empty;
    this.filter = filter;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
  }

  @Override
  public SolnotorFrameLayout getRoot() {
    return rootView;
  }

  public static FragmentVodVodsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching, then adds the root itself when attachToParent is true. parent
    // must be non-null then, and it keeps the root even if bind later throws.
    View root = inflater.inflate(R.layout.fragment_vod_vods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVodVodsBinding bind(View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // First in the order, so when empty and filter are both missing, the message names empty.
      id = R.id.empty;
      // A view with this id of another class throws ClassCastException before the null check.
      SolnotorTextView empty = (SolnotorTextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter;
      SolnotorButton filter = (SolnotorButton) ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LorlaLiaLoadingView loadingView = (LorlaLiaLoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentVodVodsBinding((SolnotorFrameLayout) rootView, empty, filter, loadingView,
          recyclerView);
    }
    // With recycler_view missing and the others present, id is R.id.recycler_view and its resource
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
