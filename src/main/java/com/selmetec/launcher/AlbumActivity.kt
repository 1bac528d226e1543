/*
 * Shows one album's tracks with each track's progress and starts or resumes playback. The album is
 * found by rescanning StoryRepository and matching the "album_path" intent extra against each
 * album's dirPath. The activity binds to StoryPlaybackService, registers itself as a listener, and
 * rebuilds the track list on create, on resume, on connection and on every state callback. Tapping
 * a row or the resume button hands the album's tracks to the service and opens PlayerActivity.
 * onDestroy removes the listener once connected and unbinds whenever the bind was made.
 */
package com.selmetec.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.databinding.ActivityAlbumBinding
import com.selmetec.launcher.databinding.ItemTrackRowBinding
import com.selmetec.launcher.model.StoryAlbum
import com.selmetec.launcher.model.StoryTrack
import com.selmetec.launcher.service.StoryPlaybackService

/**
 * 专辑详情：曲目列表 + 每集进度 + 继续播放
 */
class AlbumActivity : AppCompatActivity(), StoryPlaybackService.Listener {

    private val prefs by lazy { SelmeTecApp.instance.prefs }
    private lateinit var binding: ActivityAlbumBinding
    private var album: StoryAlbum? = null
    private var playbackService: StoryPlaybackService? = null
    /**
     * Set by the bind in onCreate and on connection, cleared on disconnect or destroy; onDestroy
     * uses it to decide whether to remove the listener and unbind.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the service returns its LocalBinder, so it works only for an
            // in-process bind.
            playbackService = (service as StoryPlaybackService.LocalBinder).getService()
            playbackService?.addListener(this@AlbumActivity)
            bound = true
            // Redraw once the service is known, because earlier refreshes had no current track or
            // playing state to highlight.
            refreshList()
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            playbackService = null
            bound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlbumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.rvTracks.layoutManager = LinearLayoutManager(this)

        val path = intent.getStringExtra("album_path")
        // If the extra is missing or no dirPath matches, album stays null: the header stays blank,
        // the resume button gets no listener, and refreshList returns early, so the list stays
        // empty.
        album = StoryRepository.scanAlbums(prefs, SelmeTecApp.instance.cloudStore).firstOrNull { it.dirPath == path }
        album?.let { alb ->
            binding.tvHeaderEmoji.text = alb.emoji
            binding.tvHeaderTitle.text = alb.name
            binding.tvHeaderSub.text = "共 ${alb.tracks.size} 集 · 自动连播"

            val headerBg = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(alb.cardColorStart, alb.cardColorEnd)
            )
            binding.albumHeader.background = headerBg

            binding.btnPlayResumeAlbum.setOnClickListener {
                val lastPath = prefs.getAlbumLastTrack(alb.dirPath)
                // indexOfFirst gives -1 when nothing is saved or the saved file is no longer in
                // the album, and coerceAtLeast(0) then starts from the first track. For example, a
                // saved third track gives 2, while a missing one gives -1 and becomes 0.
                val idx = alb.tracks.indexOfFirst { t ->
                    t.filePath == lastPath
                }.coerceAtLeast(0)
                playIndex(alb, idx, autoResume = true)
            }
        }

        bound = bindService(Intent(this, StoryPlaybackService::class.java), connection, BIND_AUTO_CREATE)
        // The service is usually not connected yet, so this first draw has no highlighted row;
        // onServiceConnected draws the list again.
        refreshList()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onDestroy() {
        if (bound) {
            playbackService?.removeListener(this)
            unbindService(connection)
            bound = false
        }
        super.onDestroy()
    }

    private fun playIndex(album: StoryAlbum, index: Int, autoResume: Boolean) {
        // If the service is not connected yet, the playlist call is skipped but PlayerActivity
        // still opens.
        playbackService?.playPlaylist(album.tracks, index, autoResume)
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    private fun refreshList() {
        val alb = album ?: return
        val currentPath = playbackService?.currentTrack?.filePath
        val isPlaying = playbackService?.isPlaying == true
        // A new adapter is built on each refresh instead of being notified of changes, so each
        // adapter holds a fixed snapshot of the current path and playing flag.
        binding.rvTracks.adapter = TrackAdapter(alb.tracks, currentPath, isPlaying) { idx ->
            playIndex(alb, idx, autoResume = true)
        }
    }

    override fun onStateChanged() {
        // The adapter swap is posted to the main thread whichever thread the service calls from.
        runOnUiThread { refreshList() }
    }

    override fun onRestRequired(reason: String) {
        // The reason text is ignored; the screen just closes.
        runOnUiThread { finish() }
    }

    private fun formatTime(ms: Long): String {
        // 75300 ms gives 75 s and "01:15". Minutes are not wrapped into hours, so 3725000 ms gives
        // "62:05".
        val sec = (ms / 1000).coerceAtLeast(0L)
        return "%02d:%02d".format(sec / 60, sec % 60)
    }

    private inner class TrackAdapter(
        private val items: List<StoryTrack>,
        private val currentPath: String?,
        private val isPlaying: Boolean,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<TrackAdapter.VH>() {

        inner class VH(val b: ItemTrackRowBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemTrackRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(b)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val t = items[position]
            val isCurrent = t.filePath == currentPath
            val isDone = prefs.isTrackCompleted(t.filePath)
            val savedPos = prefs.getTrackPosition(t.filePath)

            holder.b.tvTrackTitle.text = t.title
            // A finished track shows a check mark instead of its number, unless it is the current
            // one. For example, a finished third track shows "✓" instead of "3".
            holder.b.tvTrackBadge.text = if (isDone && !isCurrent) "✓" else (position + 1).toString()

            if (isCurrent) {
                holder.b.trackRowRoot.setBackgroundResource(R.drawable.bg_pill_warm)
                holder.b.tvTrackTitle.setTextColor(android.graphics.Color.parseColor("#E66B2B"))
                holder.b.tvTrackPlayIcon.text = if (isPlaying) "🔊" else "⏸"
                holder.b.tvTrackStatus.visibility = View.VISIBLE
                holder.b.tvTrackStatus.text = if (isPlaying) "正在播放" else "已暂停"
            } else {
                holder.b.trackRowRoot.setBackgroundResource(R.drawable.bg_card_white)
                holder.b.tvTrackTitle.setTextColor(android.graphics.Color.parseColor("#3D2C2E"))
                holder.b.tvTrackPlayIcon.text = "▶"
                if (isDone) {
                    holder.b.tvTrackStatus.visibility = View.VISIBLE
                    holder.b.tvTrackStatus.text = "已听完"
                } else if (savedPos > 5000) {
                    holder.b.tvTrackStatus.visibility = View.VISIBLE
                    holder.b.tvTrackStatus.text = "上次听到 ${formatTime(savedPos)}"
                } else {
                    holder.b.tvTrackStatus.visibility = View.GONE
                }
            }

            // The bound position stays valid because the adapter's list never changes during its
            // lifetime; each refresh replaces the whole adapter.
            holder.itemView.setOnClickListener { onClick(position) }
        }
    }
}
