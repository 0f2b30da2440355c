/*
 * Shows the people currently in a meeting as a list in a bottom sheet. The attendee list comes
 * from a view model shared with the host activity. Each result is narrowed to the attendees
 * MeetingManager still reports as present before it reaches the adapter. Once its views exist, the
 * dialog registers with MeetingManager and reloads the list whenever an attendee is removed; it
 * unregisters on cancel or dismiss. The adapter marks the row whose userId equals the local
 * attendee name, labelling it as you and highlighting its avatar.
 */
package meeting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentDialogAttendeeBinding
import app.meeting.MeetingManager
import transformations.AvatarTransformation
import resource.ResultCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Attendee
import decoration.SpacingDecoration
import delegate.autoCleared
import shape.setCornerRadius
import utils.PermissionUtils
import utils.SizeUtils
import utils.ViewUtils
import images.ImageLoader
import widgets.LayoutUtils

class AttendeeDialog : BottomSheetDialogFragment() {
    /**
     * Scoped to the activity, so the dialog shares the MeetingViewModel instance of the screen
     * that opened it.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(MeetingViewModel::class.java)
    }
    /**
     * Assigned in onViewCreated. loadAttendees uses it, so loadAttendees must not run before then.
     */
    private lateinit var attendeeAdapter: AttendeeAdapter

    private val meetManager = MeetingManager
    private val attendeeListener = object : MeetingManager.AttendeeListener {
        override fun onAttendeeRemoved(attendee: MeetAttendee) {
            loadAttendees()
        }
    }

    private var binding: FragmentDialogAttendeeBinding? by autoCleared()

    private fun loadAttendees() {
        // Each call asks the view model again and observes the returned LiveData for the lifetime
        // of the dialog's view.
        viewModel.getAttendees(requireContext()).let { liveData ->
            liveData.observe(viewLifecycleOwner, object : ResultCallback<List<Attendee>>() {
                override fun onSuccess(data: List<Attendee>) {
                    // Snapshot of the live meeting's attendees; server entries are matched against
                    // their externalId.
                    val meetAttendees = meetManager.getAttendeesList()

                    // Only attendees still in the meeting, one entry per id
                    attendeeAdapter.setAttendees(
                        data.filter { attendee ->
                            meetAttendees.find { it.externalId == attendee.userId } != null
                        }.distinctBy {
                            // distinctBy keeps the first entry for each userId. For example, with
                            // data [A(u1), B(u2), C(u1)] and only u1 in the meeting, the filter
                            // leaves A and C, and this step leaves only A.
                            it.userId
                        }
                    )
                }

                // Any load failure closes the dialog instead of showing an empty or partial list.
                override fun onError(data: List<Attendee>?, message: String) {
                    dismiss()
                }
            })
        }
    }

    /**
     * The listener is removed on both cancel and dismiss, so removal events stop triggering
     * reloads once the sheet is closed.
     */
    override fun onCancel(dialog: DialogInterface) {
        meetManager.removeAttendeeListener(attendeeListener)

        super.onCancel(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDialogAttendeeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        meetManager.removeAttendeeListener(attendeeListener)

        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // Stretches the sheet container to the full parent height.
            it.findViewById<View>(R.id.design_bottom_sheet).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Peek at half of the measured content height
        view?.let { v ->
            v.post {
                (dialog as BottomSheetDialog).behavior.peekHeight = v.measuredHeight / 2
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.attendeeList?.layoutManager = LinearLayoutManager(requireContext())
        binding?.attendeeList?.addItemDecoration(
            SpacingDecoration(
                spacing = SizeUtils.getDimensionPx(
                    this,
                    R.dimen.element_spacing_8dp
                ),
                includeEdge = true,
                addHorizontal = false
            ).setIncludeEdges(true)
        )
        // userId must be set before the adapter is attached, because each view holder copies it
        // once at creation and never reads it again.
        binding?.attendeeList?.let { list ->
            attendeeAdapter = AttendeeAdapter().apply {
                userId = meetManager.selfAttendeeName
            }
            list.adapter = attendeeAdapter
        }
        meetManager.addAttendeeListener(attendeeListener)

        loadAttendees()
    }

    /**
     * Plain RecyclerView adapter. Each setAttendees call replaces the whole list and redraws every
     * row through notifyDataSetChanged.
     */
    class AttendeeAdapter : RecyclerView.Adapter<AttendeeAdapter.AttendeeViewHolder>() {
        private var attendees: List<Attendee> = emptyList()
        /**
         * Compared against each Attendee.userId to find the local user's row.
         */
        var userId: String = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendeeViewHolder {
            return AttendeeViewHolder(
                userId,
                LayoutUtils.inflate(parent, com.solnotor.lorlalia.fninefitnesstraining.meet.R.layout.item_attendee, false)
            )
        }

        override fun onBindViewHolder(holder: AttendeeViewHolder, pos: Int) {
            holder.bind(attendees[pos])
        }

        override fun getItemCount(): Int {
            return attendees.size
        }

        fun setAttendees(value: List<Attendee>) {
            this.attendees = value
            notifyDataSetChanged()
        }

        class AttendeeViewHolder(private val userId: String, inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
            private val nameView: TextView = itemView.findViewById(com.solnotor.lorlalia.fninefitnesstraining.meet.R.id.attendeeName)
            private val imageView: ImageView = itemView.findViewById(com.solnotor.lorlalia.fninefitnesstraining.meet.R.id.attendeeImage)
            private val imageContainer: View = itemView.findViewById(com.solnotor.lorlalia.fninefitnesstraining.meet.R.id.attendeeImageContainer)

            private var attendeeName: String? = null

            fun bind(attendee: Attendee) {
                attendeeName = attendee.name
                nameView.text = if (attendee.userId == userId) {
                    itemView.context.getString(R.string.common_you)
                } else {
                    attendeeName
                }
                // The accessibility description always uses the real name, even when the visible
                // label says you.
                nameView.contentDescription = attendeeName

                // Blank URLs, including whitespace-only ones, load the placeholder avatar instead
                // of attempting a request.
                if (attendee.imageUrl.isBlank()) {
                    ImageLoader.loadPlaceholder(
                        imageView,
                        R.drawable.tg_user_profile_user_place_holder,
                        listOf(AvatarTransformation())
                    )
                } else {
                    ImageLoader.load(
                        imageView,
                        attendee.imageUrl,
                        listOf(AvatarTransformation())
                    )
                }

                // Both branches set a color, so a recycled holder that was last bound to the local
                // user loses its highlight. The value 0 is a fully transparent color.
                if (attendee.userId == userId) {
                    imageContainer.setBackgroundColor(
                        PermissionUtils.getColor(
                            itemView.context,
                            R.color.color_facility_primary
                        )
                    )
                } else {
                    imageContainer.setBackgroundColor(0)
                }
                // Rounds the avatar container's corners by 27dp, converted to pixels.
                imageContainer.setCornerRadius(ViewUtils.dpToPx(itemView, 27))
            }
        }
    }
}
