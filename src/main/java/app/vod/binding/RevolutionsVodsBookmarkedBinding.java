/*
 * Binds the activity_revolutions_vods_bookmarked layout: inflate builds the view tree, and bind
 * looks up four required child views by id and keeps them, with the root, in final fields. The
 * lookups run in a fixed order, and the first one that comes back null raises a
 * NullPointerException naming that id, so a returned binding never has a null field. The root must
 * be a SolnotorLinearLayout, because bind casts it for the private rootView that getRoot returns.
 */
package app.vod.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.vod.R;
import com.solnotor.lorlalia.v2.features.shared.widget.LorlaLiaLoadingView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RevolutionsVodsBookmarkedBinding implements ViewBinding {
  private final SolnotorLinearLayout rootView;

  public final SolnotorLinearLayout empty;

  public final LorlaLiaLoadingView loadingView;

  public final RecyclerView recyclerView;

  public final Toolbar toolbar;

  private RevolutionsVodsBookmarkedBinding(SolnotorLinearLayout rootView,
      SolnotorLinearLayout empty, LorlaLiaLoadingView loadingView, RecyclerView recyclerView,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.empty = empty;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  public SolnotorLinearLayout getRoot() {
    return rootView;
  }

  public static RevolutionsVodsBookmarkedBinding inflate(LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not turned into any parent's
    // LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static RevolutionsVodsBookmarkedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: with attach set to true, inflate returns the parent instead
    // of the new root, and bind needs the root. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_revolutions_vods_bookmarked, parent, false);
    // parent must be non-null when attachToParent is true, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RevolutionsVodsBookmarkedBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // Any break skips the return and falls to the error path, so of several missing views only the
    // first in this order is reported.
    missingId: {
      id = R.id.empty;
      SolnotorLinearLayout empty = (SolnotorLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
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

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a SolnotorLinearLayout.
      return new RevolutionsVodsBookmarkedBinding((SolnotorLinearLayout) rootView, empty,
          loadingView, recyclerView, toolbar);
    }
    // getResourceName gives the full package:type/entry name, which makes the message point at one
    // specific id in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
