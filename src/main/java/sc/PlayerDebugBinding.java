/*
 * Holds typed references to the views of the player_debug layout, found once so callers need no
 * lookups of their own. inflate creates the layout and hands its root to bind. bind looks up each
 * required child by ID and wraps the included player in its own PlayerBinding. If any child is
 * absent, bind throws with that child's resource name.
 */
package sc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotor.lorlalia.fninefitnesstraining.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import databinding.PlayerBinding;

/** Binding of layout player_debug: the included player and the panel of format details over it. */
public final class PlayerDebugBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView bitrateText;

  public final TextView codecsText;

  public final LinearLayout playerDebugPanel;

  public final PlayerBinding playerView;

  public final TextView resolutionText;

  private PlayerDebugBinding(FrameLayout rootView, TextView bitrateText, TextView codecsText,
      LinearLayout playerDebugPanel, PlayerBinding playerView, TextView resolutionText) {
    this.rootView = rootView;
    this.bitrateText = bitrateText;
    this.codecsText = codecsText;
    this.playerDebugPanel = playerDebugPanel;
    this.playerView = playerView;
    this.resolutionText = resolutionText;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PlayerDebugBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root itself, so the root, not the parent, is
    // what gets bound; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.player_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayerDebugBinding bind(View rootView) {
    // id always holds the last ID tried, so after a break out of the labeled block it names the
    // missing view.
    int id;
    missingId: {
      id = R.id.bitrate_text;
      TextView bitrateText = ViewBindings.findChildViewById(rootView, id);
      if (bitrateText == null) {
        break missingId;
      }
      id = R.id.codecs_text;
      TextView codecsText = ViewBindings.findChildViewById(rootView, id);
      if (codecsText == null) {
        break missingId;
      }
      id = R.id.player_debug_panel;
      LinearLayout playerDebugPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerDebugPanel == null) {
        break missingId;
      }
      id = R.id.player_view;
      View playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }
      // The included layout's root becomes a nested PlayerBinding, which callers reach through
      // playerView.
      PlayerBinding binding_playerView = PlayerBinding.bind(playerView);
      id = R.id.resolution_text;
      TextView resolutionText = ViewBindings.findChildViewById(rootView, id);
      if (resolutionText == null) {
        break missingId;
      }
      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new PlayerDebugBinding((FrameLayout) rootView, bitrateText, codecsText, playerDebugPanel,
          binding_playerView, resolutionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
