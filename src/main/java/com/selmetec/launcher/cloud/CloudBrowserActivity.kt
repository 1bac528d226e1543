/*
 * Lets the user browse one configured cloud-drive source folder by folder and save the current
 * folder's audio tracks as a mounted album. onCreate looks up the source from the "source_id"
 * extra and seeds navStack with a root level whose id depends on the source type.
 * loadCurrentFolder then lists whichever level is last on the stack. Tapping a folder pushes a
 * level and reloads, while back pops one and reloads, or finishes at the root. Each successful
 * listing is kept in currentItems so that mountCurrentFolder can extract tracks from it and pass a
 * new MountedCloudAlbum to the cloud store.
 */
package com.selmetec.launcher.cloud

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.launcher.R
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.databinding.ActivityCloudBrowserBinding
import com.selmetec.launcher.model.SourceType
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudBrowserActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCloudBrowserBinding
    private val cloudStore by lazy { SelmeTecApp.instance.cloudStore }
    private var source: CloudSourceConfig? = null

    /**
     * Breadcrumb of levels from root to the shown folder, with the last element being the folder
     * on screen; navigateUpOrFinish never pops the root, so it stays non-empty once onCreate has
     * seeded it.
     */
    internal val navStack = mutableListOf<NavLevel>()

    data class NavLevel(val folderId: String, val folderName: String)

    /**
     * Emptied when a listing starts and replaced when it succeeds; mountCurrentFolder reads it
     * instead of fetching again.
     */
    private var currentItems: List<CloudFileItem> = emptyList()
    /** The listing in flight; a newer one or leaving the screen cancels it. */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCloudBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string and is looked up like any other id; if
        // getSourceById returns null, the toast shows and the activity finishes before any view
        // setup below.
        val sourceId = intent.getStringExtra("source_id") ?: ""
        source = cloudStore.getSourceById(sourceId)
        val src = source ?: run {
            Toast.makeText(this, "未找到网盘配置", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding.tvBrowserTitle.text = "${src.type.badge} ${src.name}"
        binding.rvCloudFiles.layoutManager = LinearLayoutManager(this)

        binding.btnBrowserBack.setOnClickListener { navigateUpOrFinish() }
        binding.btnMountCurrentFolder.setOnClickListener { mountCurrentFolder() }

        // Initialize root level
        val rootId = when (src.type) {
            SourceType.QUARK -> "0"
            SourceType.BAIDU -> "/"
            else -> src.baseUrl
        }
        navStack.add(NavLevel(rootId, "根目录"))
        loadCurrentFolder()
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = navigateUpOrFinish()

    private fun navigateUpOrFinish() {
        // A size of 1 means only the root is left, so back closes the browser instead of popping
        // it.
        if (navStack.size > 1) {
            navStack.removeAt(navStack.lastIndex)
            loadCurrentFolder()
        } else {
            finish()
        }
    }

    internal fun loadCurrentFolder() {
        val src = source ?: return
        val cur = navStack.last()

        // For example, levels 根目录, Stories and Bears show as "根目录 / Stories / Bears".
        binding.tvBrowserPath.text = navStack.joinToString(" / ") { it.folderName }
        binding.progressLoading.visibility = View.VISIBLE
        binding.tvBrowserStatus.visibility = View.GONE
        binding.rvCloudFiles.visibility = View.GONE
        currentItems = emptyList()

        // Each call creates its own scope and cancels the previous listing; the listing runs on
        // the IO dispatcher and the view updates after it resume on Main.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val items = withContext(Dispatchers.IO) {
                    CloudManager.listFolder(src, cur.folderId)
                }
                currentItems = items
                binding.progressLoading.visibility = View.GONE

                // Counts playable tracks among this folder's direct items only, so three tracks
                // give the label "…发现 3 个故事音频".
                val audioCount = CloudManager.extractAudioTracks(items).size
                binding.btnMountCurrentFolder.text = if (audioCount > 0)
                    "✓ 挂载当前文件夹（发现 $audioCount 个故事音频）"
                else
                    "✓ 挂载当前文件夹到儿童桌面"

                if (items.isEmpty()) {
                    binding.tvBrowserStatus.text = "当前文件夹为空"
                    binding.tvBrowserStatus.visibility = View.VISIBLE
                } else {
                    binding.rvCloudFiles.visibility = View.VISIBLE
                    // A new adapter is built on every load; a folder tap pushes that folder's
                    // level and calls this method again, while a file tap only shows a hint.
                    binding.rvCloudFiles.adapter = CloudFileAdapter(items) { item ->
                        if (item.isFolder) {
                            navStack.add(NavLevel(item.id, item.name))
                            loadCurrentFolder()
                        } else {
                            Toast.makeText(this@CloudBrowserActivity,
                                "请点击上方按钮挂载整个文件夹，小朋友就能在桌面直接听啦",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                // Any exception from the listing or from the steps above shows its message in the
                // status text, and the file list stays hidden.
                binding.progressLoading.visibility = View.GONE
                binding.tvBrowserStatus.text = "加载失败：${e.message}"
                binding.tvBrowserStatus.visibility = View.VISIBLE
            }
        }
    }

    private fun mountCurrentFolder() {
        val src = source ?: return
        val cur = navStack.last()
        // Uses the cached listing of the shown folder; with no tracks it only shows a hint and no
        // dialog opens.
        val tracks = CloudManager.extractAudioTracks(currentItems)
        if (tracks.isEmpty()) {
            Toast.makeText(this, "当前文件夹内没有可播放的 MP3/M4A 音频，请先点进具体故事文件夹",
                Toast.LENGTH_LONG).show()
            return
        }
        val etName = EditText(this)
        etName.setText(cur.folderName)
        etName.setPadding(48, 28, 48, 28)
        AlertDialog.Builder(this)
            .setTitle("挂载到儿童桌面")
            .setMessage("共发现 ${tracks.size} 集音频，请输入卡片显示名称：")
            .setView(etName)
            .setPositiveButton("确定挂载") { _, _ ->
                val displayName = etName.text.toString().trim().ifEmpty { cur.folderName }
                // A blank name falls back to the folder name, and a fresh random UUID is generated
                // on every confirm; the album stores the folder id and the track list computed
                // before the dialog opened.
                cloudStore.saveMountedAlbum(
                    MountedCloudAlbum(
                        UUID.randomUUID().toString(),
                        src.id,
                        src.type,
                        displayName,
                        cur.folderId,
                        tracks
                    )
                )
                Toast.makeText(this,
                    "✅ 已挂载「$displayName」（${tracks.size} 集）到儿童桌面！",
                    Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Builds rows in code as single TextViews styled as white cards, with no layout file.
     */
    private class CloudFileAdapter(
        private val items: List<CloudFileItem>,
        private val onClick: (CloudFileItem) -> Unit
    ) : RecyclerView.Adapter<CloudFileAdapter.VH>() {

        inner class VH(val tv: TextView) : RecyclerView.ViewHolder(tv)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val tv = TextView(parent.context).apply {
                setBackgroundResource(R.drawable.bg_card_white)
                setPadding(36, 30, 36, 30)
                textSize = 15f
                setTextColor(parent.context.getColor(R.color.warm_ink))
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 16 }
            }
            return VH(tv)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            // Folder is checked first, then audio is judged by the file name alone through
            // isAudioFile, and anything else gets the generic icon.
            val icon = when {
                item.isFolder -> "📁"
                CloudManager.isAudioFile(item.name) -> "🎵"
                else -> "📄"
            }
            holder.tv.text = "$icon  ${item.name}"
            // The listener is set again on each bind so that a recycled row reports the item now
            // at its position.
            holder.tv.setOnClickListener { onClick(item) }
        }
    }
}
