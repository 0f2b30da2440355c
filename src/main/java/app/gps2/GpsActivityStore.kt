/*
 * Turns a finished GPS activity, its track points and optional heart-rate points into a
 * save-outdoor-activity request, then sends it through the training user client. storeGpsActivity
 * first rejects activities that have no moves or no points. It then maps each track point, thins
 * the heart-rate values to the sampling interval and builds six physical properties. The service's
 * reply, or any thrown exception, comes back wrapped in an ApiResponse. Two private helpers derive
 * the localized title and the type identifier from the configured activity type.
 */
package app.gps2

import android.content.Context
import android.util.Log
import app.api.ClientFactory
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.GenericPhysicalProperty
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.sdk.android.common.model.TrackPoint
import com.solnotor.lorlalia.sdk.android.training.model.HeartRateSamples
import com.solnotor.lorlalia.sdk.android.training.service.user.input.SaveOutdoorActivityInput
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import gps.GpsActivity
import gps.GpsActivityHeartRatePoint
import gps.GpsTrackPoint
import java.util.concurrent.TimeUnit
import logging.log
import resource.ApiError
import resource.ApiResponse
import units.DistanceUnits

class GpsActivityStore(context: Context, appConfig: ClientFactory.AppConfig):
    ClientFactory(context, appConfig) {

    /**
     * Picks a localized string resource for each activity type; the when has no else branch, so a
     * new type needs a branch here and in activityTypeId.
     */
    private fun activityTitle(activityType:GpsActivityType) : String

    {
        return when(activityType){
            GpsActivityType.BICYCLE -> context.getString(R.string.gps_activities_cycling)
            GpsActivityType.RUNNING -> context.getString(R.string.gps_activities_running)
            GpsActivityType.WALKING -> context.getString(R.string.gps_activities_walking)
        }
    }

    /**
     * Maps each activity type to a fixed identifier string that is sent as the request's
     * activityTypeId.
     */
    private fun activityTypeId(type: GpsActivityType): String {
        return  when(type){
            GpsActivityType.BICYCLE -> "863628B0-5454-4E57-95EF-BA635556D4A2"
            GpsActivityType.RUNNING -> "8C9FA469-3471-453E-AD1D-9FF0F4436610"
            GpsActivityType.WALKING -> "348CB7E3-F284-4FA7-8D8B-F9BA69A4D5E2"
        }
    }

    /**
     * Returns ApiError("errorNotMoves") for empty input, ApiError with the joined messages when
     * the service reports errors, ApiResponse.error for a caught exception, and otherwise a
     * success wrapping the service data.
     */
    fun storeGpsActivity(gpsActivity: GpsActivity, gpsPoints:List<GpsTrackPoint>,
                         hrPoints: List<GpsActivityHeartRatePoint>?): ApiResponse<String?> {


        // An activity with moves 0, or with an empty point list, stops here before any mapping or
        // network call.
        if (gpsActivity.moves.toInt() <= 0 || gpsPoints.isEmpty()) {
            return ApiError("errorNotMoves");
        }
        var res:ApiResponse<String?>
        try {
            val tpoSize = gpsPoints.size
            val hrSize = hrPoints?.size
            log("storeGpsActivity $gpsActivity, gpsPoints size $tpoSize, hrPoints size $hrSize");
            val gpsPointsTable = mutableListOf<TrackPoint>()
            var pointDump = ""
            for(tp in gpsPoints){
                pointDump += tp.toString() + "\n"
                // Timestamps are milliseconds truncated to whole seconds, so 90,500 ms becomes
                // time 90.
                gpsPointsTable.add(TrackPoint().altitude(tp.altitude.toDouble()).time(
                    TimeUnit.MILLISECONDS.toSeconds(tp.timestamp).toInt()).
                latitude(tp.latitude).longitude(tp.longitude).speed(tp.speed))
            }

            log("point mapped:\n" + pointDump)
            var hrData:HeartRateSamples?
            hrData = null

            var hrDump=""
            // When hrPoints is null, hrData stays null and the request carries no samples; an
            // empty list still sends an empty sample collection.
            hrPoints?.also {
                hrData = HeartRateSamples()
                hrData!!.setSamples(ArrayList())
                hrData!!.setSamplingRate(1)
                val values: MutableCollection<Int> = hrData!!.getSamples()
                var lastSent = 0L
                // keep at most one heart rate value per sampling interval
                for (hrp in hrPoints) {
                    var hr: Int? = null
                    // A lastSent of 0 marks that no value has been kept yet, so a point with
                    // timestamp 0 leaves it at 0 and the next point is also treated as the first.
                    if (lastSent == 0L) {
                        lastSent = hrp.timestamp
                        hr = hrp.heartRate
                        hrDump += "timestamp: " + lastSent + " heartRate: " + hrp+".heartRate\n"
                    } else if (hrp.timestamp >= (lastSent + hrData!!.samplingRate)) {
                        lastSent += hrData!!.samplingRate
                        hrDump += "timestamp: " + lastSent + " heartRate: " + hrp + ".heartRate\n"
                        hr = hrp.heartRate
                    }
                    hr?.also {
                        values.add(it)
                    }
                }
            }
            log("hr mapped:\n" + hrDump)

            // Pace is derived from the converted km/h value, so the speed and pace properties come
            // from the same number.
            val avgSpeed = DistanceUnits.toKilometersPerHour(gpsActivity.avgSpeed)
            log("avgSpeed: $avgSpeed")
            val avgPace = DistanceUnits.toPace(avgSpeed)
            log("avgPace: $avgPace")
            val propertyList = mutableListOf<GenericPhysicalProperty>()
            // Duration goes from milliseconds to whole seconds before becoming a Double, so
            // 125,400 ms is sent as 125.0 Sec.
            propertyList.add(GenericPhysicalProperty().propertyType(PhysicalPropertyTypes.Duration).
            value(TimeUnit.MILLISECONDS.toSeconds(gpsActivity.duration).toDouble()).unit(MeasurementUnitTypes.Sec))
            propertyList.add(GenericPhysicalProperty().propertyType(PhysicalPropertyTypes.HDistance).
            value(gpsActivity.distance.toDouble()).unit(MeasurementUnitTypes.Meter))
            propertyList.add(GenericPhysicalProperty().propertyType(PhysicalPropertyTypes.Calories).
            value(gpsActivity.calories.toDouble()).unit(MeasurementUnitTypes.Kcal))
            propertyList.add(GenericPhysicalProperty().propertyType(PhysicalPropertyTypes.Move).
            value(gpsActivity.moves.toDouble()).unit(MeasurementUnitTypes.Move))
            propertyList.add(GenericPhysicalProperty().propertyType(PhysicalPropertyTypes.Pace).
            value(avgPace).unit(MeasurementUnitTypes.MinKm))
            propertyList.add(GenericPhysicalProperty().propertyType(PhysicalPropertyTypes.AvgSpeed).
            value(avgSpeed).unit(MeasurementUnitTypes.Km_h))
            // Title and type identifier both come from config.activityType; the attributes tie the
            // saved record to this activity's id.
            val actItem = SaveOutdoorActivityInput().title(activityTitle(gpsActivity.config.activityType))
                .date(gpsActivity.createDate).properties(propertyList).
                attributes(mapOf<String,String>(Pair("mwc_thirdpartieskey","tga"),
                    Pair("mwc_thirdpartiesid", gpsActivity.id))) .
                gpsPoints(gpsPointsTable)
                .heartRateSamples(hrData).
                activityTypeId(activityTypeId(gpsActivity.config.activityType))

            val ret = getTrainingUserClient().saveOutdoorActivity(actItem)
            // Errors reported by the service are logged and returned as an error. Otherwise the
            // result below is a success wrapping ret.data, which may be null or empty.
            if(!ret.errors.isNullOrEmpty()){
                for(err in ret.errors){
                    log("error saving the outdoor activity, $err");
                }
                return ApiError(ret.errors.joinToString())
            }else{
                if(ret.data.isNullOrEmpty()){
                    log("server was unable to save the outdoor activity")
                }else{
                    log("success saving the outdoor activity, ${ret.data}");
                }

            }
            res = ApiResponse.success(ret.data)
        }catch (t:Exception){
            // Only Exception subclasses are caught here, from mapping or from the service call;
            // they are logged under this tag and returned as an error response.
            Log.e("CatchApiResponse", t.message.toString(), t);
            res = ApiResponse.error(t);
        }
        return res
    }

    companion object

}
