/*
 * Shows a player screen with a debug overlay that reports the bitrate, codecs and resolution of
 * media as it loads. onCreateView hands the layout's player view to the base fragment, and
 * onViewCreated starts playback from the fragment arguments. The MediaSourceEventListener returned
 * by mediaSourceEventListener logs load events and writes format details into the panel when the
 * format changes or a load starts. The binding exists only between onCreateView and onDestroyView,
 * and any panel access outside that window is logged and skipped.
 */
package com.solnotor.android.player.video

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import java.io.IOException
import sc.PlayerDebugBinding
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData

open class VideoDebugFragment : AbstractPlayerBaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists; the !! in getDebugBinding relies on that window.
     */
    private var binding2: PlayerDebugBinding? = null

    // Throws NullPointerException when the view is not created yet
    private fun getDebugBinding(): PlayerDebugBinding {
        return binding2!!
    }

    /**
     * Writes the current track format into the three debug text views only when the panel is
     * visible and the format has a known bitrate; otherwise the panel keeps its previous text.
     */
    private fun updateDebugInfo(mediaLoadData: MediaLoadData) {
        if (isDebugPanelVisible()) {
            var trackFormat = mediaLoadData.trackFormat
            if (trackFormat != null) {
                // -1 is ExoPlayer's no-value marker, so a format without a bitrate is dropped and
                // no field is updated, not even codecs or resolution.
                if (trackFormat.bitrate == -1) {
                    trackFormat = null
                }
                if (trackFormat != null) {
                    // Bitrate is in bits per second, so dividing by 8 gives bytes: 2,000,000
                    // bits/s becomes 250,000 bytes, formatted as a file size with "/s" appended.
                    val bitrate = "Bitrate:\t" + Formatter.formatFileSize(this@VideoDebugFragment.context, trackFormat.bitrate.toLong() / 8) + "/s"
                    val codecs = "Codecs:\t" + trackFormat.codecs
                    val resolution = "Resolution:\t(" + trackFormat.width + ", " + trackFormat.height + ")"
                    val debugBinding = this@VideoDebugFragment.getDebugBinding()
                    debugBinding.bitrateText.setText(bitrate)
                    debugBinding.codecsText.setText(codecs)
                    debugBinding.resolutionText.setText(resolution)
                }
            }
        }
    }

    /**
     * Only the downstream-format and load-started callbacks refresh the panel; the rest only log,
     * and load errors are logged as warnings with their exception.
     */
    private var eventListener2: MediaSourceEventListener? = object : MediaSourceEventListener {
        override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData) {
            Log.d(TAG2, "onDownstreamFormatChanged")
            val trackFormat = mediaLoadData.trackFormat
            if (trackFormat != null) {
                Log.d(TAG2, "onDownstreamFormatChanged bitRate " + trackFormat.bitrate)
            }
            updateDebugInfo(mediaLoadData)
        }

        override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            Log.d(TAG2, "onLoadCanceled")
        }

        override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
            Log.w(TAG2, "onLoadError", error)
        }

        override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            Log.d(TAG2, "onLoadStarted")
            val trackFormat = mediaLoadData.trackFormat
            if (trackFormat != null) {
                Log.d(TAG2, "onLoadStarted bitRate " + trackFormat.bitrate)
            }
            updateDebugInfo(mediaLoadData)
        }

        override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            Log.d(TAG2, "onLoadCompleted")
            val trackFormat = mediaLoadData.trackFormat
            if (trackFormat != null) {
                Log.d(TAG2, "onLoadCompleted bitRate " + trackFormat.bitrate)
            }
        }

        override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaLoadData) {
            Log.d(TAG2, "onUpstreamDiscarded")
        }
    }

    override val mediaSourceEventListener: MediaSourceEventListener
        get() = this.eventListener2!!

    /**
     * Visibility 0 is View.VISIBLE; if the binding is null because the view is not yet created or
     * already destroyed, the NullPointerException is caught and the panel counts as hidden, which
     * makes updateDebugInfo do nothing.
     */
    open fun isDebugPanelVisible(): Boolean {
        var visible = false
        try {
            if (getDebugBinding().playerDebugPanel.getVisibility() == 0) {
                visible = true
            }
            return visible
        } catch (e: NullPointerException) {
            Log.w(TAG2, "Cannot access view before onCreateView()", e)
            return false
        }
    }

    /**
     * Switches between View.VISIBLE (0) and View.GONE (8), so a hidden panel takes no layout
     * space; before onCreateView or after onDestroyView the call is only logged.
     */
    open fun setDebugPanelVisible(value: Boolean) {
        try {
            getDebugBinding().playerDebugPanel.setVisibility(if (value) 0 else 8)
        } catch (e: NullPointerException) {
            Log.w(TAG2, "Cannot access view before onCreateView()", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val debugBinding = PlayerDebugBinding.inflate(inflater, container, false)
        this.binding2 = debugBinding
        val root = debugBinding.getRoot()
        // The player view goes into the inherited binding field before the root is returned, so it
        // is already set when onViewCreated starts playback.
        binding = this.binding2?.playerView
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding cleared, listener events that arrive after the view is gone take the
        // caught-null path instead of touching a destroyed view.
        this.binding2 = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val arguments = getArguments()
        if (arguments != null) {
            // No playback starts without arguments; a missing videoUrl takes the given default, a
            // missing cookiesValue passes null, and the URI map keeps the interface's empty
            // default.
            startPlayback(arguments.getString("videoUrl", ""), arguments.getString("cookiesValue"))
        }
    }

    companion object {
        private val TAG2: String? = VideoDebugFragment::class.simpleName
    }
}
