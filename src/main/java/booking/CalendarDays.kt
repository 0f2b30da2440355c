package booking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import calendar.CalendarRepository
import model.Day
import resource.Resource
import java.util.Calendar

/** How many days ahead services can be booked. */
const val BOOKING_DAYS = 14

/** The days of the booking calendar: today and the following ones, each at its start. */
fun CalendarRepository.getServices(): LiveData<Resource<List<Day>>> {
    val start = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val days = (0 until BOOKING_DAYS).map { offset ->
        Day((start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, offset) }.time)
    }
    return MutableLiveData(Resource.success(days))
}
