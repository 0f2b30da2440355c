/*
 * Holds typed references to the views of the fragment_device_management layout: camera,
 * microphone, sound output and more controls, the meeting header, name, warning text, offline
 * image, video frame, join and share buttons, and the small HR view. Callers can then use these
 * views without repeated lookups. inflate builds the view tree and hands it to bind. bind looks up
 * every required child by ID, throws a NullPointerException naming the first ID it cannot find,
 * and otherwise passes all references to the private constructor. The root view stays private and
 * is reached only through getRoot, which the ViewBinding interface requires.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnotor.lorlalia.fninefitnesstraining.meet.R;
import com.solnotor.lorlalia.support.view.CircleImageView;
import com.solnotor.lorlalia.ui.SmallHRView;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout;
import com.solnotor.sdk.theme.widget.SolnotorImageView;
import com.solnotor.sdk.theme.widget.SolnotorLinearLayout;
import com.solnotor.sdk.theme.widget.SolnotorRelativeLayout;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances are created only by bind, and only after every lookup has succeeded, so each public
 * field is non-null once a binding exists. The fields point at views inside the inflated
 * hierarchy.
 */
public final class FragmentDeviceManagementBinding implements ViewBinding {
    public final SolnotorFrameLayout btnCameraView;
    public final SolnotorFrameLayout btnMicView;
    public final SolnotorFrameLayout btnMoreView;
    public final SolnotorFrameLayout btnSoundOutputView;
    public final SolnotorImageView cameraImageView;
    /**
     * Filled from the view whose ID is close, not closeImageView. If that ID changes in the
     * layout, the lookup in bind must change too; renaming this field is not enough.
     */
    public final SolnotorImageView closeImageView;
    public final SolnotorRelativeLayout meetingHeader;
    public final SolnotorButton meetingJoin;
    public final SolnotorTextView meetingName;
    public final CircleImageView meetingOfflineImageView;
    public final SolnotorFrameLayout meetingVideo;
    public final SolnotorTextView meetingWarningView;
    public final SolnotorImageView micImageView;
    public final SolnotorImageView moreImageView;
    /**
     * The outermost element of the layout. bind casts the view it receives to this type, so a
     * layout whose root is a different class makes bind throw ClassCastException.
     */
    private final SolnotorLinearLayout rootView;
    public final SolnotorButton shareLink;
    public final SolnotorImageView shareLinkImageView;
    public final SmallHRView smallHrView;
    public final SolnotorImageView soundOutputIconView;

    /**
     * Parameter order must match the argument order in bind exactly. Several parameters share a
     * type (five frame layouts, six image views, two buttons, two text views), so swapped
     * arguments would still compile and silently bind the wrong view.
     */
    private FragmentDeviceManagementBinding(SolnotorLinearLayout solnotorLinearLayout, SolnotorFrameLayout solnotorFrameLayout, SolnotorFrameLayout solnotorFrameLayout2, SolnotorFrameLayout solnotorFrameLayout3, SolnotorFrameLayout solnotorFrameLayout4, SolnotorImageView solnotorImageView, SolnotorImageView solnotorImageView2, SolnotorRelativeLayout solnotorRelativeLayout, SolnotorButton solnotorButton, SolnotorTextView solnotorTextView, CircleImageView circleImageView, SolnotorFrameLayout solnotorFrameLayout5, SolnotorTextView solnotorTextView2, SolnotorImageView solnotorImageView3, SolnotorImageView solnotorImageView4, SolnotorButton solnotorButton2, SolnotorImageView solnotorImageView5, SmallHRView smallHRView, SolnotorImageView solnotorImageView6) {
        this.rootView = solnotorLinearLayout;
        this.btnCameraView = solnotorFrameLayout;
        this.btnMicView = solnotorFrameLayout2;
        this.btnMoreView = solnotorFrameLayout3;
        this.btnSoundOutputView = solnotorFrameLayout4;
        this.cameraImageView = solnotorImageView;
        this.closeImageView = solnotorImageView2;
        this.meetingHeader = solnotorRelativeLayout;
        this.meetingJoin = solnotorButton;
        this.meetingName = solnotorTextView;
        this.meetingOfflineImageView = circleImageView;
        this.meetingVideo = solnotorFrameLayout5;
        this.meetingWarningView = solnotorTextView2;
        this.micImageView = solnotorImageView3;
        this.moreImageView = solnotorImageView4;
        this.shareLink = solnotorButton2;
        this.shareLinkImageView = solnotorImageView5;
        this.smallHrView = smallHRView;
        this.soundOutputIconView = solnotorImageView6;
    }

    /**
     * Narrows the ViewBinding return type to the concrete root layout, so callers need no cast.
     */
    public SolnotorLinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The layout is inflated with attachToRoot false and added to viewGroup afterwards only when z
     * is true. Because of this, the view handed to bind is always the layout's own root rather
     * than the parent. viewGroup supplies layout parameters during inflation, and it must not be
     * null when z is true.
     */
    public static FragmentDeviceManagementBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_device_management, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Looks up each required child in a fixed order and stops at the first one that is absent. i
     * always holds the ID currently being looked for, so when a lookup returns null the exception
     * below names that ID. A binding is built only if all eighteen children are found. Example: a
     * layout without meetingVideo passes the first ten lookups, leaves i at R.id.meetingVideo and
     * throws with that resource's name.
     */
    public static FragmentDeviceManagementBinding bind(View view) {
        int i = R.id.btnCameraView;
        SolnotorFrameLayout solnotorFrameLayout = (SolnotorFrameLayout) ViewBindings.findChildViewById(view, R.id.btnCameraView);
        if (solnotorFrameLayout != null) {
            i = R.id.btnMicView;
            SolnotorFrameLayout solnotorFrameLayout2 = (SolnotorFrameLayout) ViewBindings.findChildViewById(view, R.id.btnMicView);
            if (solnotorFrameLayout2 != null) {
                i = R.id.btnMoreView;
                SolnotorFrameLayout solnotorFrameLayout3 = (SolnotorFrameLayout) ViewBindings.findChildViewById(view, R.id.btnMoreView);
                if (solnotorFrameLayout3 != null) {
                    i = R.id.btnSoundOutputView;
                    SolnotorFrameLayout solnotorFrameLayout4 = (SolnotorFrameLayout) ViewBindings.findChildViewById(view, R.id.btnSoundOutputView);
                    if (solnotorFrameLayout4 != null) {
                        i = R.id.cameraImageView;
                        SolnotorImageView solnotorImageView = (SolnotorImageView) ViewBindings.findChildViewById(view, R.id.cameraImageView);
                        if (solnotorImageView != null) {
                            i = R.id.close;
                            SolnotorImageView solnotorImageView2 = (SolnotorImageView) ViewBindings.findChildViewById(view, R.id.close);
                            if (solnotorImageView2 != null) {
                                i = R.id.meetingHeader;
                                SolnotorRelativeLayout solnotorRelativeLayout = (SolnotorRelativeLayout) ViewBindings.findChildViewById(view, R.id.meetingHeader);
                                if (solnotorRelativeLayout != null) {
                                    i = R.id.meetingJoin;
                                    SolnotorButton solnotorButton = (SolnotorButton) ViewBindings.findChildViewById(view, R.id.meetingJoin);
                                    if (solnotorButton != null) {
                                        i = R.id.meetingName;
                                        SolnotorTextView solnotorTextView = (SolnotorTextView) ViewBindings.findChildViewById(view, R.id.meetingName);
                                        if (solnotorTextView != null) {
                                            i = R.id.meetingOfflineImageView;
                                            CircleImageView circleImageView = (CircleImageView) ViewBindings.findChildViewById(view, R.id.meetingOfflineImageView);
                                            if (circleImageView != null) {
                                                i = R.id.meetingVideo;
                                                SolnotorFrameLayout solnotorFrameLayout5 = (SolnotorFrameLayout) ViewBindings.findChildViewById(view, R.id.meetingVideo);
                                                if (solnotorFrameLayout5 != null) {
                                                    i = R.id.meetingWarningView;
                                                    SolnotorTextView solnotorTextView2 = (SolnotorTextView) ViewBindings.findChildViewById(view, R.id.meetingWarningView);
                                                    if (solnotorTextView2 != null) {
                                                        i = R.id.micImageView;
                                                        SolnotorImageView solnotorImageView3 = (SolnotorImageView) ViewBindings.findChildViewById(view, R.id.micImageView);
                                                        if (solnotorImageView3 != null) {
                                                            i = R.id.moreImageView;
                                                            SolnotorImageView solnotorImageView4 = (SolnotorImageView) ViewBindings.findChildViewById(view, R.id.moreImageView);
                                                            if (solnotorImageView4 != null) {
                                                                i = R.id.shareLink;
                                                                SolnotorButton solnotorButton2 = (SolnotorButton) ViewBindings.findChildViewById(view, R.id.shareLink);
                                                                if (solnotorButton2 != null) {
                                                                    i = R.id.shareLinkImageView;
                                                                    SolnotorImageView solnotorImageView5 = (SolnotorImageView) ViewBindings.findChildViewById(view, R.id.shareLinkImageView);
                                                                    if (solnotorImageView5 != null) {
                                                                        i = R.id.smallHrView;
                                                                        SmallHRView smallHRView = (SmallHRView) ViewBindings.findChildViewById(view, R.id.smallHrView);
                                                                        if (smallHRView != null) {
                                                                            i = R.id.soundOutputIconView;
                                                                            SolnotorImageView solnotorImageView6 = (SolnotorImageView) ViewBindings.findChildViewById(view, R.id.soundOutputIconView);
                                                                            if (solnotorImageView6 != null) {
                                                                                // Reached only when every lookup succeeded. The view
                                                                                // passed in is cast to the root layout type and
                                                                                // becomes rootView.
                                                                                return new FragmentDeviceManagementBinding((SolnotorLinearLayout) view, solnotorFrameLayout, solnotorFrameLayout2, solnotorFrameLayout3, solnotorFrameLayout4, solnotorImageView, solnotorImageView2, solnotorRelativeLayout, solnotorButton, solnotorTextView, circleImageView, solnotorFrameLayout5, solnotorTextView2, solnotorImageView3, solnotorImageView4, solnotorButton2, solnotorImageView5, smallHRView, solnotorImageView6);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null. getResourceName turns the integer ID into a
        // readable package:type/name string for the message. If the ID itself cannot be resolved,
        // it throws Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
