/*
 * Shows a screen for logging or editing one measurement's biometric values, started by one of the
 * two intent builders at the bottom. onCreate hands the intent extras to MeasuresViewModel and
 * then follows its LiveData to fill the list, the date and time labels and the refresh indicator,
 * and to close the screen. Tapping a list row opens a ruler bottom sheet; the value confirmed
 * there goes back through putMeasure, and the adapter redraws when measuresMapLive emits. The date
 * and time pickers are rebuilt on each date emission and write back through setDate and setTime.
 */
package com.solnotor.lorlalia.myprogress.features.measures.biometric.add

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R as MyProgressR
import com.solnotor.lorlalia.myprogress.features.measures.widget.RulerView
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView
import app.biometrics.MeasuresAdapter
import app.biometrics.MeasuresViewModel
import app.datepicker.DateListener
import app.datepicker.DatePickerDialog
import app.ui.binding.ActivityAddMeasureBinding
import app.ui.binding.RulerDialogBinding
import base.BaseActivity
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import measures.ui.NumberFormats
import model.Biometric
import model.ChartDataPoint
import model.Measurement
import ui.extensions.formatMediumDate
import ui.extensions.formatTime
import ui.extensions.tintAllItems
import ui.extensions.vibrate
import theme.ThemeColors

class AddMeasureActivity : BaseActivity() {

    private lateinit var binding: ActivityAddMeasureBinding
    private lateinit var viewModel: MeasuresViewModel

    private var datePickerDialog: Dialog? = null
    private var timePickerDialog: Dialog? = null

    private fun getBiometricId(): String? = intent.getStringExtra(EXTRA_BIOMETRIC_ID)
    private fun getMeasurementId(): String? = intent.getStringExtra(EXTRA_MEASUREMENT_ID)
    private fun getMeasureId(): String? = intent.getStringExtra(EXTRA_MEASURE_ID)

    /**
     * Retrieve the Measure date from intent
     * If no date has been provided, we take current date
     */
    private fun getMeasureDate(): Date {
        return Calendar.getInstance().also { cal ->
            cal.timeInMillis = intent.getLongExtra(EXTRA_DATE, Calendar.getInstance().timeInMillis)
        }.time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAddMeasureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(MeasuresViewModel::class.java)

        val measurementId = getMeasurementId()
        if (measurementId != null) {
            // A missing biometric id is passed on as an empty string, and a missing measure id as
            // null.
            viewModel.selectMeasure(getBiometricId() ?: "", measurementId, getMeasureId(), getMeasureDate())
        } else {
            finish()
        }

        // Each row yields its Biometric and a pair of raw value and display text; the sheet
        // returns a Float, which is widened back to Double for putMeasure.
        val adapter = MeasuresAdapter { entry ->
            val measure = entry.first
            val currentAndDisplay = entry.second

            val view = createMeasureBottomSheet(measure, currentAndDisplay) { selectedAndDisplay ->
                viewModel.putMeasure(measure, Pair(selectedAndDisplay.first.toDouble(), selectedAndDisplay.second))
            }

            view.show()
        }

        with(binding) {
            setupToolbar(toolbar, true, true, true)
            toolbar.setBackgroundColor(ThemeColors.toolbarColor(this@AddMeasureActivity))

            supportActionBar?.title = getString(R.string.add_measure)

            layoutSwipeRefresh.isEnabled = false
            recyclerBiometrics.adapter = adapter
            recyclerBiometrics.layoutManager = LinearLayoutManager(this@AddMeasureActivity)
        }

        // The swipe layout is disabled for gestures and only serves as a loading indicator driven
        // by this flag.
        viewModel.refreshTriggerLive.observe(this) { refreshing ->
            binding.layoutSwipeRefresh.isRefreshing = refreshing
        }

        // A new save reports here as well: its success comes as an empty message.
        viewModel.errorMessageLive.observe(this) {
            // A null message is handled the same as an empty one, so both count as success.
            if (it.isNullOrEmpty()) {
                setResult(RESULT_OK)
            } else {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                setResult(RESULT_CANCELED)
            }
            // This observer and savingStateLive both finish the screen, so whichever emits first
            // decides the result code.
            finish()
        }

        // Only an explicit true counts as saved; false or null shows the generic error and returns
        // RESULT_CANCELED.
        viewModel.savingStateLive.observe(this) { saved ->
            if (saved != true) Toast.makeText(this, R.string.common_generic_error, Toast.LENGTH_LONG).show()
            setResult(if (saved == true) RESULT_OK else RESULT_CANCELED)
            finish()
        }

        viewModel.dateSelectionLive.observe(this) { date ->
            binding.textDateValue.text = date.time.formatMediumDate(this)
            binding.textTimeValue.text = date.time.formatTime(this)

            // Both dialogs are recreated on every date emission so they open on the currently
            // selected date and time; until the first emission they are null and taps on the date
            // or time rows do nothing.
            timePickerDialog = buildTimePickerDialog(date) { hour, min ->
                viewModel.setTime(
                    hour,
                    min
                )
            }

            datePickerDialog = buildDatePickerDialog(date) { year, month, day ->
                viewModel.setDate(
                    year,
                    month,
                    day
                )
            }
        }

        viewModel.measuresMapLive.observe(this) { map ->
            adapter.updateValues(map)
        }

        binding.layoutTime.setOnClickListener { timePickerDialog?.show() }
        binding.layoutDate.setOnClickListener { datePickerDialog?.show() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            MyProgressR.id.actionLog -> {
                // The menu action asks the view model to recalculate; the screen then closes
                // through the result observers above, not here.
                viewModel.recalculateSummary()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds, without showing, a ruler sheet for one biometric. The starting value comes from the
     * row, edits happen in local variables, and onValueSelected fires only when OK is pressed
     * after the ruler or text field produced a value.
     */
    private fun createMeasureBottomSheet(
        biometric: Biometric,
        value: Pair<Double, String>,
        onValueSelected: (Pair<Float, String>) -> Unit
    ): BottomSheetDialog {
        val bindingDialog = RulerDialogBinding.inflate(layoutInflater)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(bindingDialog.root)
        // Not cancelable, so the sheet closes only through OK or Cancel.
        bottomSheetDialog.setCancelable(false)

        val rulerMinValue: Float = biometric.minValue.toFloat()
        val rulerMaxValue: Float = biometric.maxValue.toFloat()
        val rulerStepsLength: Float = biometric.step.toFloat()
        // Steps below 1, such as 0.5, get one-decimal formatting; whole steps use the flexible
        // format.
        val numberFormat = if (biometric.step < 1) NumberFormats.oneDecimal() else NumberFormats.flexible()

        val btnOk =
            bindingDialog.pickerControls.findViewById<LorlaLiaTextView>(R.id.buttonOk)
        val btnCancel =
            bindingDialog.pickerControls.findViewById<LorlaLiaTextView>(R.id.buttonCancel)

        var tempSelectedValue: Float? = null
        var tempSelectedDisplayValue: String? = null

        val (rawCurrentValue, currentDisplayValue) = value
        val measureValues = biometric.specialValues
        // Special values match on the integer part, so a raw 3.7 matches a special value of 3.
        val currentSpecialValue = measureValues?.firstOrNull { it.value == rawCurrentValue.toInt() }

        // The row's display text is kept only when the value is special; otherwise the raw number
        // is reformatted, e.g. 72.5 with step 0.5 becomes the one-decimal text.
        val tmpCurrentDisplayValue = (if (currentSpecialValue != null) currentDisplayValue else null) ?: numberFormat.format(rawCurrentValue)
        val tmpCurrentValue = rawCurrentValue.toFloat()
        var lastDialValue = tmpCurrentValue

        with(bindingDialog) {
            unitText.text = biometric.unit
            rulerValueEdit.setText(tmpCurrentDisplayValue)

            rulerValueEdit.setOnClickListener {
                rulerValueEdit.isCursorVisible = true
            }

            rulerValueEdit.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER && !event.isShiftPressed)
                ) {
                    // Commas are turned into dots so "72,5" parses as 72.5; text that does not
                    // parse leaves the ruler and selection unchanged.
                    val value = rulerValueEdit.text?.toString()?.replace(",", ".")?.toDoubleOrNull()
                    if (value != null) {
                        updateRuler(
                            ruler,
                            this@AddMeasureActivity,
                            biometric,
                            rulerMinValue,
                            rulerMaxValue,
                            rulerStepsLength,
                            value.toFloat()
                        )
                        val floatValue = value.toFloat()
                        // The stored selection is what clampSelection returns, not the typed
                        // number, and the field is rewritten with its label or formatted text.
                        tempSelectedValue = viewModel.clampSelection(biometric, floatValue)
                        tempSelectedDisplayValue =
                            measureValues?.firstOrNull { it.value == tempSelectedValue?.toInt() }?.label
                                ?: numberFormat.format(tempSelectedValue)
                        rulerValueEdit.setText(tempSelectedDisplayValue)
                        rulerValueEdit.isCursorVisible = false
                    }
                }
                // Returning false leaves the editor action unconsumed, so the keyboard still runs
                // its default handling.
                false
            }

            updateRuler(
                ruler,
                this@AddMeasureActivity,
                biometric,
                rulerMinValue,
                rulerMaxValue,
                rulerStepsLength,
                tmpCurrentValue
            )

            ruler.listener = object : RulerView.OnValueChangeListener {
                override fun onValueChanged(value: Float) {
                    // Repeated callbacks for the same position are ignored; lastDialValue starts
                    // at the sheet's initial value, so the opening position never counts as a
                    // change.
                    if (value == lastDialValue)
                        return

                    // Values are scaled by 10 before the remainder. With step 0.5, every 2.5 (25
                    // in tenths) gives a strong pulse and every other 0.5 (5 in tenths) a light
                    // one.
                    if ((value * 10f) % ((rulerStepsLength * 5) * 10f) == 0f)
                        bottomSheetDialog.context.vibrate(0.8f)
                    else if ((value * 10f) % (rulerStepsLength * 10f) == 0f)
                        bottomSheetDialog.context.vibrate(0.2f)

                    lastDialValue = value

                    tempSelectedValue = viewModel.clampSelection(biometric, value)
                    tempSelectedDisplayValue =
                        measureValues?.firstOrNull { it.value == tempSelectedValue?.toInt() }?.label
                            ?: numberFormat.format(tempSelectedValue)
                    rulerValueEdit.setText(tempSelectedDisplayValue)
                }
            }
        }

        btnOk?.setOnClickListener {
            // If neither the ruler nor the text field produced a value, OK only dismisses and the
            // row keeps its old value.
            tempSelectedValue?.let {
                onValueSelected.invoke(
                    Pair(
                        it,
                        tempSelectedDisplayValue ?: it.toString()
                    )
                )
            }
            bottomSheetDialog.dismiss()
        }

        btnCancel?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        // The text and the ruler position are applied once more with the starting value after the
        // listeners are attached; a ruler callback for that same value is skipped by the
        // lastDialValue check.
        bindingDialog.rulerValueEdit.setText(tmpCurrentDisplayValue)
        updateRuler(
            bindingDialog.ruler,
            this@AddMeasureActivity,
            biometric,
            rulerMinValue,
            rulerMaxValue,
            rulerStepsLength,
            tmpCurrentValue
        )

        return bottomSheetDialog
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MyProgressR.menu.menu_activity_log_measure, menu)
        menu.tintAllItems(ThemeColors.toolbarTintColor(this))
        return true
    }

    /**
     * Opens at the selected hour and minute and follows the device's 24-hour setting.
     */
    private fun buildTimePickerDialog(date: Calendar, onTimeSelected: (Int, Int) -> Unit): TimePickerDialog {
        return TimePickerDialog(
            this,
            { _, hourOfDay, minute -> onTimeSelected.invoke(hourOfDay, minute) },
            date.get(Calendar.HOUR_OF_DAY),
            date.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(this)
        )
    }

    /**
     * Only a confirmed date reaches the view model, and the month comes from Calendar.MONTH, which
     * is zero-based. The current moment is passed as max.
     */
    private fun buildDatePickerDialog(date: Calendar, onDateSelected: (Int, Int, Int) -> Unit): DatePickerDialog {
        return DatePickerDialog(
            this, object : DateListener {
                override fun onDateConfirmed(calendar: Calendar) {
                    onDateSelected.invoke(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                }

                // Intermediate date changes are ignored.
                override fun onDateChanged(calendar: Calendar) {}

            }, date, max = Calendar.getInstance()
        )
    }

    private fun updateRuler(
        ruler: RulerView,
        activity: AddMeasureActivity,
        biometric: Biometric,
        rulerMinValue: Float,
        rulerMaxValue: Float,
        rulerStepsLength: Float,
        value: Float
    ) {
        // The ruler is always positioned at the clampSelection result, so the value shown matches
        // what a later selection would store.
        ruler.configure(
            activity.viewModel.clampSelection(biometric, value), rulerMinValue, rulerMaxValue, rulerStepsLength
        )
    }

    companion object {
        private const val EXTRA_BIOMETRIC_ID = "extra_biometric_id"
        private const val EXTRA_MEASUREMENT_ID = "extra_measurement_id"
        private const val EXTRA_MEASURE_ID = "extra_measure_id"
        private const val EXTRA_DATE = "extra_date"

        /**
         * Carries no measure id and no date, so selectMeasure receives a null measure id and the
         * current time.
         */
        fun createMeasurementIntent(context: Context, biometricid: String, measurement: Measurement): Intent {
            return Intent(context, AddMeasureActivity::class.java)
                .putExtra(EXTRA_BIOMETRIC_ID, biometricid)
                .putExtra(EXTRA_MEASUREMENT_ID, measurement.id)
        }

        /**
         * Carries all four extras, so the screen reopens on the existing measure id and its own
         * date.
         */
        fun createEditIntent(context: Context, measure: ChartDataPoint, measurementId: String, date: Date): Intent {
            return Intent(context, AddMeasureActivity::class.java)
                .putExtra(EXTRA_BIOMETRIC_ID, measure.biometric.id)
                .putExtra(EXTRA_MEASUREMENT_ID, measurementId)
                .putExtra(EXTRA_MEASURE_ID, measure.id)
                .putExtra(EXTRA_DATE, date.time)
        }
    }
}
