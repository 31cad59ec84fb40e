/*
 * Turns a tap into recording, playback or reset through a small state machine. A tap on the icon,
 * or on the whole view while idle, first asks for storage and microphone permissions; when all are
 * granted, the current state's onActivate moves the view on. The states run idle, recording,
 * recorded, playing and paused playback, plus a ready state entered after playback completes. Each
 * step sets currentState, swaps a flag in the model's stateSet, has the model recompute its style
 * and reapplies that style, which the new state uses to arrange its children. A MediaRecorder
 * writes the file and a java.util.Timer shows elapsed time; a MediaPlayer with a posted runnable
 * drives the seek bar and timer during playback.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.ImageView
import carbon.widget.LinearLayout
import carbon.widget.RelativeLayout
import carbon.widget.TextView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.AudioRecordingModel
import com.ralratra.sdui.internal.comps.style.AudioRecordingStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.ext.applyFrameStyle
import com.ralratra.sdui.internal.ext.applyLayoutStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.formatDuration
import com.ralratra.sdui.internal.ext.increaseHitArea
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.clickWithTrigger
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * All child views except the recording animation are built in init, so they exist before any style
 * is applied.
 */
internal class PcAudioRecordingUploadView(
    private val mContext: Context,
    private val pcAudioRecording: AudioRecordingModel
) : LinearLayout(mContext), StyledLifecycleView<AudioRecordingStyle> {

  private lateinit var mUpperLayout: LinearLayout
  private lateinit var mTitleTextView: TextView
  private lateinit var mSeekBar: SeekBar
  /**
   * Created only the first time the recording state is styled and reused afterwards, so every
   * state checks isInitialized before touching it.
   */
  private lateinit var mAudioRecordingImageView: AppCompatImageView

  private lateinit var mLowerLayout: LinearLayout
  private lateinit var mCancelTextView: TextView
  private lateinit var mImageView: ImageView
  private lateinit var mTimerTextView: TextView

  /**
   * Recorder, player, start time and timer are set only once recording or playback begins; direct
   * uses are reached only from states entered after recording started.
   */
  private lateinit var mRecorder: MediaRecorder
  private lateinit var mPlayer: MediaPlayer
  private lateinit var mRecordingStartTime: Date
  private lateinit var mWaveTimer: Timer
  /**
   * Keeps the latest progress runnable so pauseCurrentState can remove it from the view's message
   * queue.
   */
  private var progressUpdates: Runnable? = null
  override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
  /** Path of the file the audio recording is stored in. */
  var mAudioFilePath = ""

  /**
   * One instance per state, built once and reused; a transition only reassigns currentState, which
   * starts at idle.
   */
  private val idleState = IdleState(this)
  private val recordingState = RecordingState(this)
  private val recordedState = RecordedState(this)
  private val playingState = PlayingState(this)
  private val playbackState = PlaybackState(this)
  private val readyState = ReadyState(this)
  private var currentState: UploadState = idleState

  init {
    clipChildren = false
    layoutParams =
        LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    orientation = VERTICAL
    initViews()
  }

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  /**
   * Releases the recorder and player and drops the model's callback.
   */
  override fun onDestroy(owner: LifecycleOwner) {
    super<StyledLifecycleView>.onDestroy(owner)
    releaseMedia()
    pcAudioRecording.callback = null
  }

  /**
   * Pause and stop both go through pauseCurrentState, so recording or playback ends when the host
   * leaves the foreground.
   */
  override fun onPause(owner: LifecycleOwner) {
    super<StyledLifecycleView>.onPause(owner)
    pauseCurrentState()
  }

  override fun onStart(owner: LifecycleOwner) {
    super<StyledLifecycleView>.onStart(owner)
  }

  override fun onStop(owner: LifecycleOwner) {
    super<StyledLifecycleView>.onStop(owner)
    pauseCurrentState()
  }

  private fun createUpperLayout() {
    mUpperLayout =
        LinearLayout(context).apply {
          orientation = VERTICAL

          // Title TextView
          mTitleTextView = TextView(context)
          addView(mTitleTextView)

          // Progress is a percentage of the clip, 0 to 100, which seekTo converts to milliseconds.
          mSeekBar =
              SeekBar(context).apply {
                // Half the thumb width on each side keeps the thumb drawn inside the bar at 0 and
                // at 100.
                setPadding(
                    thumb.intrinsicWidth / 2,
                    0,
                    thumb.intrinsicWidth / 2,
                    0
                )
                isClickable = true
                isFocusable = true
                max = 100

                setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                      override fun onProgressChanged(
                          seekBar: SeekBar?,
                          progress: Int,
                          fromUser: Boolean
                      ) {
                        // The listener can fire before any player exists. Only user drags seek, so
                        // progress set by the update runnable (fromUser false) never feeds back
                        // into the player.
                        if (!this@PcAudioRecordingUploadView::mPlayer.isInitialized) return
                        if (fromUser) {
                          seekTo(progress)
                        }
                      }

                      override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                      override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                    }
                )
                // Stays hidden until a recording exists; the recorded and playing states show it.
                visibility = GONE
              }
          addView(mSeekBar)
        }
    addView(mUpperLayout)
  }

  private fun initViews() {
    createUpperLayout()
    createLowerLayout()
  }

  /**
   * Runs on every tap. The context must be an AppCompatActivity for the cast, and the state
   * advances only from the callback once all three permissions are granted.
   */
  private fun requestPermissions() {
    PermissionX.init(mContext as AppCompatActivity)
        .permissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO
        )
        .request(PermissionCallback(this))
  }

  /**
   * Base of the six states: onActivate is the tap action, onCancel the cancel action and
   * applyStyle arranges the children. All states share reset2, which returns the view to idle.
   */
  private abstract class UploadState(val view: PcAudioRecordingUploadView) {
    abstract fun onActivate()

    abstract fun onCancel()

    abstract fun applyStyle(style: AudioRecordingStyle)

    /**
     * Drops the current audio: releases the player, clears the file path in the view and the
     * model, empties the model's values and rewinds the bar. It then replaces every audio flag
     * with noAudio and restyles as idle.
     */
    fun reset2() {
      with(view) {
        if (this::mPlayer.isInitialized) {
          // Errors from a player in a bad state are printed and ignored so the reset still
          // completes.
          try {
            mPlayer.reset()
            mPlayer.release()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        mAudioFilePath = ""
        pcAudioRecording.setFilePath(null)
        pcAudioRecording.values.clear()
        // Set before applyStyle so the idle styling and idle click rules take effect.
        currentState = idleState
        mSeekBar.progress = 0
        with(pcAudioRecording) {
          stateSet.remove("recordingAudio")
          stateSet.remove("recordedAudio")
          stateSet.remove("playingAudio")
          stateSet.add("noAudio")
          applyStyles()
        }
        applyStyle(pcAudioRecording.style)
      }
    }
  }

  private class IdleState(view: PcAudioRecordingUploadView) : UploadState(view) {
    // region style
    override fun applyStyle(style: AudioRecordingStyle) {
      with(view) {
        applyFrameStyle(mUpperLayout, style.titleFrameSpacing)
        applyFrameStyle(mUpperLayout, style.titleFrameDecor)
        mTitleTextView.applyTextStyle(style.titleTextStyle)
        mTitleTextView.text = style.noAudioTitle
        mTitleTextView.isVisible = true

        if (this::mAudioRecordingImageView.isInitialized) {
          mAudioRecordingImageView.isGone = true
        }
        if (this::mSeekBar.isInitialized) {
          mSeekBar.isGone = true
        }

        applyFrameStyle(mLowerLayout, style.controlsFrameSpacing)
        applyFrameStyle(mLowerLayout, style.controlsFrameDecor)
        withGlide()
            ?.load(style.iconUrl)
            ?.placeholder(R.drawable.icon_microphone)
            ?.into(mImageView)
        mImageView.setTint(AppUtils.parseColorOrDefault(style.iconColor))
        // Invisible rather than gone, so the texts still count toward the row's measured height.
        mCancelTextView.isInvisible = true
        mTimerTextView.isInvisible = true
      }
    }

    /**
     * Reached from the permission callback. It only switches state; capture itself starts when
     * RecordingState.applyStyle runs through the view's applyStyle.
     */
    override fun onActivate() {
      with(view) {
        currentState = recordingState
        pcAudioRecording.stateSet.remove("noAudio")
        pcAudioRecording.stateSet.add("recordingAudio")
        pcAudioRecording.applyStyles()
        applyStyle(pcAudioRecording.style)
      }
    }

    override fun onCancel() {}
  }

  /**
   * Entered when playback completes. The bar is rewound before super.applyStyle because the player
   * recreated there starts at the bar's progress; left near 100, it would start at the end. Taps
   * use the inherited onActivate, so the next play starts from the beginning.
   */
  private class ReadyState(view: PcAudioRecordingUploadView) : RecordedState(view) {
    override fun applyStyle(style: AudioRecordingStyle) {
      with(view) {
        // Read from the finished player before super replaces it.
        mTimerTextView.text = mPlayer.duration.toLong().formatDuration()
        mSeekBar.progress = 0
      }
      super.applyStyle(style)
    }
  }

  private class RecordingState(view: PcAudioRecordingUploadView) : UploadState(view) {
    // region style
    override fun applyStyle(style: AudioRecordingStyle) {
      with(view) {
        mTitleTextView.isGone = true
        // The animation is built on first use with the style's height; later entries keep that
        // first view.
        if (!this::mAudioRecordingImageView.isInitialized) {
          addAudioRecordingImage(style.audioAnimationColor, style.audioAnimationHeight)
        }
        mAudioRecordingImageView.isVisible = true
        if (this::mSeekBar.isInitialized) {
          mSeekBar.isGone = true
        }

        applyFrameStyle(mUpperLayout, style.audioAnimationFrameSpacing)
        applyFrameStyle(mUpperLayout, style.audioAnimationFrameDecor)

        applyFrameStyle(mLowerLayout, style.controlsFrameSpacing)
        applyFrameStyle(mLowerLayout, style.controlsFrameDecor)
        withGlide()
            ?.load(style.iconUrl)
            ?.placeholder(R.drawable.icon_stop)
            ?.into(mImageView)
        mImageView.setTint(AppUtils.parseColorOrDefault(style.iconColor))
        mCancelTextView.isInvisible = true
        mTimerTextView.applyTextStyle(style.timerTextStyle)
        mTimerTextView.applyPadding(style.timerFrameSpacing)
        mTimerTextView.isVisible = true
        // Shown until the recording timer's first tick replaces it.
        mTimerTextView.text = DEFAULT_TIME_TEXT
        // Capture starts only after the views are arranged. If it fails, startRecording resets the
        // view to idle.
        startRecording()
      }
    }

    // endregion

    override fun onActivate() {
      with(view) {
        if (stopRecording()) showRecordedState()
      }
    }

    /**
     * Cancel is invisible while recording, so nothing is needed here.
     */
    override fun onCancel() {}
  }

  /**
   * Shared by the recorded, paused (PlaybackState) and completed (ReadyState) views: all show the
   * seek bar, play icon, cancel and timer, and cancel resets to idle.
   */
  private open class RecordedState(view: PcAudioRecordingUploadView) : UploadState(view) {
    // region style
    override fun applyStyle(style: AudioRecordingStyle) {
      with(view) {
        applyFrameStyle(mUpperLayout, style.audioAnimationFrameSpacing)
        applyFrameStyle(mUpperLayout, style.audioAnimationFrameDecor)
        if (this::mAudioRecordingImageView.isInitialized) {
          mAudioRecordingImageView.isGone = true
        }
        if (this::mSeekBar.isInitialized) {
          // Recreates the player at the bar's position on every styling pass. For PlaybackState,
          // this is where the paused clip is reloaded before resumePlayer starts it.
          preparePlayer()
          mSeekBar.isVisible = true
          mSeekBar.applyLayoutStyle(layoutStyle = LayoutStyle(width = "-1", height = style.audioAnimationHeight))
          mSeekBar.progressTintList =
              ColorStateList.valueOf(
                  AppUtils.parseColorOrDefault(style.iconColor)
              )
          // SRC_ATOP recolours only the thumb's drawn pixels, matching the progress tint.
          mSeekBar.thumb.colorFilter =
              PorterDuffColorFilter(
                  AppUtils.parseColorOrDefault(style.iconColor),
                  PorterDuff.Mode.SRC_ATOP
              )
        }

        applyFrameStyle(mLowerLayout, style.controlsFrameSpacing)
        applyFrameStyle(mLowerLayout, style.controlsFrameDecor)

        withGlide()
            ?.load(style.iconUrl)
            ?.placeholder(R.drawable.icon_play)
            ?.into(mImageView)
        mImageView.setTint(AppUtils.parseColorOrDefault(style.iconColor))
        mCancelTextView.applyTextStyle(style.cancelButtonTextStyle)
        mCancelTextView.applyPadding(style.cancelButtonFrameSpacing)
        mCancelTextView.text = style.cancelButtonText
        mCancelTextView.isVisible = true
        mTimerTextView.applyTextStyle(style.timerTextStyle)
        mTimerTextView.applyPadding(style.timerFrameSpacing)
        mTimerTextView.isVisible = true
      }
    }

    // endregion

    override fun onCancel() {
      reset2()
    }

    /**
     * Starts the prepared player before switching to playing, then flags playingAudio so the model
     * restyles.
     */
    override fun onActivate() {
      with(view) {
        startPlayer()
        currentState = playingState
        pcAudioRecording.stateSet.remove("recordedAudio")
        pcAudioRecording.stateSet.add("playingAudio")
        pcAudioRecording.applyStyles()
        applyStyle(pcAudioRecording.style)
      }
    }
  }

  /**
   * Pause icon and no cancel; the seek bar stays visible and the progress runnable drives it.
   */
  private class PlayingState(view: PcAudioRecordingUploadView) : UploadState(view) {
    // region style
    override fun applyStyle(style: AudioRecordingStyle) {
      with(view) {
        if (this::mAudioRecordingImageView.isInitialized) {
          mAudioRecordingImageView.isGone = true
        }
        if (this::mSeekBar.isInitialized) {
          mSeekBar.isVisible = true
          mSeekBar.applyLayoutStyle(layoutStyle = LayoutStyle(width = "-1", height = style.audioAnimationHeight))
          mSeekBar.progressTintList =
              ColorStateList.valueOf(
                  AppUtils.parseColorOrDefault(style.iconColor)
              )
          mSeekBar.thumb.colorFilter =
              PorterDuffColorFilter(
                  AppUtils.parseColorOrDefault(style.iconColor),
                  PorterDuff.Mode.SRC_ATOP
              )
        }
        applyFrameStyle(mUpperLayout, style.audioAnimationFrameSpacing)
        applyFrameStyle(mUpperLayout, style.audioAnimationFrameDecor)
        applyFrameStyle(mLowerLayout, style.controlsFrameSpacing)
        applyFrameStyle(mLowerLayout, style.controlsFrameDecor)
        withGlide()
            ?.load(style.iconUrl)
            ?.placeholder(R.drawable.icon_pause)
            ?.into(mImageView)
        mImageView.setTint(AppUtils.parseColorOrDefault(style.iconColor))
        mCancelTextView.applyTextStyle(style.cancelButtonTextStyle)
        mCancelTextView.applyPadding(style.cancelButtonFrameSpacing)
        mCancelTextView.text = style.cancelButtonText
        // Styled but invisible, so cancel cannot be used during playback.
        mCancelTextView.isInvisible = true
        mTimerTextView.isVisible = true
        mTimerTextView.applyTextStyle(style.timerTextStyle)
        mTimerTextView.applyPadding(style.timerFrameSpacing)
      }
    }

    /**
     * Tap during playback pauses, then enters PlaybackState, whose inherited styling recreates the
     * player at the bar's position.
     */
    override fun onActivate() {
      with(view) {
        pausePlayer()
        currentState = playbackState
        pcAudioRecording.stateSet.remove("playingAudio")
        pcAudioRecording.stateSet.add("recordedAudio")
        pcAudioRecording.applyStyles()
        applyStyle(pcAudioRecording.style)
      }
    }

    /**
     * Cancel is invisible while playing.
     */
    override fun onCancel() {}

    // endregion
  }

  /**
   * Paused playback: styled like recorded, but a tap resumes instead of starting from the bar's
   * current reset position.
   */
  private class PlaybackState(view: PcAudioRecordingUploadView) : RecordedState(view) {
    override fun onActivate() {
      with(view) {
        // Starts the player prepared during this state's styling, already positioned at the bar's
        // progress.
        resumePlayer()
        currentState = playingState
        pcAudioRecording.stateSet.remove("recordedAudio")
        pcAudioRecording.stateSet.add("playingAudio")
        pcAudioRecording.applyStyles()
        applyStyle(pcAudioRecording.style)
      }
    }
  }

  /**
   * Removes the pending progress runnable, then reuses the tap action of the two active states.
   * Recording is stopped into the recorded state, and playback is paused into PlaybackState; other
   * states have nothing running.
   */
  private fun pauseCurrentState() {
    removeCallbacks(progressUpdates)
    when (currentState) {
      is RecordingState -> currentState.onActivate()
      is PlayingState -> currentState.onActivate()
      else -> {} // No action needed for other states.
    }
  }

  /**
   * Called only after a successful stop. Prepares the player so its duration can fill the timer,
   * then moves to recorded, whose styling prepares it again at the bar's position.
   */
  private fun showRecordedState() {
    preparePlayer()
    currentState = recordedState
    mTitleTextView.isGone = true
    mTimerTextView.text = mPlayer.duration.toLong().formatDuration()
    pcAudioRecording.stateSet.remove("recordingAudio")
    pcAudioRecording.stateSet.add("recordedAudio")
    pcAudioRecording.applyStyles()
    applyStyle(pcAudioRecording.style)
  }

  /**
   * Returns early if no player was ever created; pause errors are printed and ignored.
   */
  private fun pausePlayer() {
    if (!::mPlayer.isInitialized) return
    try {
      mPlayer.pause()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Each call releases the previous player, creates a fresh MediaPlayer on the current file and
   * seeks to the seek bar's position. The bar's progress therefore decides where the new player
   * starts.
   */
  private fun preparePlayer() {
    try {
      if (::mPlayer.isInitialized) mPlayer.release()
      mPlayer = MediaPlayer()
      mPlayer.apply {
        reset()
        setDataSource(mAudioFilePath)
        prepare()
      }
      // seekTo also writes position and duration into the timer text, e.g. progress 0 starts at 0
      // ms.
      seekTo(mSeekBar.progress)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Releases each media object only if it was ever created.
   */
  private fun releaseMedia() {
    try {
      if (::mRecorder.isInitialized) {
        mRecorder.release()
      }
      if (::mPlayer.isInitialized) {
        mPlayer.release()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun resumePlayer() {
    startPlayer()
  }

  /**
   * The completion listener is set on every start because preparePlayer builds a new player each
   * time. On completion the view moves to ReadyState with the recordedAudio flag.
   */
  private fun startPlayer() {
    try {
      mPlayer.apply {
        start()
        setOnCompletionListener {
          currentState = readyState
          pcAudioRecording.stateSet.remove("playingAudio")
          pcAudioRecording.stateSet.add("recordedAudio")
          pcAudioRecording.applyStyles()
          applyStyle(pcAudioRecording.style)
        }
      }
      // The runnable is posted rather than run, so its first pass comes after the caller has
      // switched currentState to playing.
      startProgressUpdates()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * While in PlayingState, each pass writes position and duration to the timer and the percentage
   * to the bar, e.g. 15 000 ms of 60 000 ms gives progress 25. It re-posts itself every 200 ms
   * only while the player is playing, so pause or completion ends the loop.
   */
  private fun startProgressUpdates() {
    post(
        object : Runnable {
          override fun run() {
            val isPlayingState = currentState is PlayingState
            if (isPlayingState) {
              updateTimerText()
              mPlayer.apply {
                mSeekBar.progress = (currentPosition.toFloat() / duration * 100).toInt()
              }
            }
            if (mPlayer.isPlaying) {
              postDelayed(this, 200)
            }
          }
        }.also { progressUpdates = it }
    )
  }

  /**
   * Records AAC in an ADTS stream at 44.1 kHz, 64 kbit/s and two channels to a new path. Source,
   * format, encoder and output file are set before prepare and start, the order MediaRecorder
   * requires.
   */
  private fun startRecording() {
    try {
      // Build the file path for the audio recording
      mAudioFilePath = AppUtils.buildAudioFilePath(context)

      // Initialize the MediaRecorder object
      mRecorder = MediaRecorder()
      mRecorder.apply {
        setAudioSource(MediaRecorder.AudioSource.MIC)
        setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        setOutputFile(mAudioFilePath)

        setAudioSamplingRate(44100)
        setAudioEncodingBitRate(64000)
        setAudioChannels(2)

        prepare()
        start()
      }
      // The timer starts only after start() succeeds, so a failed start leaves no timer running.
      startRecordingTimer()
    } catch (e: Exception) {
      e.printStackTrace()
      // A recorder that failed to prepare or start (a busy microphone) is released and the view
      // returns to idle, so the next tap records again.
      if (::mRecorder.isInitialized) mRecorder.release()
      currentState.reset2()
    }
  }

  /**
   * Ticks every TIMER_PERIOD ms from now on the timer's own thread. Elapsed time is recomputed
   * from the start time each tick, so a late tick does not shift the display. The text is set on
   * the UI thread through the activity, and is skipped if asFragmentActivity yields null.
   */
  private fun startRecordingTimer() {
    mRecordingStartTime = Date()
    mWaveTimer = Timer()
    mWaveTimer.schedule(
        object : TimerTask() {
          override fun run() {
            // Ticks that arrive after recording has ended are ignored.
            if (currentState !is RecordingState) {
              return
            }
            val millis = Date().time - mRecordingStartTime.time

            context.asFragmentActivity()?.runOnUiThread {
              mTimerTextView.text = millis.formatDuration()
            }
          }
        },
        0,
        TIMER_PERIOD
    )
  }

  /**
   * The timer is cancelled before the recorder stops. The file path is handed to the model only
   * once the file is finalised. Returns false when stop fails, as right after start before any
   * audio was captured: the file is unusable and the view is back to idle.
   */
  private fun stopRecording(): Boolean {
    mWaveTimer.cancel()
    mRecorder.apply {
      // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
      val stopped = try { stop(); true } catch (e: RuntimeException) { false }
      // Released whether or not stop succeeded, so each recording builds a new MediaRecorder.
      release()
      if (!stopped) {
        currentState.reset2()
        return false
      }
    }
    pcAudioRecording.setFilePath(mAudioFilePath)
    return true
  }

  /**
   * Reads the live player, so it runs only once a player exists.
   */
  private fun updateTimerText() {
    mTimerTextView.text =
        "${mPlayer.currentPosition.toLong().formatDuration()} / ${
          mPlayer.duration.toLong().formatDuration()
        }"
  }

  /**
   * Converts progress to milliseconds: progress 40 on a 50 000 ms clip gives 0.4 × 50 000 = 20 000
   * ms. Float math avoids integer division, which would turn every progress below 100 into 0.
   */
  private fun seekTo(progress: Int) {
    val duration = mPlayer.duration
    val newPosition =
        (progress / 100.0f * duration).toInt()
    mPlayer.seekTo(newPosition)
    updateTimerText()
  }

  /**
   * Centring the icon in the RelativeLayout keeps it in the middle whichever side texts are shown.
   */
  private fun createLowerLayout() {
    // Cancel uploading Text View
    // Upload Icon
    // Timer text view
    mLowerLayout =
        LinearLayout(context).apply {
          orientation = HORIZONTAL
          val layout =
              RelativeLayout(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    )

                mCancelTextView =
                    TextView(context).apply {
                      layoutParams =
                          RelativeLayout
                              .LayoutParams(
                                  LayoutParams.WRAP_CONTENT,
                                  LayoutParams.WRAP_CONTENT
                              )
                              .apply {
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                addRule(RelativeLayout.CENTER_VERTICAL)
                              }
                      isInvisible = true
                    }
                addView(mCancelTextView)

                mImageView =
                    ImageView(context).apply {
                      layoutParams =
                          RelativeLayout
                              .LayoutParams(
                                  20.dpToPx(),
                                  20.dpToPx()
                              )
                              .apply {
                                addRule(RelativeLayout.CENTER_IN_PARENT)
                              }
                    }
                addView(mImageView)

                mTimerTextView =
                    TextView(context).apply {
                      layoutParams =
                          RelativeLayout
                              .LayoutParams(
                                  LayoutParams.WRAP_CONTENT,
                                  LayoutParams.WRAP_CONTENT
                              )
                              .apply {
                                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                addRule(RelativeLayout.CENTER_VERTICAL)
                              }
                      isInvisible = true
                    }
                addView(mTimerTextView)
              }
          addView(layout)
        }
    addView(mLowerLayout)
  }

  /**
   * Entry point for every restyle, from outside and from each transition. Component frame styles
   * go on the root, then clicks are rewired for the current state. The whole view is tappable only
   * in idle, the icon in every state, and each tap passes through the permission request before
   * the current state arranges its children.
   */
  override fun applyStyle(pactComponentStyle: AudioRecordingStyle) {
    applyFrameStyle(this, pactComponentStyle.componentLayout)
    applyFrameStyle(this, pactComponentStyle.componentFrameDecor)
    applyFrameStyle(this, pactComponentStyle.componentFrameSpacing)

    if (currentState is IdleState) {
      clickWithTrigger { requestPermissions() }
    } else setOnClickListener(null)
    mImageView.increaseHitArea(16f)
    mImageView.clickWithTrigger { requestPermissions() }
    mCancelTextView.setOnClickListener { currentState.onCancel() }
    currentState.applyStyle(pactComponentStyle)
  }

  /**
   * Built on the first recording and appended to the upper layout after the title and seek bar,
   * which are both gone while recording.
   */
  private fun addAudioRecordingImage(
      audioAnimationColor: String,
      audioAnimationHeight: String
  ) {
    mAudioRecordingImageView = AppCompatImageView(context)
    context.withGlide()?.load(R.drawable.recording)?.into(mAudioRecordingImageView)
    val width = AppUtils.parseSizeOrDefault("-1", LayoutParams.MATCH_PARENT)
    val height =
        AppUtils.parseSizeOrDefault(
            audioAnimationHeight,
            LayoutParams.WRAP_CONTENT
        )
    val layoutParams = LayoutParams(width, height)

    // Add the recording animation image to the upper layout
    mUpperLayout.addView(mAudioRecordingImageView, layoutParams)
  }

  /**
   * Holds the view weakly so a pending permission request does not keep it alive; a result for a
   * collected view is dropped.
   */
  private class PermissionCallback(view: PcAudioRecordingUploadView) : RequestCallback {
    private val viewRef = WeakReference(view)

    override fun onResult(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {
      // When all are granted, the current state's tap action runs; otherwise a long toast lists
      // the denied permissions using AppContextHolder's context.
      if (allGranted) viewRef.get()?.currentState?.onActivate()
      else {
        Toast.makeText(
                AppContextHolder.context,
                "${AppUtils.getString(R.string.toast_general_deniedPermissions)}: $deniedList",
                Toast.LENGTH_LONG
            )
            .show()
      }
    }
  }

  /**
   * TIMER_PERIOD is the recording timer's tick in milliseconds; DEFAULT_TIME_TEXT is shown when
   * recording starts.
   */
  companion object {
    const val TIMER_PERIOD = 100L
    const val DEFAULT_TIME_TEXT = "0:00"
  }
}
