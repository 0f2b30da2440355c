/*
 * Wraps a MutableLiveData as a function that posts non-null VideoMeasures and ignores null.
 * Because it uses postValue, it may be called from any thread.
 */
package app.meeting

import androidx.lifecycle.MutableLiveData
import app.meeting.MeetingManager.VideoMeasures

class LiveDataPoster(private val liveData: MutableLiveData<VideoMeasures>):(VideoMeasures?) -> Unit{
    fun postIfNotNull(videoMeasures: VideoMeasures?) {
        videoMeasures?.let {
            liveData.postValue(it)
        }
    }

    override fun invoke(p1: VideoMeasures?) {
        postIfNotNull(p1)
    }
}
