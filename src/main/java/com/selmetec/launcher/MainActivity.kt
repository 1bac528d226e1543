/*
 * Serves as the home screen. It scans albums into a grid, shows a continue-listening card, a
 * remaining-time badge and a rest overlay, and puts parent settings behind a PIN dialog. It starts
 * and binds StoryPlaybackService and registers itself as a listener, so that service callbacks
 * re-run refreshUi on the UI thread. refreshUi reads both the bound service (when connected) and
 * prefs, so it runs from onResume, after connecting, after permission results and on each state
 * callback. A lock-task request that arrives by intent extra is only stored as a flag and is acted
 * on in the next onResume.
 */
package com.selmetec.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.databinding.ActivityMainBinding
import com.selmetec.launcher.databinding.ItemAlbumCardBinding
import com.selmetec.launcher.model.SourceType
import com.selmetec.launcher.model.StoryAlbum
import com.selmetec.launcher.service.StoryPlaybackService
import java.util.Calendar

/**
 * 首页（桌面启动器）
 *
 * 功能：
 *   - 展示所有相册（大图标卡片）
 *   - 继续上次收听（顶部高亮卡片）
 *   - 每日剩余时间显示
 *   - 长按家长锁图标 / 点击休息遮罩 → 弹出 PIN 验证 → 进入家长控制中心
 */
class MainActivity : AppCompatActivity(), StoryPlaybackService.Listener {


    companion object {
        /**
         * Boolean intent extra; when true, the next onResume calls startLockTask rather than
         * acting right away.
         */
        const val EXTRA_REQUEST_PIN = "extra_request_pin"
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * Lazy, so the app singleton's prefs are fetched on first use rather than when the activity is
     * constructed.
     */
    private val prefs by lazy { SelmeTecApp.instance.prefs }

    /**
     * Null until onServiceConnected and again after a disconnect; every use copies it to a local
     * and goes through safe calls.
     */
    private var playbackService: StoryPlaybackService? = null
    /**
     * Becomes true with the bind in onCreate and again in onServiceConnected, so onDestroy unbinds
     * even before a connection has arrived.
     */
    private var bound = false
    /**
     * Set in onCreate or onNewIntent and consumed, then reset, in the next onResume.
     */
    private var pendingPinRequest = false
    /**
     * Last scan result; openOrResumeLastTrack searches it by dirPath, so the continue card only
     * resumes albums present in the latest scan.
     */
    private var albums: List<StoryAlbum> = emptyList()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Registering here is what routes onStateChanged and onRestRequired to this activity;
            // onDestroy removes it again.
            playbackService = (service as StoryPlaybackService.LocalBinder).getService().also {
                it.addListener(this@MainActivity)
            }
            bound = true
            // Once connected, the continue card can prefer the service's current track over prefs,
            // so the screen is redrawn.
            refreshUi()
        }
        override fun onServiceDisconnected(name: ComponentName) {
            // Only the reference and flag are cleared; the listener is not removed on this path.
            playbackService = null
            bound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 相册网格 3 列（大屏平板）/ 2 列（小屏）
        val spanCount = if (resources.configuration.screenWidthDp >= 600) 3 else 2
        // For example, a screen 720dp wide gets 3 columns and one 411dp wide gets 2.
        binding.rvAlbums.layoutManager = GridLayoutManager(this, spanCount)

        // 锁图标：点击提示 + 长按进入家长控制中心（需先验证 PIN）
        binding.btnParentLock.setOnClickListener {
            Toast.makeText(this, "请爸爸妈妈长按锁图标进入家长设置", Toast.LENGTH_SHORT).show()
        }
        // Returning true consumes the long press, so the click listener's toast does not also
        // fire.
        binding.btnParentLock.setOnLongClickListener {
            showParentPinDialog()
            true
        }
        // The rest overlay's unlock button opens the same PIN dialog, giving parents a way past
        // the bedtime or limit overlay.
        binding.btnRestParentUnlock.setOnClickListener {
            showParentPinDialog()
        }

        // 继续收听大卡片：点击直接恢复上次播放并跳到播放页
        binding.continueCard.setOnClickListener {
            openOrResumeLastTrack()
        }
        binding.btnContinuePlay.setOnClickListener {
            // With a track loaded in the service the button acts as play/pause; otherwise it
            // rebuilds the playlist from prefs, as the card does.
            val svc = playbackService
            if (svc?.currentTrack != null) {
                svc.togglePlayPause()
            } else {
                openOrResumeLastTrack()
            }
        }

        // 请求存储权限（Android 13+ 是 READ_MEDIA_AUDIO）
        ensureStoragePermission()

        // 启动并绑定播放服务
        val svcIntent = Intent(this, StoryPlaybackService::class.java)
        // Starting before binding keeps the service running apart from this binding, so unbinding
        // in onDestroy does not by itself end it.
        startService(svcIntent)
        bound = bindService(svcIntent, connection, Context.BIND_AUTO_CREATE)
        // The callback is enabled and its body is empty, so back presses on this screen do
        // nothing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 拦截返回键，防止退出首页
            }
        })

        // 处理 intent 中的锁定请求
        if (intent?.getBooleanExtra(EXTRA_REQUEST_PIN, false) == true) {
            // Removing the extra from the activity's own intent keeps a later read of that intent
            // from requesting lock task again.
            pendingPinRequest = true
            intent?.removeExtra(EXTRA_REQUEST_PIN)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra(EXTRA_REQUEST_PIN, false) == true) {
            // setIntent is not called, so only the flag carries the request on to onResume.
            pendingPinRequest = true
            // 清除 extra 防止重复触发
            intent.removeExtra(EXTRA_REQUEST_PIN)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rescanning on every resume picks up albums changed while the user was away, for example
        // in parent settings.
        loadAlbums()
        refreshUi()
        // 有锁定请求时执行 startLockTask
        if (pendingPinRequest) {
            pendingPinRequest = false
            // Posting defers startLockTask until the view is attached and the resume has finished.
            binding.root.post {
                try {
                    startLockTask()
                } catch (e: Exception) {
                    Toast.makeText(this, "请在系统设置 → 安全 中开启「应用固定 / 屏幕固定」", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroy() {
        // The listener is removed before unbinding so the service holds no reference to the
        // destroyed activity.
        if (bound) {
            playbackService?.removeListener(this)
            unbindService(connection)
            bound = false
        }
        super.onDestroy()
    }

    // ── 权限 ────────────────────────────────────────────────────────

    private fun ensureStoragePermission() {
        val perms = mutableListOf<String>()
        // On API 33+ audio-read and notification permissions are checked; older releases need only
        // READ_EXTERNAL_STORAGE. Only missing ones are requested, so a fully granted app makes no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED)
                perms.add(android.Manifest.permission.READ_MEDIA_AUDIO)
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                perms.add(android.Manifest.permission.POST_NOTIFICATIONS)
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                perms.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (perms.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, perms.toTypedArray(), 100)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // The request code and grant results are not inspected; any result, granted or denied,
        // triggers a rescan and redraw.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 权限授予后立即刷新相册
        loadAlbums()
        refreshUi()
    }

    // ── 相册扫描 ─────────────────────────────────────────────────────

    private fun loadAlbums() {
        // An empty scan hides the grid and shows the empty-state hint instead.
        albums = StoryRepository.scanAlbums(prefs, SelmeTecApp.instance.cloudStore)
        if (albums.isEmpty()) {
            binding.rvAlbums.visibility = View.GONE
            binding.tvEmptyHint.visibility = View.VISIBLE
        } else {
            binding.rvAlbums.visibility = View.VISIBLE
            binding.tvEmptyHint.visibility = View.GONE
            // A new adapter is created on each scan; a tap opens AlbumActivity with the album's
            // directory path and name as extras.
            binding.rvAlbums.adapter = AlbumAdapter(albums) { album ->
                startActivity(Intent(this, AlbumActivity::class.java).apply {
                    putExtra("album_path", album.dirPath)
                    putExtra("album_name", album.name)
                })
            }
        }
    }

    // ── UI 刷新 ─────────────────────────────────────────────────────

    private fun refreshUi() {
        // 问候语（按时段）
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 5–11 are morning and 12–17 afternoon; every other hour, including 0–4, falls to
        // the evening greeting.
        binding.tvGreeting.text = when (hour) {
            in 5..11  -> "早上好，宝贝 ☀️"
            in 12..17 -> "下午好，宝贝 ☁️"
            else      -> "晚上好，宝贝 🌙"
        }

        // 剩余时长徽章
        if (prefs.dailyLimitEnabled && prefs.dailyLimitMinutes > 0) {
            // Rounds up to whole minutes: 61 seconds gives (61+59)/60 = 2, 1 second gives 1, and 0
            // gives 0.
            val remMin = ((prefs.getRemainingSecondsToday() + 59) / 60).toInt()
            binding.tvRemainingBadge.text = "⏳ 今日还可听 $remMin 分钟"
        } else {
            binding.tvRemainingBadge.text = "☁️ 自由收听模式"
        }

        // 继续收听：优先用服务当前歌曲（最准确），其次用 prefs 里的最后一首
        val svc = playbackService
        val lastTrack = svc?.currentTrack
        // Each field falls back on its own, so with no current track all three come from prefs.
        val lastPath  = lastTrack?.filePath ?: prefs.lastPlayedTrackPath
        val lastTitle = lastTrack?.title    ?: prefs.lastPlayedTrackTitle
        val lastAlbum = lastTrack?.albumName ?: prefs.lastPlayedAlbumName

        // The card needs both a path and a title; a missing album name falls back to a default
        // label.
        if (!lastPath.isNullOrEmpty() && !lastTitle.isNullOrEmpty()) {
            binding.continueCard.visibility = View.VISIBLE
            binding.tvContinueTitle.text = lastTitle
            binding.tvContinueAlbum.text = lastAlbum ?: "故事集"
            // A null service counts as not playing.
            val isPlaying = svc?.isPlaying == true
            binding.tvContinueLabel.text = if (isPlaying) "🎵 正在播放" else "✨ 继续上次收听"
            binding.btnContinuePlay.text = if (isPlaying) "❚❚" else "▶"
        } else {
            binding.continueCard.visibility = View.GONE
        }

        // 休息遮罩
        when {
            // Bedtime is checked first, so when bedtime and the daily limit both apply, the
            // bedtime message is shown.
            prefs.isInBedtimeNow() -> {
                showRestOverlay("现在是晚安休息时间啦 🌙", "明天早上我们再一起听好听的故事吧 ☁️")
            }
            prefs.isDailyLimitReached() -> {
                showRestOverlay("小耳朵要休息啦 ☁️", "今天听故事的时间已经用完啦，明天再听吧")
            }
            else -> {
                binding.restOverlay.visibility = View.GONE
            }
        }
    }

    private fun openOrResumeLastTrack() {
        val svc = playbackService
        // With a track already loaded, the player is opened without changing playback.
        if (svc?.currentTrack != null) {
            startActivity(Intent(this, PlayerActivity::class.java))
            return
        }
        // A missing album path or track path, or an album absent from the current scan, ends here
        // with no action.
        val lastAlbumPath = prefs.lastPlayedAlbumPath ?: return
        val lastTrackPath = prefs.lastPlayedTrackPath ?: return
        val targetAlbum = albums.firstOrNull { it.dirPath == lastAlbumPath } ?: return
        // indexOfFirst returns -1 when the track is no longer in the album, and coerceAtLeast(0)
        // then starts at the first track; for tracks A, B, C and a saved path D, play starts at A.
        val startIndex = targetAlbum.tracks.indexOfFirst { it.filePath == lastTrackPath }.coerceAtLeast(0)
        // If the service is not bound yet, svc is null and nothing is queued, but the player
        // screen still opens.
        svc?.playPlaylist(targetAlbum.tracks, startIndex, true)
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    private fun showRestOverlay(title: String, desc: String) {
        binding.tvRestTitle.text = title
        binding.tvRestDesc.text  = desc
        binding.restOverlay.visibility = View.VISIBLE
    }

    private fun showParentPinDialog() {
        val input = EditText(this).apply {
            hint = "请输入家长 PIN 码"
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                        android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle("🔒 家长验证")
            .setView(input)
            .setPositiveButton("进入") { _, _ ->
                if (input.text.toString() == prefs.parentPin) {
                    startActivity(Intent(this, ParentControlActivity::class.java))
                } else {
                    Toast.makeText(this, "PIN 码不正确", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── StoryPlaybackService.Listener ───────────────────────────────

    override fun onStateChanged() {
        // Listener callbacks may arrive off the main thread, so the redraw is posted with
        // runOnUiThread.
        runOnUiThread { refreshUi() }
    }

    override fun onRestRequired(reason: String) {
        // The service's reason text is shown as given, without running refreshUi.
        runOnUiThread { showRestOverlay("小耳朵要休息啦 🌙", reason) }
    }

    // ── 相册列表 Adapter（内联，仅首页使用） ────────────────────────

    private class AlbumAdapter(
        private val items: List<StoryAlbum>,
        private val onClick: (StoryAlbum) -> Unit
    ) : RecyclerView.Adapter<AlbumAdapter.VH>() {

        inner class VH(val b: ItemAlbumCardBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemAlbumCardBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return VH(b)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val album = items[position]
            holder.b.tvAlbumEmoji.text = album.emoji
            holder.b.tvAlbumName.text  = album.name
            // 多源时集数前缀加来源标签
            val badge = if (album.sourceType != SourceType.LOCAL)
                album.sourceType.badge + " " else ""
            // The completed count is appended only when above zero, for example 12 tracks with 3
            // completed.
            holder.b.tvAlbumCount.text = if (album.completedCount > 0)
                "${badge}${album.tracks.size} 集 · 已听 ${album.completedCount}"
            else
                "${badge}${album.tracks.size} 集"

            // 用渐变色设置卡片背景
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(album.cardColorStart, album.cardColorEnd)
            ).apply {
                // Converts 24dp to pixels: a density of 2.0 gives a 48px corner radius.
                cornerRadius = holder.itemView.resources.displayMetrics.density * 24f
            }
            holder.b.cardContainer.background = gd

            // The listener is set again on each bind, so a recycled holder reports the album at
            // its current position.
            holder.itemView.setOnClickListener { onClick(album) }
        }
    }
}
