/*
 * Wraps a layout whose root is itself the player view, so the root field and playerView hold the
 * same object. inflate creates the tree and passes its root to bind, which checks it for null and
 * casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerView;
import com.solnotor.lorlalia.fninefitnesstraining.R;

import androidx.viewbinding.ViewBinding;

/** Binding of layout player: its root is the player view itself. */
public final class PlayerBinding implements ViewBinding {
  private final PlayerView rootView;

  public final PlayerView playerView;

  private PlayerBinding(PlayerView rootView, PlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @Override
  public PlayerView getRoot() {
    return rootView;
  }

  public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No id lookup is needed because the root is the view. A root that is not a PlayerView throws
    // ClassCastException.
    PlayerView playerView = (PlayerView) rootView;
    return new PlayerBinding(playerView, playerView);
  }
}
