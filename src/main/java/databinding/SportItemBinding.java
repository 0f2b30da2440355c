/*
 * Holds the content view, icon and title of one inflated layout, each looked up by id once.
 * inflate creates the tree and hands its root to bind. bind needs all three views and otherwise
 * throws with the missing resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;

/** View binding of sport_item. */
public final class SportItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so a view of any type with this id is accepted, and only the View API is
   * reachable through this field.
   */
  public final View layoutContent;

  public final ImageView imageIcon;

  public final TextView textTitle;

  private SportItemBinding(LinearLayout rootView, View layoutContent, ImageView imageIcon, TextView textTitle) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
    this.imageIcon = imageIcon;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SportItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SportItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sport_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SportItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup so the throw after the block can name the first missing
      // view, checked in the order layout_content, image_icon, text_title.
      id = R.id.layout_content;
      View layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }
      id = R.id.image_icon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }
      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      // The root is cast to LinearLayout; any other root type makes bind throw ClassCastException.
      return new SportItemBinding((LinearLayout) rootView, layoutContent, imageIcon, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
