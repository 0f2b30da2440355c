/*
 * Shows one staff member's free time slots for a date in a grid, with a streaming toggle and swipe
 * refresh. onActivityCreated reads the ids and date from the arguments and calls loadAvailability.
 * That method asks the activity-scoped ServiceViewModel for the staff's availability, passing the
 * toggle's state. Both success and error hand the returned staff, possibly null, to
 * showAvailability, which limits today's slots to the rest of the day and shows either the grid or
 * the empty view. Picking a slot stores a StaffAvailabilitySelected in the shared view model
 * instead of calling the host directly.
 */
package app.calendar.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import base.BaseVideoFragment
import resource.ResultCallback
import com.solnotor.lorlalia.services.shared.CalendarAvailabilityGridView
import app.service.binding.FragmentCalendarStaffAvailabilityBinding
import delegate.autoCleared
import utils.hide
import utils.show
import utils.startOfDay
import model.Staff
import utils.DateUtils
import services.ServiceViewModel
import java.util.Calendar
import java.util.Date

class CalendarStaffAvailabilityFragment : BaseVideoFragment() {

    private lateinit var facilityId: String
    private lateinit var serviceId: String
    private lateinit var staffId: String
    /**
     * When true, loadAvailability hides the toggle's parent view and forces the toggle off, so
     * requests always go out with streaming false.
     */
    private var hasOldServicesBooking: Boolean = false
    /**
     * Assigned in onActivityCreated only from a positive "date" argument.
     */
    private lateinit var date: Date
    /**
     * Resolved on first use and scoped to the activity, so a selection stored here is visible to
     * anything else sharing that activity's ViewModel.
     */
    private val viewModel: ServiceViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ServiceViewModel::class.java)
    }
    private var binding: FragmentCalendarStaffAvailabilityBinding? by autoCleared()

    /**
     * A null staff, from an error without data or from a missing date, yields an empty list and
     * therefore the empty view.
     */
    private fun showAvailability(staff: Staff?) {
        val cal = Calendar.getInstance()
        val now = cal.time
        // On the current day only the slots after the current time are offered.
        val availabilities = (if (DateUtils.compareDays(now, date) == 0) {
            // HOUR_OF_DAY is 24-hour, so a check at 2:30 pm passes hour 14 and minute 30 along
            // with midnight of the date; any other day passes only midnight.
            staff?.getAvailableSlots(date.startOfDay(), cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE])
        } else {
            staff?.getAvailableSlots(date.startOfDay())
        }) ?: emptyList()

        // Cleared before either branch, so a reload that finds no slots leaves no stale slots in
        // the hidden grid.
        binding?.staffAvailabilityGrid?.clearSlots()

        if (availabilities.isEmpty()) {
            binding?.staffTimeselectEmpty?.show()
            binding?.staffAvailabilityGrid?.hide()
        } else {
            binding?.staffTimeselectEmpty?.hide()
            binding?.staffAvailabilityGrid?.show()
            binding?.staffAvailabilityGrid?.setData(availabilities)
        }

        binding?.loadingView?.hide()
        // contentView is the swipe-refresh container; resetting isRefreshing stops the spinner
        // after a pull-to-refresh.
        binding?.contentView?.apply {
            show()
            isRefreshing = false
        }

        // Re-registered after each render; flipping the toggle reloads with its new checked state
        // as the streaming flag.
        binding?.staffAvailabilityStreamingToggle?.setOnCheckedChangeListener { _, _ ->
            loadAvailability()
        }
    }

    private fun loadAvailability() {
        if (hasOldServicesBooking) {
            (binding?.staffAvailabilityStreamingToggle?.parent as? View)?.hide()
            // This runs before the toggle is read below, so the forced false value is the one
            // sent.
            binding?.staffAvailabilityStreamingToggle?.isChecked = false
        }
        // Null if the view is already gone.
        val streaming = binding?.staffAvailabilityStreamingToggle?.isChecked
        viewModel.getServiceAvailability(requireContext(), facilityId, serviceId, date, staffId, streaming).observe(viewLifecycleOwner, object : ResultCallback<Staff>() {

            override fun onLoading() {
                binding?.loadingView?.show()
                binding?.contentView?.hide()
            }

            // Errors are rendered like successes, using whatever staff the result carries, so
            // partial data still shows slots.
            override fun onError(staff: Staff?, message: String) {
                showAvailability(staff)
            }

            override fun onSuccess(data: Staff) {
                showAvailability(data)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (arguments != null) {
            // The three ids are required here; newInstance always puts them.
            facilityId = arguments!!.getString("facilityId")!!
            serviceId = arguments!!.getString("serviceId")!!
            staffId = arguments!!.getString("staffId")!!
            hasOldServicesBooking = arguments!!.getBoolean("has_old_services_booking", false)
        }

        if (arguments != null) {
            // Defaults to 0, so a missing or non-positive date skips loading and shows the empty
            // state.
            val timeInMillis = arguments!!.getLong("date", 0)

            if (timeInMillis > 0) {
                date = Date(timeInMillis)
                loadAvailability()
                return
            }
        }

        showAvailability(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCalendarStaffAvailabilityBinding.inflate(inflater, container, false)
        // Pull-to-refresh reloads with the toggle's current state.
        binding?.contentView?.setOnRefreshListener { loadAvailability() }
        binding?.staffAvailabilityGrid?.setOnCalendarAvailabilityListener(object : CalendarAvailabilityGridView.OnCalendarAvailabilityListener {
            override fun onDateSelected(selectedDate: Date) {
                // Treats a missing binding as not streaming.
                val streaming = binding?.staffAvailabilityStreamingToggle?.isChecked ?: false
                // The fragment only publishes the choice; whoever observes the shared ViewModel
                // acts on it.
                viewModel.setSelectedAvailability(ServiceViewModel.StaffAvailabilitySelected(facilityId, serviceId, staffId, selectedDate, streaming))
            }
        })

        return binding?.root
    }

    companion object {

        /**
         * Writes every key that onActivityCreated reads, including the "has_old_services_booking"
         * flag.
         */
        fun newInstance(facilityId: String, serviceId: String, staffId: String, date: Date, hasOldServicesBooking: Boolean): CalendarStaffAvailabilityFragment {

            val fragment = CalendarStaffAvailabilityFragment()

            val args = Bundle()
            args.putLong("date", date.time)
            args.putString("facilityId", facilityId)
            args.putString("serviceId", serviceId)
            args.putString("staffId", staffId)
            args.putBoolean("has_old_services_booking", hasOldServicesBooking)
            fragment.arguments = args

            return fragment
        }
    }
}
