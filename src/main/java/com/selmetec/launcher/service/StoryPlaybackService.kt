/*
 * Plays story audio in an Android service with ExoPlayer, from local files or from cloud streams
 * that are resolved on an IO thread and read through a disk cache. In-process clients bind through
 * LocalBinder, register Listeners and call the control methods. Notification buttons (through
 * onStartCommand), MediaSession callbacks and ExoPlayer events all route into those same methods.
 * The playlist, index, flags, position and sleep-timer counters are public read-only properties
 * changed only here, and each change is announced through notifyListeners. A one-second
 * main-thread tick caps the volume, syncs and saves progress, counts daily usage and enforces the
 * sleep timer, bedtime and daily limit. onCreate must run before any control call, because prefs,
 * audioManager, exoPlayer and mediaSession are lateinit.
 */
package com.selmetec.launcher.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.selmetec.launcher.PlayerActivity
import com.selmetec.launcher.R
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.cloud.CloudManager
import com.selmetec.launcher.data.StoryPrefs
import com.selmetec.launcher.model.SleepTimerMode
import com.selmetec.launcher.model.SourceType
import com.selmetec.launcher.model.StoryTrack
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * ExoPlayer 前台播放服务
 */
class StoryPlaybackService : Service() {

    /**
     * Hands back the service instance itself, so a bound client in the same process calls its
     * public methods directly instead of sending messages.
     */
    inner class LocalBinder : Binder() {
        fun getService(): StoryPlaybackService = this@StoryPlaybackService
    }

    /**
     * One binder instance is created and returned for every bind.
     */
    private val binder = LocalBinder()
    private lateinit var prefs: StoryPrefs
    private lateinit var audioManager: AudioManager
    private lateinit var exoPlayer: ExoPlayer
    private lateinit var mediaSession: MediaSessionCompat

    /**
     * A set, so adding the same listener twice keeps a single entry. It has no synchronization,
     * and every notification in this class comes from main-looper code.
     */
    private val listeners = mutableSetOf<Listener>()
    /**
     * Main-looper handler that reposts tickRunnable once a second for the whole life of the
     * service.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed cloud load from cancelling the scope. Main dispatcher means
     * code after withContext runs back on the main thread, where the player is used. Cancelled in
     * onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * One client shared by every cloud stream, with a 20 s connect timeout and a 30 s read
     * timeout.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    // 当前播放状态
    var playlist: List<StoryTrack> = emptyList()
        private set
    /**
     * -1 means nothing is selected; currentTrack then yields null through getOrNull.
     */
    var currentIndex: Int = -1
        private set
    var isPlaying: Boolean = false
        private set
    var isBuffering: Boolean = false
        private set
    /**
     * Cached copy of the player position, refreshed by the tick, pauses, seeks and track starts
     * rather than read live. It can trail the player by up to a second.
     */
    var positionMs: Long = 0L
        private set
    var durationMs: Long = 0L
        private set

    // 计时器
    var sleepTimerMode: SleepTimerMode = SleepTimerMode.OFF
        private set
    /**
     * Counts down only on ticks taken while playing, so paused time does not use up the timer.
     */
    var sleepTimerRemainingSec: Long = 0L
        private set
    /**
     * Incremented only on playing ticks and used modulo 3 to space out position saves.
     */
    private var tickCounter: Int = 0
    /**
     * Saved position to seek to once the newly loaded track reaches READY; 0 means no seek is
     * pending.
     */
    private var pendingResumePosMs: Long = 0L
    /**
     * The cloud track still being resolved, if any; a track switch or a pause cancels it, so a
     * late result never replaces what the user chose since.
     */
    private var cloudLoad: Job? = null

    val currentTrack: StoryTrack?
        get() = playlist.getOrNull(currentIndex)

    /**
     * onStateChanged follows any state change; onRestRequired carries a message when bedtime or
     * the daily limit blocks or stops playback.
     */
    interface Listener {
        fun onStateChanged()
        fun onRestRequired(reason: String)
    }

    /**
     * The channel must exist before any foreground notification, and the session must exist before
     * buildNotification reads its token.
     */
    override fun onCreate() {
        super.onCreate()
        prefs = SelmeTecApp.instance.prefs
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        createNotificationChannel()
        initMediaSession()
        initExoPlayer()

        // 1秒心跳计时器（音量监控、断点记录、定时逻辑）
        handler.postDelayed(tickRunnable, 1000)
    }

    // ============================================
    // ExoPlayer 初始化
    // ============================================
    private fun initExoPlayer() {
        // Speech content type; passing true to setAudioAttributes below makes ExoPlayer manage
        // audio focus itself.
        val audioAttrs = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()

        exoPlayer = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttrs, true)
            .setHandleAudioBecomingNoisy(true) // 耳机拔出自动暂停
            .setWakeMode(C.WAKE_MODE_NETWORK) // 锁屏时持续联网播放
            .build()

        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Recomputed on every state change, so leaving BUFFERING clears it whatever the
                // new state is.
                isBuffering = state == Player.STATE_BUFFERING
                when (state) {
                    Player.STATE_READY -> {
                        // Duration may be C.TIME_UNSET (negative) while unknown, which is why
                        // durationMs is only updated for positive values. Example: saved 120000
                        // with duration 600000 passes the check below and seeks. Saved 598000
                        // fails because it is not under 597000, so playback starts from 0 and the
                        // pending value stays until the next startTrack overwrites it.
                        val d = exoPlayer.duration
                        if (d > 0) durationMs = d
                        // 首次准备好时，执行断点跳转
                        if (pendingResumePosMs > 0 && pendingResumePosMs < d - 3000) {
                            exoPlayer.seekTo(pendingResumePosMs)
                            positionMs = pendingResumePosMs
                            pendingResumePosMs = 0L
                        }
                        // Saves on every READY, which includes the one after each seek or
                        // rebuffer.
                        currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
                        updateMediaSession()
                        updateNotification()
                    }
                    Player.STATE_ENDED -> {
                        handleTrackCompleted()
                    }
                }
                notifyListeners()
            }

            // Playing promotes the service to the foreground with a fresh notification. Stopping
            // only refreshes the notification; stopForeground is never called here.
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
                updateMediaSession()
                if (playing) {
                    startForeground(NOTIFICATION_ID, buildNotification())
                } else {
                    updateNotification()
                }
                notifyListeners()
            }

            // Clears both flags so the session and UI stop showing playing or buffering. The toast
            // falls back to a network or login hint when the error has no message.
            override fun onPlayerError(error: PlaybackException) {
                isPlaying = false
                isBuffering = false
                Toast.makeText(applicationContext, "播放出错：${error.message ?: "请检查网络或网盘登录状态"}", Toast.LENGTH_SHORT).show()
                updateMediaSession()
                notifyListeners()
            }
        })
    }

    /**
     * The branch order decides what wins: the end-of-track timer beats single-track repeat, which
     * beats advancing. The track is marked completed before any branch runs. With no current track
     * nothing happens.
     */
    private fun handleTrackCompleted() {
        val track = currentTrack ?: return
        // 标记本集已听完
        prefs.markTrackCompleted(track.filePath)

        when {
            // 播完本集定时
            sleepTimerMode == SleepTimerMode.END_OF_TRACK -> {
                // The player has already ended, so only the local state is reset and no pause call
                // is needed.
                sleepTimerMode = SleepTimerMode.OFF
                sleepTimerRemainingSec = 0L
                isPlaying = false
                positionMs = 0L
                updateMediaSession()
                updateNotification()
                notifyListeners()
            }
            // 单集循环
            prefs.repeatOne -> {
                // Restarts the same track from 0, because resumeSavedPos is false.
                startTrack(track, resumeSavedPos = false)
            }
            // 正常顺序播下一首
            currentIndex + 1 < playlist.size -> {
                // Rest rules are checked only before advancing. When they hold, the finished track
                // stays current and the next one is not loaded.
                if (prefs.isInBedtimeNow() || prefs.isDailyLimitReached()) {
                    isPlaying = false
                    updateMediaSession()
                    updateNotification()
                    notifyRestRequired("休息时间到啦 🌙")
                } else {
                    // Unlike playNext, no position is saved for the finished track before
                    // advancing. It has just been marked completed.
                    currentIndex++
                    startTrack(playlist[currentIndex], resumeSavedPos = false)
                }
            }
            // 播完全集
            else -> {
                // Whole list finished; currentIndex stays on the last track, so togglePlayPause
                // can play it again.
                isPlaying = false
                positionMs = 0L
                updateMediaSession()
                updateNotification()
                notifyListeners()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Notification buttons arrive here as intents. A null or unknown action does nothing.
     * ACTION_STOP only pauses and does not stop the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY_PAUSE -> togglePlayPause()
            ACTION_NEXT -> playNext()
            ACTION_PREV -> playPrevious()
            ACTION_STOP -> pausePlayback()
        }
        return START_STICKY
    }

    fun addListener(listener: Listener) { listeners.add(listener) }
    fun removeListener(listener: Listener) { listeners.remove(listener) }

    /**
     * Each registered listener is called synchronously, in set iteration order.
     */
    private fun notifyListeners() { listeners.forEach { it.onStateChanged() } }
    private fun notifyRestRequired(reason: String) { listeners.forEach { it.onRestRequired(reason) } }

    // ============================================
    // 对外控制 API
    // ============================================

    /**
     * 载入列表并开始播放（可选恢复保存的进度）
     */
    fun playPlaylist(tracks: List<StoryTrack>, startIndex: Int, resumeSavedPos: Boolean = true) {
        // An empty list or an out-of-range index is ignored silently, with no listener callback.
        if (tracks.isEmpty() || startIndex !in tracks.indices) return

        // 时段检测
        if (prefs.isInBedtimeNow()) {
            // Bedtime is checked first, so its message wins when both rules hold. In either case
            // the current playlist and index are left untouched.
            notifyRestRequired("现在是晚安休息时间啦 🌙")
            return
        }
        if (prefs.isDailyLimitReached()) {
            notifyRestRequired("今天听故事的时间到啦，小耳朵休息一下吧 ☁️")
            return
        }

        // 切换前保存上一首进度
        currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }

        playlist = tracks
        currentIndex = startIndex
        startTrack(tracks[startIndex], resumeSavedPos)
    }

    /**
     * Shared by every track switch. It does not check the rest rules itself; the public entry
     * points and handleTrackCompleted do that.
     */
    private fun startTrack(track: StoryTrack, resumeSavedPos: Boolean) {
        cloudLoad?.cancel()
        enforceMaxVolume()

        // 断点查找
        val savedPos = if (resumeSavedPos) prefs.getTrackPosition(track.filePath) else 0L
        // 如果记录了距离开头 1 秒以上，则执行断点恢复
        pendingResumePosMs = if (savedPos > 1000L) savedPos else 0L
        // Set early so the UI shows the resume point before the player is ready. Example: saved
        // 800 ms is under the 1 s threshold and gives 0; saved 45000 gives 45000.
        positionMs = pendingResumePosMs

        // 记录最近播放
        prefs.lastPlayedTrackPath = track.filePath
        // Recent-play records are written before loading, so they are kept even if the cloud load
        // below fails.
        prefs.lastPlayedAlbumPath = track.albumPath
        prefs.lastPlayedAlbumName = track.albumName
        prefs.lastPlayedTrackTitle = track.title

        // 记录专辑内最后播放的一首
        prefs.saveAlbumLastTrack(track.albumPath, track.filePath)

        // Local files are loaded synchronously from a file URI. Every other source type goes
        // through the cloud branch.
        if (track.sourceType == SourceType.LOCAL) {
            // 本地文件直接读取
            val file = File(track.filePath)
            val uri = Uri.fromFile(file)
            val mediaSource = ProgressiveMediaSource.Factory(
                DefaultDataSource.Factory(this)
            ).createMediaSource(MediaItem.fromUri(uri))
            prepareAndPlay(mediaSource)
        } else {
            // 云端文件：异步解析播放链接，并接入 ExoPlayer 缓存
            isBuffering = true
            // Announces buffering right away, because resolving the stream may take network time
            // before the player has anything to report.
            notifyListeners()
            // Launched on Main. Only the source lookup and stream resolution move to IO.
            cloudLoad = serviceScope.launch {
                try {
                    val stream = withContext(Dispatchers.IO) {
                        // A missing source configuration throws, and the catch below turns it into
                        // a toast.
                        val s = SelmeTecApp.instance.cloudStore.getSourceById(track.sourceId)
                            ?: throw Exception("未找到对应网盘配置")
                        // The resolved stream supplies the URL, the request headers and the cache
                        // key used below.
                        CloudManager.resolveStream(s, track.remoteFileId)
                    }

                    // 构建携带请求头的 OkHttp DataSourceFactory
                    val httpFactory = OkHttpDataSource.Factory(okHttpClient)
                        .setDefaultRequestProperties(stream.headers)

                    // Reads go through the shared audio cache, fetching misses over HTTP with the
                    // resolved headers. FLAG_IGNORE_CACHE_ON_ERROR makes the cache be bypassed
                    // after a cache error instead of failing playback.
                    val cacheFactory = CacheDataSource.Factory()
                        .setCache(SelmeTecApp.instance.audioCache)
                        .setUpstreamDataSourceFactory(httpFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

                    // The custom cache key lets the same file hit the cache even when a later
                    // resolve yields a different URL.
                    val mediaItem = MediaItem.Builder()
                        .setUri(Uri.parse(stream.url))
                        .setCustomCacheKey(stream.cacheKey) // 使用固定缓存 Key，复用缓存避免重复下载
                        .build()

                    val mediaSource = ProgressiveMediaSource.Factory(cacheFactory)
                        .createMediaSource(mediaItem)

                    prepareAndPlay(mediaSource)
                } catch (e: Exception) {
                    if (e is CancellationException) return@launch
                    isBuffering = false
                    isPlaying = false
                    Toast.makeText(applicationContext, e.message ?: "无法加载云端音频", Toast.LENGTH_LONG).show()
                    notifyListeners()
                }
            }
        }
    }

    /**
     * Stops the current item before swapping sources. Reapplies the saved speed each time.
     * playWhenReady starts playback once prepared; isPlaying itself is set later by
     * onIsPlayingChanged.
     */
    private fun prepareAndPlay(mediaSource: ProgressiveMediaSource) {
        exoPlayer.stop()
        exoPlayer.setMediaSource(mediaSource)
        // 应用播放速度
        exoPlayer.playbackParameters = PlaybackParameters(prefs.playbackSpeed)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true

        startForeground(NOTIFICATION_ID, buildNotification())
        updateMediaSession()
        notifyListeners()
    }

    /**
     * IDLE means nothing is loaded, as after an error, so the current track is reloaded from its
     * saved position; with no track nothing happens. A paused or ended player resumes only if the
     * rest rules allow, with volume and speed reapplied first.
     */
    fun togglePlayPause() {
        if (exoPlayer.playbackState == Player.STATE_IDLE) {
            currentTrack?.let { startTrack(it, resumeSavedPos = true) }
        } else if (isPlaying) {
            pausePlayback()
        } else {
            if (prefs.isInBedtimeNow()) {
                notifyRestRequired("现在是晚安休息时间啦 🌙")
                return
            }
            if (prefs.isDailyLimitReached()) {
                notifyRestRequired("今天听故事的时间到啦，小耳朵休息一下吧 ☁️")
                return
            }
            enforceMaxVolume()
            exoPlayer.playbackParameters = PlaybackParameters(prefs.playbackSpeed)
            // An ended track has nothing left to play, so it starts again from the beginning.
            if (exoPlayer.playbackState == Player.STATE_ENDED) exoPlayer.seekTo(0L)
            exoPlayer.playWhenReady = true
            startForeground(NOTIFICATION_ID, buildNotification())
        }
    }

    /**
     * Reads the live position before pausing so the saved position is exact, then sets isPlaying
     * directly instead of waiting for the player callback.
     */
    fun pausePlayback() {
        if (cloudLoad?.isActive == true) {
            // The cloud track is not loaded yet: the player is stopped, so the next play reloads
            // it from the resume point that startTrack set.
            cloudLoad?.cancel()
            exoPlayer.stop()
            isBuffering = false
            positionMs = pendingResumePosMs
        } else {
            positionMs = exoPlayer.currentPosition.coerceAtLeast(0L)
        }
        exoPlayer.playWhenReady = false
        isPlaying = false
        currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
        updateMediaSession()
        updateNotification()
        notifyListeners()
    }

    /**
     * Clamps to [0, durationMs]. Example: with duration 600000, 650000 becomes 600000 and -5000
     * becomes 0. While durationMs is 0, every seek lands on 0.
     */
    fun seekTo(ms: Long) {
        val clamped = ms.coerceIn(0L, durationMs.coerceAtLeast(0L))
        exoPlayer.seekTo(clamped)
        positionMs = clamped
        currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
        updateMediaSession()
        notifyListeners()
    }

    /**
     * Based on the cached positionMs, so the target can trail the real position by up to a second.
     * Example: 30000 with -15000 seeks to 15000.
     */
    fun seekBy(deltaMs: Long) {
        seekTo(positionMs + deltaMs)
    }

    /**
     * Saves the old track, then starts the next one from 0 even if it has a saved position. At the
     * last track it does nothing.
     */
    fun playNext() {
        if (playlist.isEmpty()) return
        if (currentIndex + 1 < playlist.size) {
            currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
            currentIndex++
            startTrack(playlist[currentIndex], resumeSavedPos = false)
        }
    }

    /**
     * Mirror of playNext: at index 0 it does nothing, otherwise it saves and starts the previous
     * track from 0.
     */
    fun playPrevious() {
        if (playlist.isEmpty()) return
        if (currentIndex > 0) {
            currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
            currentIndex--
            startTrack(playlist[currentIndex], resumeSavedPos = false)
        }
    }

    // ============================================
    // 独立倒计时管理
    // ============================================
    fun setSleepTimer(mode: SleepTimerMode) {
        // Example: a 20-minute mode gives 1200 seconds. Modes whose minutes value is not positive
        // get 0 and never count down in the tick.
        sleepTimerMode = mode
        sleepTimerRemainingSec = if (mode.minutes > 0) mode.minutes * 60L else 0L
        notifyListeners()
    }

    /**
     * Persists the speed and applies it at once; updateMediaSession also reports this stored
     * speed.
     */
    fun setSpeed(speed: Float) {
        prefs.playbackSpeed = speed
        exoPlayer.playbackParameters = PlaybackParameters(speed)
        notifyListeners()
    }

    /**
     * Only flips the stored flag; it takes effect the next time a track ends.
     */
    fun toggleRepeatOne() {
        prefs.repeatOne = !prefs.repeatOne
        notifyListeners()
    }

    // ============================================
    // 音量监控
    // ============================================
    private fun enforceMaxVolume() {
        // Only ever lowers the volume, never raises it. Example: system max 15 at 60 % allows 9.
        // At 5 % the result 0.75 truncates to 0 and is raised to the floor of 1. Flag 0 means no
        // system volume UI is shown.
        if (!prefs.maxVolumeEnabled) return
        val maxSys = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val allowed = (prefs.maxVolumePercent * maxSys / 100.0).toInt().coerceAtLeast(1)
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (current > allowed) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, allowed, 0)
        }
    }

    // ============================================
    // 1s 后台心跳逻辑体
    // ============================================
    private val tickRunnable: Runnable = object : Runnable {
        // The volume cap runs on every tick, even while paused. All other steps run only while
        // isPlaying is true.
        override fun run() {
            // 1. 持续限制系统音量
            enforceMaxVolume()

            if (isPlaying) {
                // 同步播放进度
                val curPos = exoPlayer.currentPosition.coerceAtLeast(0L)
                val curDur = exoPlayer.duration.coerceAtLeast(0L)
                positionMs = curPos
                if (curDur > 0) durationMs = curDur

                // Usage grows by one second per playing tick, counting wall-clock time whatever
                // the playback speed. Positions are saved on playing ticks 3, 6, 9 and so on.
                tickCounter++

                // 2. 增加每日累计秒数
                prefs.addUsedSeconds(1L)

                // 3. 持久化进度（每 3 秒更新一次）
                if (tickCounter % 3 == 0) {
                    currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
                }

                // 4. 核对定时器存活与触发拦截
                if (sleepTimerMode.minutes > 0 && sleepTimerRemainingSec > 0) {
                    // Example: 1200 seconds runs out on the 1200th playing tick, which switches
                    // the timer off and pauses.
                    sleepTimerRemainingSec--
                    if (sleepTimerRemainingSec <= 0) {
                        sleepTimerMode = SleepTimerMode.OFF
                        pausePlayback()
                    }
                }

                // 5. 强制睡眠/健康检测
                if (prefs.isInBedtimeNow()) {
                    // pausePlayback clears isPlaying, so later ticks skip these checks until
                    // playback resumes, and togglePlayPause refuses to resume while a rule still
                    // holds.
                    pausePlayback()
                    notifyRestRequired("现在是晚安休息时间啦 🌙")
                } else if (prefs.isDailyLimitReached()) {
                    pausePlayback()
                    notifyRestRequired("今天听故事的时间到啦，小耳朵休息一下吧 ☁️")
                }

                // Sent once per playing tick, so the UI refreshes its progress every second.
                notifyListeners()
            }

            // Reposted after the work finishes, so each interval is one second plus the run time.
            handler.postDelayed(this, 1000)
        }
    }

    // ============================================
    // MediaSession 与 前台通知
    // ============================================
    private fun initMediaSession() {
        // Transport controls map onto the same public methods. onPlay goes through
        // togglePlayPause, so it sees the same rest checks.
        mediaSession = MediaSessionCompat(this, "SelmeTecMediaSession").apply {
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() = togglePlayPause()
                override fun onPause() = pausePlayback()
                override fun onSkipToNext() = playNext()
                override fun onSkipToPrevious() = playPrevious()
                override fun onSeekTo(pos: Long) = seekTo(pos)
            })
            isActive = true
        }
    }

    /**
     * Buffering takes precedence over playing. Speed is reported as 0 when not playing, because
     * controllers use it to extrapolate the position.
     */
    private fun updateMediaSession() {
        val state = when {
            isBuffering -> PlaybackStateCompat.STATE_BUFFERING
            isPlaying -> PlaybackStateCompat.STATE_PLAYING
            else -> PlaybackStateCompat.STATE_PAUSED
        }

        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SEEK_TO
                )
                .setState(state, positionMs, if (isPlaying) prefs.playbackSpeed else 0f)
                .build()
        )

        // Metadata is set only when a track exists. The duration can be 0 until the player first
        // reaches READY.
        currentTrack?.let { t ->
            mediaSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, t.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, t.albumName)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                    .build()
            )
        }
    }

    /**
     * Low importance keeps the playback notification silent. Creating a channel that already
     * exists does not reset its user settings.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "小云朵故事播放",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "儿童离线/云盘故事机后台播放通知"
            setShowBadge(false)
        }
        val nm = getSystemService(NotificationManager::class.java)
        nm?.createNotificationChannel(channel)
    }

    /**
     * Each PendingIntent has its own request code and action, and FLAG_UPDATE_CURRENT refreshes it
     * in place on each rebuild.
     */
    private fun buildNotification(): Notification {
        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, PlayerActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val prevIntent = PendingIntent.getService(
            this, 1,
            Intent(this, StoryPlaybackService::class.java).setAction(ACTION_PREV),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val playPauseIntent = PendingIntent.getService(
            this, 2,
            Intent(this, StoryPlaybackService::class.java).setAction(ACTION_PLAY_PAUSE),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val nextIntent = PendingIntent.getService(
            this, 3,
            Intent(this, StoryPlaybackService::class.java).setAction(ACTION_NEXT),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The icon and label reflect isPlaying at build time, so every state change needs a
        // rebuild through updateNotification or startForeground.
        val track = currentTrack
        val icon = if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        val playLabel = if (isPlaying) "暂停" else "播放"

        // Marked ongoing only while playing. The compact-view indices 0, 1, 2 are the previous,
        // play/pause and next actions, in the order they are added.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_cloud_small)
            .setContentTitle(track?.title ?: "小云朵故事机")
            .setContentText(track?.albumName ?: "准备播放")
            .setContentIntent(openIntent)
            .setOngoing(isPlaying)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(android.R.drawable.ic_media_previous, "上一集", prevIntent)
            .addAction(icon, playLabel, playPauseIntent)
            .addAction(android.R.drawable.ic_media_next, "下一集", nextIntent)
            .setStyle(
                MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .build()
    }

    /**
     * Posts under the same ID as the foreground notification, so it replaces that notification
     * instead of adding another.
     */
    private fun updateNotification() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, buildNotification())
    }

    /**
     * The tick is removed first and the scope cancelled next, so neither touches the player after
     * release. The last position is saved from the cached positionMs before the player is freed.
     */
    override fun onDestroy() {
        handler.removeCallbacks(tickRunnable)
        serviceScope.cancel()
        currentTrack?.let { prefs.saveTrackPosition(it.filePath, positionMs, durationMs) }
        exoPlayer.release()
        mediaSession.release()
        super.onDestroy()
    }

    /**
     * The three transport actions are sent by the notification buttons, and all four are handled
     * in onStartCommand.
     */
    companion object {
        const val CHANNEL_ID = "selmetec_playback"
        /**
         * Shared by startForeground and updateNotification so that both update one notification.
         */
        const val NOTIFICATION_ID = 1001
        const val ACTION_PLAY_PAUSE = "com.selmetec.launcher.ACTION_PLAY_PAUSE"
        const val ACTION_NEXT = "com.selmetec.launcher.ACTION_NEXT"
        const val ACTION_PREV = "com.selmetec.launcher.ACTION_PREV"
        const val ACTION_STOP = "com.selmetec.launcher.ACTION_STOP"
    }
}
