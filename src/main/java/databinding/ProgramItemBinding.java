/*
 * Holds the image and three text views (title, subtitle, caption) of one list item layout, each
 * found by id once. Callers get it from inflate, or from bind when the view already exists. bind
 * throws with the missing id's name rather than return a binding with a null field.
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

/** View binding of program_item. */
public final class ProgramItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imageProgram;

  public final TextView textProgramTitle;

  public final TextView textProgramSubtitle;

  public final TextView textProgramCaption;

  private ProgramItemBinding(LinearLayout rootView, ImageView imageProgram, TextView textProgramTitle, TextView textProgramSubtitle, TextView textProgramCaption) {
    this.rootView = rootView;
    this.imageProgram = imageProgram;
    this.textProgramTitle = textProgramTitle;
    this.textProgramSubtitle = textProgramSubtitle;
    this.textProgramCaption = textProgramCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater ignores the root's layout_ attributes, because it has no
    // container to build layout params for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding the view by hand keeps root the layout's own root,
    // which bind needs.
    View root = inflater.inflate(R.layout.program_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so after a break id names the view that was not found. Lookups
    // stop at the first missing view, in the order image, title, subtitle, caption.
    missingId: {
      id = R.id.image_program;
      ImageView imageProgram = ViewBindings.findChildViewById(rootView, id);
      if (imageProgram == null) {
        break missingId;
      }
      id = R.id.text_program_title;
      TextView textProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (textProgramTitle == null) {
        break missingId;
      }
      id = R.id.text_program_subtitle;
      TextView textProgramSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textProgramSubtitle == null) {
        break missingId;
      }
      id = R.id.text_program_caption;
      TextView textProgramCaption = ViewBindings.findChildViewById(rootView, id);
      if (textProgramCaption == null) {
        break missingId;
      }
      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ProgramItemBinding((LinearLayout) rootView, imageProgram, textProgramTitle, textProgramSubtitle, textProgramCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
