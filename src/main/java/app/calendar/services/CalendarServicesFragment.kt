/*
 * Shows a swipe-refreshable list of staff for one service at one facility on one date, using a
 * ServiceViewModel shared with the host activity. onCreateView builds the binding and a
 * FastItemAdapter. onActivityCreated then reads the arguments and calls loadServices, which
 * fetches the service's staff and, on success, calls loadServicesForDate to fetch availabilities
 * for the date and diff them into the adapter. Tapping an item opens a staff detail screen.
 * Tapping book passes the staff and date to the host when it implements
 * OnCalendarServicesListener. A swipe refresh reruns the same chain with refresh set to true.
 */
package app.calendar.services

import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseVideoFragment
import resource.ResultCallback
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.services.staff.ServiceStaffDetailActivity
import app.service.binding.FragmentCalendarServicesBinding
import delegate.autoCleared
import utils.hide
import utils.show
import app.service.items.StaffBookItem
import app.api.observeResultOnce
import model.Staff
import services.ServiceViewModel
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import java.util.Date

class CalendarServicesFragment : BaseVideoFragment() {

    /**
     * Implemented by the host context and picked up in onAttach; when the host does not implement
     * it, book taps only record the analytics event.
     */
    interface OnCalendarServicesListener {
        fun checkAvailability(serviceStaff: Staff, date: Date)
    }

    private lateinit var serviceViewModel: ServiceViewModel
    /**
     * Null when the arguments carry no "date" key, in which case loadServicesForDate returns
     * without loading anything.
     */
    private var date: Date? = null
    /**
     * Both ids stay empty strings when no arguments were given, and are passed unchanged to the
     * view model and the detail intent.
     */
    private var facilityId = ""
    private var serviceId = ""
    private var fastItemAdapter: FastItemAdapter<StaffBookItem> by autoCleared()
    private var listener: OnCalendarServicesListener? by autoCleared()
    /**
     * One instance is shared by every StaffBookItem built in onSuccess; it reads facilityId,
     * serviceId and date at tap time, so it sees the values set in onActivityCreated.
     */
    private val serviceStaffListener = object : StaffBookItem.StaffBookListener {
        override fun onItemClick(serviceStaff: Staff) {
            Analytics.instance.track("selectTrainerFromCalendar")
            startActivity(ServiceStaffDetailActivity.createIntent(context!!, facilityId, serviceId, serviceStaff.id))
        }

        override fun onBookClick(serviceStaff: Staff) {
            Analytics.instance.track("checkAvailabilityFromCalendar")
            // Relies on date being set, which holds for fragments built through newInstance.
            listener?.checkAvailability(serviceStaff, date!!)
        }
    }
    private var binding: FragmentCalendarServicesBinding? by autoCleared()

    private fun loadServicesForDate(refresh: Boolean) {
        val selectedDate = date ?: return

        // The refresh flag arrives from loadServices, so a pull-to-refresh also refreshes the
        // availabilities.
        serviceViewModel.getServiceAvailabilities(requireActivity(), facilityId, serviceId, selectedDate, refresh).observeResultOnce(viewLifecycleOwner, object : ResultCallback<List<Staff>>() {

            override fun onLoading() {
                binding?.loadingView?.show()
                binding?.swipeRefresh?.hide()
            }

            override fun onSuccess(data: List<Staff>) {
                // FastAdapterDiffUtil.set diffs the current items against the new list and updates
                // only the rows that changed, instead of replacing the whole list.
                FastAdapterDiffUtil.set(fastItemAdapter, StaffBookItem.createList(data, serviceStaffListener))
                // Stops the pull-to-refresh spinner, which is left running when the load started
                // from a swipe.
                binding?.swipeRefresh?.isRefreshing = false
                binding?.loadingView?.hide()
                binding?.swipeRefresh?.show()
            }
        })
    }

    // Loads the staff of the service first, then its availabilities for the selected date.
    private fun loadServices(refresh: Boolean = false) {
        serviceViewModel.getStaffServices(requireActivity(), facilityId, serviceId, refresh).observeResultOnce(viewLifecycleOwner, object : ResultCallback<List<Staff>>() {

            override fun onLoading() {
                binding?.loadingView?.show()
                binding?.swipeRefresh?.hide()
            }

            // Only the success of the staff request matters here; it starts the date-specific load
            // with the same refresh flag.
            override fun onSuccess(data: List<Staff>) {
                loadServicesForDate(refresh)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the same ViewModel instance is shared with other fragments of
        // that activity.
        serviceViewModel = ViewModelProvider(requireActivity()).get(ServiceViewModel::class.java)
        if (arguments != null) {
            // The date travels as epoch milliseconds, and newInstance always writes it.
            date = if (arguments!!.containsKey("date")) Date(arguments!!.getLong("date")) else null
            facilityId = arguments!!.getString("facilityId", "")
            serviceId = arguments!!.getString("serviceId", "")
        }
        // By this point onCreateView has run, so the binding and adapter exist when the callbacks
        // use them.
        loadServices()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnCalendarServicesListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCalendarServicesBinding.inflate(inflater, container, false)
        // A manual swipe forces refresh = true through both requests.
        binding?.swipeRefresh?.setOnRefreshListener { loadServices(true) }
        fastItemAdapter = FastItemAdapter()
        binding?.recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        binding?.recyclerView?.adapter = fastItemAdapter
        // Tells the RecyclerView that adapter changes do not alter its own size.
        binding?.recyclerView?.setHasFixedSize(true)
        return binding?.root
    }

    companion object {
        /**
         * The only shown way to supply the arguments that onActivityCreated reads back under the
         * same keys.
         */
        fun newInstance(facilityId: String, serviceId: String, date: Date): CalendarServicesFragment {

            val fragment = CalendarServicesFragment()

            val args = Bundle()
            args.putLong("date", date.time)
            args.putString("facilityId", facilityId)
            args.putString("serviceId", serviceId)
            fragment.arguments = args

            return fragment
        }
    }
}
