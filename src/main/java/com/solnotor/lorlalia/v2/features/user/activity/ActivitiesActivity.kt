/*
 * Builds the manual activity form in code and keeps its state in AddActivityViewModel: taps and
 * buttons write to the view model, and observers write its answers back into the views. Activity
 * types arrive from loadActivities and become radio buttons, and choosing one loads its program,
 * whose name is then shown. Save converts the typed minutes and meters, then asks the view model
 * to save. A summaryLive emission opens the results tab of HomeActivity and closes this screen,
 * while a failed summary shows its text in the message view.
 */
package com.solnotor.lorlalia.v2.features.user.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.activity.AddActivityViewModel
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasuredValue
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.user.activity.add.AddActivityLocation
import utils.format
import resource.Resource
import java.util.Calendar

/** Logs an activity by hand (AddActivityViewModel): its type picked by name, place, duration, distance and date; then the results. */
class ActivitiesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so the view model outlives a configuration change even though
        // every view here is rebuilt.
        val vm = ViewModelProvider(this).get(AddActivityViewModel::class.java)
        // Makes one input with the given hint, view id and input type.
        fun field(hint: Int, id: Int, type: Int) = EditText(this).apply { setHint(hint); this.id = id; inputType = type }
        // Starts empty; a radio button per activity is added when loadActivities succeeds.
        val kinds = RadioGroup(this).apply { id = R.id.add_activity_type }
        val name = TextView(this).apply { id = R.id.add_activity_name }
        // One radio button per AddActivityLocation, labelled with the constant's name. None is
        // checked at first, so no location reaches the view model until the user taps one.
        val places = RadioGroup(this).apply {
            AddActivityLocation.values().forEach { place ->
                addView(RadioButton(context).apply { text = place.name; tag = place; setOnClickListener { vm.setLocation(place) } })
            }
        }
        val minutes = field(R.string.add_activity_minutes, R.id.add_activity_minutes, InputType.TYPE_CLASS_NUMBER)
        val meters = field(R.string.add_activity_meters, R.id.add_activity_meters, InputType.TYPE_CLASS_NUMBER)
        val date = TextView(this)
        val message = TextView(this).apply { id = R.id.add_activity_message }
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(32, 32, 32, 32)
                addView(TextView(context).apply { setText(R.string.add_result_title); textSize = 20f })
                addView(TextView(context).apply { setText(R.string.add_activity_type) })
                addView(kinds)
                addView(name)
                addView(places)
                addView(minutes)
                addView(meters)
                addView(Button(context).apply {
                    setText(R.string.add_activity_date)
                    setOnClickListener {
                        val now = Calendar.getInstance()
                        // Calendar months are zero-based, as DatePickerDialog's are, so the
                        // current month is passed as read. The picked date goes to the view model
                        // first, and only then is the time asked for.
                        DatePickerDialog(context, { _, year, month, day ->
                            vm.applyTimeTo(Calendar.getInstance().apply { set(year, month, day) })
                            // 24-hour clock starting at the current time; the chosen hour and
                            // minute go to the view model after the date set just before.
                            TimePickerDialog(context, { _, hour, minute -> vm.setTime(hour, minute) },
                                now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], true).show()
                        }, now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]).show()
                    }
                })
                addView(date)
                addView(message)
                addView(Button(context).apply {
                    id = R.id.add_activity_save
                    setText(R.string.add_activity_save)
                    setOnClickListener {
                        // Minutes become seconds, so typing 45 gives 2700 s. Both conversions run
                        // before saveActivity, which is called even when both fields are empty or
                        // unreadable.
                        minutes.text.toString().toDoubleOrNull()
                            ?.let { vm.setDuration(MeasuredValue(PhysicalPropertyTypes.Duration, it * 60, MeasurementUnitTypes.Sec)) }
                        meters.text.toString().toDoubleOrNull()
                            ?.let { vm.setDistance(MeasuredValue(PhysicalPropertyTypes.Distance, it, MeasurementUnitTypes.Meter)) }
                        vm.saveActivity()
                    }
                })
            })
        })
        vm.loadActivities().observe(this) {
            // Loading states change nothing. An error shows its message, and success adds one
            // button per activity, or none when the data is null.
            if (it.status == Resource.Status.ERROR) message.text = it.message
            if (it.status == Resource.Status.SUCCESS) it.data.orEmpty().forEach { activity ->
                kinds.addView(RadioButton(this).apply { text = activity.name; setOnClickListener { vm.loadProgram(activity.id) } })
            }
        }
        vm.programs.observe(this) { name.text = it.name }
        vm.date.observe(this) { date.text = it.format("dd/MM/yyyy HH:mm") }
        // The failed flag decides: the text shows only on failure, and any other summary clears
        // the message.
        vm.summary.observe(this) { (failed, text) -> message.text = if (failed) text else "" }
        // Every emission leaves this screen: the results tab of HomeActivity is opened and this
        // activity is finished.
        vm.summaryLive.observe(this) {
            HomeActivity.start(this, HomeActivity.TAB_RESULTS)
            finish()
        }
    }

    companion object {
        fun create(context: Context): Intent = Intent(context, ActivitiesActivity::class.java)
    }
}
