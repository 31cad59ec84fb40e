/*
 * Plays back a recorded audio clip for a server-driven component, with a seek bar on top and a
 * centered play/pause icon and right-aligned timer below. Every tap first asks for storage
 * permissions, then goes to the current PreviewState object, which decides whether to download the
 * file, start a new MediaPlayer, pause it or resume it. Each transition swaps
 * "playingAudio"/"recordedAudio" in the component's stateSet, calls applyStyles, then redraws
 * through applyStyle, which hands the per-state part to the state object. A posted 200 ms runnable
 * keeps the seek bar and timer in step while audio plays. Pause and stop suspend playback and flag
 * the view to reset to idle on the next resume; destroy releases the player.
 */
package com.ralratra.sdui.internal.comps.view

import android.Manifest
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaPlayer
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.ImageView
import carbon.widget.LinearLayout
import carbon.widget.RelativeLayout
import carbon.widget.TextView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.AudioRecorderComponent
import com.ralratra.sdui.internal.comps.style.AudioRecordingStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.ext.applyFrameStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.applySize
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.formatDuration
import com.ralratra.sdui.internal.ext.increaseHitArea
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.clickWithTrigger
import com.permissionx.guolindev.PermissionX

/**
 * Acts as its own LifecycleOwner through lifecycleRegistry, so lifecycleScope and the on*
 * callbacks below follow that registry.
 */
class PcAudioRecordingPreviewView(private val mContext: Context, private val pcAudioRecordingPreview: AudioRecorderComponent) : LinearLayout(mContext), StyledLifecycleView<AudioRecordingStyle> {
    /**
     * Set by suspendPlayback and cleared by onResume after the idle redraw; the download callback
     * also reads it to drop a result that arrives while suspended.
     */
    private var needsReload = false
    private lateinit var upperLayout: LinearLayout
    private lateinit var seekBar: SeekBar
    private lateinit var lowerLayout: LinearLayout
    private lateinit var controlsLayout: RelativeLayout
    private lateinit var imageView: ImageView
    /**
     * Stays null until DownloadingState first styles the view, so other code reaches it only with
     * ?.
     */
    private var downloadingProgressBar: ProgressBar? = null
    private lateinit var timerTextView: TextView
    /**
     * Null until a download finishes; the download callback stores an empty string when the
     * download fails.
     */
    private var audioFilePath: String? = null
    /**
     * Replaced by every preparePlayer call and released in onDestroy.
     */
    private var player: MediaPlayer? = null
    /**
     * Holds the last posted progress runnable so suspendPlayback can cancel it.
     */
    private var progressUpdates: Runnable? = null
    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    /**
     * The five state objects are created once and all share this view as owner; a transition just
     * assigns one of them to state.
     */
    private val idleState = IdleState(this)
    private val downloadingState = DownloadingState(this)
    private val playingState = PlayingState(this)
    private val pausedState = PausedState(this)
    private val readyState = ReadyState(this)

    /**
     * Runs before the state initializer below, so nothing reached from buildViews may read state.
     */
    init {
        clipChildren = false
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        buildViews()
    }

    private var state: PreviewState = idleState

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    /**
     * Release errors are printed and swallowed so teardown continues.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        try {
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        suspendPlayback()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (needsReload) {
            showIdleView(pcAudioRecordingPreview.style)
            needsReload = false
        }
    }

    /**
     * After onPause has run, state is no longer PlayingState, so this repeat only cancels the
     * callback again and sets the flag.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        suspendPlayback()
    }

    /**
     * Container styling comes first; the state then styles the inner layouts, icon and timer.
     */
    override fun applyStyle(pactComponentStyle: AudioRecordingStyle) {
        applyFrameStyle(this, pactComponentStyle.componentLayout)
        applyFrameStyle(this, pactComponentStyle.componentFrameDecor)
        applyFrameStyle(this, pactComponentStyle.componentFrameSpacing)

        imageView.increaseHitArea(16f)
        // Taps reach the state only through requestPermissions, so handleTap runs only after both
        // storage permissions are granted.
        imageView.clickWithTrigger {
            requestPermissions()
        }

        state.applyStyle(pactComponentStyle)
    }

    /**
     * Order matters: in this vertical layout the seek bar row must be added before the controls
     * row.
     */
    private fun buildViews() {
        createUpperLayout()
        createLowerLayout()
    }

    private fun createUpperLayout() {
        upperLayout = LinearLayout(context).apply {
            orientation = VERTICAL
        }

        // Create the SeekBar
        seekBar = SeekBar(context).apply {
            // Pad each side by half the thumb width
            val thumb = thumb.intrinsicWidth
            // Keeps the thumb inside the view bounds when progress is at 0 or 100.
            setPadding(thumb / 2, 0, thumb / 2, 0)

            // Set up seek bar properties
            max = 100 // 0-100 scale

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The progress loop also sets progress, with fromUser false, so only drags by
                    // the user seek; changes before any player exists are ignored.
                    if (player == null) return
                    if (fromUser) {
                        seekToProgress(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        }
        upperLayout.addView(seekBar)

        addView(upperLayout)
    }

    private fun createLowerLayout() {
        lowerLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
        }

        // Create a RelativeLayout to contain the controls
        controlsLayout = RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Add the play image button centered in its parent
        imageView = ImageView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                20.dpToPx(),
                20.dpToPx()
            ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        }
        controlsLayout.addView(imageView)

        // Add the timer TextView aligned to the right
        timerTextView = TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            // INVISIBLE still keeps the timer's space in the layout until a state shows it.
            visibility = INVISIBLE
        }
        controlsLayout.addView(timerTextView)

        // Add the controlsLayout to the lowerLayout
        lowerLayout.addView(controlsLayout)

        // Add lowerLayout to the main LinearLayout
        addView(lowerLayout)
    }

    /**
     * The spinner is placed in the same centered spot as the icon; DownloadingState hides the icon
     * so the spinner shows in its place.
     */
    private fun createDownloadingProgress() {
        downloadingProgressBar = ProgressBar(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                20.dpToPx(),
                20.dpToPx()
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        controlsLayout.addView(downloadingProgressBar)
    }

    private fun requestPermissions() {
        // Any other context makes this cast throw ClassCastException on tap.
        val activity = mContext as AppCompatActivity  // The hosting context must be an AppCompatActivity
        PermissionX.init(activity)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                onPermissionResult(allGranted, grantedList, deniedList)
            }
    }

    /**
     * Only allGranted decides the outcome; a partial grant counts as a refusal and shows the
     * toast.
     */
    private fun onPermissionResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            // Handle the granted permissions
            state.handleTap()
        } else {
            // Handle permissions not granted
            AppUtils.helpers.showToastResId(R.string.toast_general_needPermission)
        }
    }

    private fun suspendPlayback(){
        // This drops the pending progress tick, which ends the 200 ms progress loop.
        removeCallbacks(progressUpdates)
        // needsReload makes onResume redraw the idle view and stops a pending download callback
        // from starting playback.
        needsReload = true
        // PlayingState.handleTap pauses the player, moves to PausedState and restyles, so playback
        // can resume from the same position.
        if (state is PlayingState) {
            (state as PlayingState).handleTap()
        }
    }

    /**
     * Does nothing when no player has been created yet.
     */
    private fun pausePlayer() {
        player?.let {
            try {
                it.pause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The progress loop stops once the player is no longer playing, so it must be restarted on
     * every resume.
     */
    private fun startPlayer() {
        player?.let {
            try {
                it.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        startProgressUpdates()
    }

    /**
     * MediaPlayer.prepare is synchronous, so this blocks the UI thread until the file is ready.
     * Any exception, including a null audioFilePath, is printed and swallowed, and switchToPlaying
     * continues anyway.
     */
    private fun preparePlayer() {
        try {
            player?.release()
            player = MediaPlayer()
            player!!.apply {
                // Reset the player to bring it back to an uninitialized state
                reset()

                // Set the data source using the path of the audio file
                setDataSource(audioFilePath!!)

                // Prepare the player to start playback
                prepare()

                // Playback resumes from the seek bar's position, so after onResume resets to idle,
                // a new tap continues where it stopped; ReadyState sets progress to 0 so a replay
                // starts from the beginning.
                seekToProgress(seekBar.progress)

                // Completion is reported through the listener set next, which moves the view to
                // ReadyState.
                start()

                // Set up a listener to handle completion
                setOnCompletionListener { mediaPlayer -> onPlaybackCompleted(mediaPlayer) }
            }
            // Start progress updates
            startProgressUpdates()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The first tick is posted right away; every later tick is rescheduled from inside run.
     */
    private fun startProgressUpdates() {
        post(object : Runnable {
            override fun run() {
                val isPlaying = state is PlayingState
                if (isPlaying) {
                    updateTimerText()
                    // Example: currentPosition 4500 ms of duration 18000 ms gives 4500 / 18000 *
                    // 100 = 25.
                    val progress = (player!!.currentPosition.toFloat() / player!!.duration * 100).toInt()
                    seekBar.progress = progress
                }
                // Stops rescheduling once the player pauses or completes, which ends the loop.
                if (player!!.isPlaying) {
                    // Schedule the next update
                    postDelayed(this, 200) // Update every 200 milliseconds
                }
            }
        }.also { progressUpdates = it })
    }

    private fun updateTimerText() {
        // Shows elapsed and total time, for example "0:04 / 0:18", in whatever format
        // formatDuration produces.
        timerTextView.text = "${player!!.currentPosition.toLong().formatDuration()} / ${player!!.duration.toLong().formatDuration()}"
    }

    /**
     * Example: progress 25 with duration 18000 ms gives 0.25 * 18000 = 4500, so the seek goes to
     * 4500 ms.
     */
    private fun seekToProgress(progress: Int) {
        val percentage = progress / 100f // Convert progress to percentage
        val seekTime = (percentage * player!!.duration).toInt()    // Calculate the corresponding time
        player!!.seekTo(seekTime)                       // Seek to the position
        updateTimerText()                                           // Update the timer display
    }

    /**
     * ReadyState's styling replaces the timer with the total duration and zeroes the seek bar, so
     * the next tap replays from the start.
     */
    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer) {
        state = readyState
        pcAudioRecordingPreview.stateSet.remove("playingAudio")
        pcAudioRecordingPreview.stateSet.add("recordedAudio")
        pcAudioRecordingPreview.applyStyles()
        applyStyle(pcAudioRecordingPreview.style)
    }

    /**
     * Used after a resume and after an empty URL or a failed download; the player is left as it
     * is.
     */
    fun showIdleView(style: AudioRecordingStyle) {
        downloadingProgressBar?.visibility = GONE
        imageView.visibility = VISIBLE
        state = idleState
        applyStyle(style)
    }

    /**
     * Each subclass defines how a tap is handled and how the inner views are styled;
     * switchToPlaying is shared by Idle, Downloading and Ready.
     */
    abstract class PreviewState(val owner: PcAudioRecordingPreviewView) {
        abstract fun handleTap()
        abstract fun applyStyle(style: AudioRecordingStyle)
        fun switchToPlaying(pcAudioRecordingPreview: AudioRecorderComponent) {
            owner.preparePlayer()
            // State must change before applyStyle so the owner hands styling to PlayingState and
            // shows the pause icon.
            owner.state = owner.playingState
            pcAudioRecordingPreview.stateSet.remove("recordedAudio")
            pcAudioRecordingPreview.stateSet.add("playingAudio")
            pcAudioRecordingPreview.applyStyles()
            owner.applyStyle(pcAudioRecordingPreview.style)
        }
    }

    /**
     * Open so DownloadingState, PausedState and ReadyState reuse its play-icon styling.
     */
    open class IdleState(owner: PcAudioRecordingPreviewView) : PreviewState(owner) {
        override fun applyStyle(style: AudioRecordingStyle) {
            owner.run {
                applyFrameStyle(upperLayout, style.audioAnimationFrameSpacing)
                applyFrameStyle(upperLayout, style.audioAnimationFrameDecor)
                applySize(seekBar, LayoutStyle("-1", style.audioAnimationHeight))

                seekBar.progressTintList = ColorStateList.valueOf(AppUtils.helpers.parseColorOrDefault(style.iconColor))
                seekBar.thumb.setColorFilter(
                    PorterDuffColorFilter(
                        AppUtils.helpers.parseColorOrDefault(style.iconColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )

                // Seeking is allowed only once a file path has been stored.
                seekBar.isEnabled = owner.audioFilePath != null

                applyFrameStyle(lowerLayout, style.controlsFrameSpacing)
                applyFrameStyle(lowerLayout, style.controlsFrameDecor)

                // Load the icon into the ImageView using Glide
                owner.withGlide()?.load(style.iconUrl)?.placeholder(R.drawable.icon_play)?.into(imageView)
                imageView.setTint(AppUtils.helpers.parseColorOrDefault(style.iconColor))

                timerTextView.applyTextStyle(style.timerTextStyle)
                timerTextView.applyPadding(style.timerFrameSpacing)
                timerTextView.visibility = VISIBLE
            }
        }

        override fun handleTap() {
            // With no file yet, the tap only switches state; the download itself starts in
            // DownloadingState.applyStyle.
            if (owner.audioFilePath.isNullOrEmpty()) {
                owner.state = owner.downloadingState
                AppUtils.helpers.showToastResId(R.string.toast_audioPreview_downloading)
                owner.applyStyle(owner.pcAudioRecordingPreview.style)
                return
            }

            switchToPlaying(owner.pcAudioRecordingPreview)
        }
    }

    /**
     * Styling in this state has side effects: it adds a spinner and may start a download or
     * playback. Taps are ignored until the download ends.
     */
    class DownloadingState(owner: PcAudioRecordingPreviewView) : IdleState(owner) {

        override fun applyStyle(style: AudioRecordingStyle) {
            super.applyStyle(style)

            owner.run {
                imageView.visibility = GONE
                // Every applyStyle call in this state adds a new spinner to controlsLayout and
                // points downloadingProgressBar at it.
                createDownloadingProgress()
                downloadingProgressBar!!.run {
                    visibility = VISIBLE
                    indeterminateTintList = ColorStateList.valueOf(AppUtils.helpers.parseColorOrDefault(style.iconColor))
                }

                // Without a signed URL there is nothing to fetch, so the view returns to idle.
                if (pcAudioRecordingPreview.getSignedUrl().isEmpty()) {
                    AppUtils.helpers.showToastResId(R.string.toast_audioPreview_noAudio)
                    showIdleView(style)
                    return
                }

                // A file from an earlier download is played right away without fetching it again.
                if (!audioFilePath.isNullOrEmpty()) {
                    switchToPlaying(owner.pcAudioRecordingPreview)
                    return
                }

                // The callback gets the saved path, or an empty string when the download fails.
                AppUtils.helpers.downloadFile(lifecycleScope, pcAudioRecordingPreview.getSignedUrl(), AppUtils.helpers.buildAudioFilePath(context)) {
                    audioFilePath = it

                    // The path is stored before this check, so after onResume resets to idle, the
                    // next tap plays the file without downloading it again.
                    if (needsReload) return@downloadFile

                    if (it.isEmpty()) {
                        AppUtils.helpers.showToastResId(R.string.toast_audioPreview_downloadFailed)
                        showIdleView(style)
                        return@downloadFile
                    }

                    switchToPlaying(owner.pcAudioRecordingPreview)
                }
            }
        }

        override fun handleTap() {
        }
    }

    /**
     * Enables seeking and shows the pause icon; a tap pauses the player and moves to PausedState.
     */
    class PlayingState(owner: PcAudioRecordingPreviewView) : PreviewState(owner) {
        override fun applyStyle(style: AudioRecordingStyle) {
            owner.run {
                applyFrameStyle(upperLayout, style.audioAnimationFrameSpacing)
                applyFrameStyle(upperLayout, style.audioAnimationFrameDecor)
                seekBar.isEnabled = true

                applyFrameStyle(lowerLayout, style.controlsFrameSpacing)
                applyFrameStyle(lowerLayout, style.controlsFrameDecor)

                owner.withGlide()?.load(style.iconUrl)?.placeholder(R.drawable.icon_pause)?.into(imageView)
                imageView.setTint(AppUtils.helpers.parseColorOrDefault(style.iconColor))

                // Hides any spinner left from DownloadingState.
                downloadingProgressBar?.visibility = GONE
                imageView.visibility = VISIBLE

                timerTextView.visibility = VISIBLE
                timerTextView.applyTextStyle(style.timerTextStyle)
                timerTextView.applyPadding(style.timerFrameSpacing)
            }
        }

        override fun handleTap() {
            owner.run {
                pausePlayer()
                state = pausedState
                pcAudioRecordingPreview.stateSet.remove("playingAudio")
                pcAudioRecordingPreview.stateSet.add("recordedAudio")
                pcAudioRecordingPreview.applyStyles()
                applyStyle(pcAudioRecordingPreview.style)
            }
        }
    }

    /**
     * Uses the idle play-icon styling, but a tap resumes the same player at its current position
     * instead of preparing a new one.
     */
    class PausedState(owner: PcAudioRecordingPreviewView) : IdleState(owner) {
        override fun handleTap() {
            owner.run {
                startPlayer()
                state = playingState
                pcAudioRecordingPreview.stateSet.remove("recordedAudio")
                pcAudioRecordingPreview.stateSet.add("playingAudio")
                pcAudioRecordingPreview.applyStyles()
                applyStyle(pcAudioRecordingPreview.style)
            }
        }
    }

    /**
     * Reached only from onPlaybackCompleted. A tap uses IdleState.handleTap, which builds a new
     * player through switchToPlaying.
     */
    class ReadyState(owner: PcAudioRecordingPreviewView) : IdleState(owner) {

        override fun applyStyle(style: AudioRecordingStyle) {
            owner.run {
                // player is non-null here because this state is entered only when a player
                // completes.
                timerTextView.text = player!!.duration.toLong().formatDuration()
                seekBar.progress = 0
                // Progress is zeroed before the shared styling runs.
                super.applyStyle(style)
            }
        }
    }
}
