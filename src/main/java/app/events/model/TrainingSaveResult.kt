/*
 * Pairs a training save response with its mwcTrainingId string.
 */
package app.events.model

import com.solnotor.lorlalia.sdk.android.training.model.TrainingSaveResponse

class TrainingSaveResult(
    val saveResponse: TrainingSaveResponse,
    val mwcTrainingId: String,
)
