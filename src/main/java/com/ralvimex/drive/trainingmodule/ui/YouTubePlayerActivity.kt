/*
 * Plays a training video given by launch extras, tracks how far the viewer got, and reports that
 * progress back to the caller as a result intent. onCreate reads the extras and registers this
 * activity as the player listener. onReady loads the video at the saved offset, and
 * onCurrentSecond and onVideoDuration keep the position fields current. When playback ends,
 * onStateChange marks the video complete and may show the acknowledgment. The close button and
 * back both route through sendDetailsBackToHome, which uses getFinishIntent and result code 101
 * for video or 102 for pdf.
 */
package com.ralvimex.drive.trainingmodule.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.youtube.player.YouTubeBaseActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.databinding.ActivityYoutubePlayerBinding
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.utilities.SharedPreference

class YouTubePlayerActivity : YouTubeBaseActivity(), YouTubePlayerListener {

    /** The seconds from onCurrentSecond and onVideoDuration. */
    private var currentTimeSeconds : Float? = 0F
    /**
     * This holds the last reported length, which getFinishIntent uses as the divisor for the
     * percent and as the play time once the video is complete.
     */
    private var durationSeconds : Float? = 0F
    private lateinit var binding: ActivityYoutubePlayerBinding
    private var youTubePlayer : YouTubePlayer? = null
    /**
     * This is the key parsed from the link in onCreate; onReady and the ENDED handler load or cue
     * the video only when it is non-null.
     */
    private var videoKey : String? = null

    private var documentType: String? = null

    private var itemPosition: Int = 0
    /**
     * This is the start offset in seconds, passed to loadVideo so playback resumes where the
     * caller left it.
     */
    private var videoRunningTime = 0
    private var fromTrainingList = false
    private var isMandatory = false
    private var isViewed = false
    /**
     * This becomes true only in the ENDED state, and it switches getFinishIntent to the full
     * duration and 100 percent.
     */
    private var isVideoCompleted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityYoutubePlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SharedPreference(this)
        val videoLink = intent.getStringExtra("training_document_link")
        documentType = intent.getStringExtra("document_type")
        itemPosition = intent.getIntExtra("document_position", 0)
        videoRunningTime = intent.getIntExtra("video_current_playtime", 0)
        val documentTitle = intent.getStringExtra("document_title")
        fromTrainingList = intent.getBooleanExtra("from_training_list", false)
        isMandatory = intent.getBooleanExtra("is_mandatory_training", false)
        isViewed = intent.getBooleanExtra("is_training_viewed", false)
        isVideoCompleted = false
        // A null or blank title extra falls back to the fixed default text.
        binding.toolbar.tvToolbarTitle.text = if (documentTitle.isNullOrBlank()) "rYde driver assignment" else documentTitle
        binding.toolbar.tvToolbarTitle.typeface = ResourcesCompat.getFont(this, R.font.montserrat_bold)
        binding.cardSuccessful.findViewById<TextView>(com.ralvimex.drive.R.id.tv_successfully_completed).typeface = ResourcesCompat.getFont(this, R.font.montserrat_bold)
        binding.toolbar.tvCallSupport.gone()
        // The activity finishes only when the box is ticked; with any other document type, no
        // result is set before finishing.
        binding.tvSubmitAcknowledge.setOnClickListener {
            if (binding.checkboxAcknowledge.isChecked) {
                val intentAck = getFinishIntent()
                if (documentType == "video") {
                    //Video Success
                    setResult(101, intentAck)
                } else if (documentType == "pdf") {
                    setResult(102, intentAck)
                }
                finish()
            } else {
                showToast("Please check the checkbox first")
            }
        }
        binding.toolbar.closeBtn.visible()
        binding.toolbar.closeBtn.setOnClickListener {
            Log.d("TAGYouTube", "backButton: it came here")
            sendDetailsBackToHome()
        }
        val options = IFramePlayerOptions.Builder()
            .controls(0)
            .rel(0)
            .ivLoadPolicy(1)
            .ccLoadPolicy(0)
            .build()
        // The second argument is passed as true; every progress field below is filled by this
        // activity's listener callbacks.
        binding.youtubePlayerView.initialize(
            this, true, options
        )
        when (documentType) {
            "video" -> {
                binding.youtubePlayerView.visible()
                // The key is the part after the first "="; for a link ending in v=abc, it is
                // "abc". A link with no "=" leaves videoKey null, so nothing loads.
                val videoId = videoLink?.split("=")
                if (videoId!!.size > 1) {
                    videoKey = videoId[1]
                    // The player field is null until onReady assigns it, so at this point onReady
                    // is what actually loads the video from videoKey.
                    youTubePlayer?.loadVideo(videoId[1], videoRunningTime.toFloat())
                }
            }

            "pdf" -> {
                Log.v("Marlow", "Url is $videoLink")
            }
        }
        // A document already marked viewed never shows the acknowledgment.
        if (isViewed) binding.acknowledgeLayout.gone()
    }

    override fun onBackPressed() {
        sendDetailsBackToHome()
    }

    /**
     * The three checks are independent, so more than one can set the result. A mandatory,
     * unfinished video not opened from the training list sets nothing and does not finish, so
     * close and back do nothing.
     */
    private fun sendDetailsBackToHome(){
        val intentBackPressed = getFinishIntent()

        if (fromTrainingList) {
            if (documentType == "video") {

                //Video Success
                setResult(101, intentBackPressed)

            } else if (documentType == "pdf") {
                setResult(102, intentBackPressed)
            }
            finish()
        }
        if (isVideoCompleted) {
            if (documentType == "video") {

                //Video Success
                setResult(101, intentBackPressed)

            } else if (documentType == "pdf") {
                setResult(102, intentBackPressed)
            }
            finish()
        } else {
            if (!isMandatory) {
                if (documentType == "video") {

                    //Video Success
                    setResult(101, intentBackPressed)

                } else if (documentType == "pdf") {
                    setResult(102, intentBackPressed)
                }
                finish()
            }
        }
    }

    /**
     * Example: at 30 s of a 120 s video, not completed, the intent carries play time 30 and
     * percent 30 / 120 * 100 = 25; once completed, it carries the duration and 100.
     */
    private fun getFinishIntent(): Intent {
        val intentAck = Intent()

        val videoCurrentPlayTime: Int? = if (isVideoCompleted) {
            durationSeconds?.toInt()
        } else {
            currentTimeSeconds?.toInt()
        }
        intentAck.putExtra("video_current_playtime", videoCurrentPlayTime)
        var videoCurrentPlayTimePercent: Int? = null
        if (isVideoCompleted) {
            videoCurrentPlayTimePercent = 100
        } else {
            val playTimePercent = (
                        if (durationSeconds != null) {
                            currentTimeSeconds?.div(durationSeconds!!)?.times(100)?.toInt()
                        } else {
                            null
                        }
                            )
            if (playTimePercent != null) {
                videoCurrentPlayTimePercent = playTimePercent
            }
        }
        intentAck.putExtra(
            "video_current_playtime_percent",
            videoCurrentPlayTimePercent
        )
        intentAck.putExtra("is_video_completed", isVideoCompleted)
        intentAck.putExtra("document_position", itemPosition)
        return intentAck
    }
    override fun onApiChange(youTubePlayer: YouTubePlayer) {
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        currentTimeSeconds = second
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
    }

    override fun onPlaybackQualityChange(
        youTubePlayer: YouTubePlayer,
        playbackQuality: PlayerConstants.PlaybackQuality
    ) {
    }

    override fun onPlaybackRateChange(
        youTubePlayer: YouTubePlayer,
        playbackRate: PlayerConstants.PlaybackRate
    ) {
    }

    /**
     * The video loads at the saved offset, playback starts, and the player is kept for later use.
     */
    override fun onReady(youTubePlayer: YouTubePlayer) {
        videoKey?.let { youTubePlayer.loadVideo(it, videoRunningTime.toFloat()) }
        youTubePlayer.play()
        this.youTubePlayer = youTubePlayer
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        when (state) {
            PlayerConstants.PlayerState.PLAYING -> {
                // Replaying after the end hides the success card again.
                if (binding.cardSuccessful.visibility == View.VISIBLE){
                    binding.cardSuccessful.gone()
                }
            }
            PlayerConstants.PlayerState.ENDED -> {
                // Cueing at 0 resets the video without starting it, so the viewer can replay it
                // from the beginning.
                videoKey?.let { youTubePlayer.cueVideo(it,0F) }
                isVideoCompleted = true
                binding.cardSuccessful.visible()
                // For videos opened from the training list, hiding close means the viewer leaves
                // by acknowledging or by pressing back; the acknowledgment appears only if the
                // video was not already viewed.
                if (intent.getBooleanExtra("from_training_list", false)) {
                    if (fromTrainingList && (isViewed != true)) binding.acknowledgeLayout.visible()
                    binding.toolbar.closeBtn.gone()
                }
            }
            else -> {}
        }
    }

    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        durationSeconds = duration
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
    }
}
