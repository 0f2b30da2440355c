/*
 * Downsamples and smooths heart-rate samples into chart points. The loop walks the list with a
 * fixed stride and fills non-positive readings with the last smoothed value. It averages a sliding
 * window of values and emits one point per full window, while summing and maxing the smoothed
 * values.
 */
package heartrate.chart

import com.solnotor.lorlalia.ui.chart.hr.line.HRLineChartView
import logging.logError
import kotlin.math.floor

internal object HeartRateSegmenter {

    data class EntriesBundle(
        val entryList: List<HRLineChartView.ChartEntry>,
        val avgHr: Int,
        val maxHr: Int
    )

    /**
     * Smooths [hrValueList] with a moving average and maps the samples to chart entries
     * spread over [segmentValue] on the x axis
     */
    fun segment(
        hrValueList: List<Int>,
        segmentValue: Float,
        maxPointToShow: Int,
        pointLowPassFilter: Int,
    ): EntriesBundle {
        val temp = mutableListOf<Int>()
        val entryList = mutableListOf<HRLineChartView.ChartEntry>()
        var maxHr = 0
        var avieHr = 0
        var nullHrCount = 0

        if (hrValueList.isNotEmpty()) {
            val hrValueListInternalSegmentDivider =
                if (hrValueList.size >= maxPointToShow) {
                    // Integer division gives the stride, so floor changes nothing: 250 samples
                    // with maxPointToShow 100 gives a stride of 2.
                    floor((hrValueList.size / maxPointToShow).toDouble()).toInt()
                } else 1

            var xSegment = 0F
            segmentValue.let {
                // The x step per visited sample, so the steps together span segmentValue: 60 / 250
                // * 2 = 0.48.
                xSegment = it / hrValueList.size * hrValueListInternalSegmentDivider
            }

            var x = 0F
            var avHr = 0
            var sampleHr = 0
            var i = 0
            while (i < hrValueList.size) {
                // A missing or non-positive reading reuses the previous smoothed value, which is 0
                // before the first window fills.
                val currentHr = hrValueList[i].takeIf { hr -> hr > 0 } ?: run {
                    sampleHr
                }

                temp.add(currentHr)
                // Averaging starts at pointLowPassFilter + 1 values. With a filter of 3, four
                // samples are averaged with truncation, then the oldest is dropped.
                if (temp.size > pointLowPassFilter) {
                    avHr = temp.sum() / temp.size
                    sampleHr = avHr
                    temp.removeFirst()
                    avieHr += avHr

                    maxHr = when {
                        maxHr <= avHr -> avHr
                        else -> maxHr
                    }
                    x += xSegment
                    entryList.add(HRLineChartView.ChartEntry(x, sampleHr))

                    i += hrValueListInternalSegmentDivider
                } else {
                    nullHrCount++
                    i += hrValueListInternalSegmentDivider
                    x += xSegment
                }
            }
            try {
                // With no emitted entries this divides by zero; the exception is logged and avgHr
                // stays 0.
                avieHr /= entryList.size
            } catch (exception: Exception) {
                logError(
                    caller = this,
                    message = exception.message ?: "Generic error occurred"
                )
            }
        }
        return EntriesBundle(
            entryList = entryList,
            avgHr = avieHr,
            maxHr = maxHr
        )
    }
}
