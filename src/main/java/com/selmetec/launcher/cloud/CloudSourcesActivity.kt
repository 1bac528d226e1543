/*
 * Lists the cloud sources and mounted story albums kept in the app-wide cloudStore, and lets the
 * user add, open, delete or remove them. onCreate wires the buttons once, and onResume rebuilds
 * both lists every time the screen comes back into view. Each change writes to cloudStore first
 * and then calls renderLists, which re-reads the store and rebuilds the rows. Quark and Baidu
 * sources are added in their own login activities, while WebDAV and Aliyun are added through
 * dialogs built here. Browsable rows open CloudBrowserActivity with the source id in the
 * "source_id" extra.
 */
package com.selmetec.launcher.cloud

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.selmetec.launcher.R
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.databinding.ActivityCloudSourcesBinding
import com.selmetec.launcher.model.SourceType

import java.util.UUID

/**
 * 云端网盘管理总界面
 * 列表展示已配置的网盘源与已挂载的云端故事集，并提供快捷添加入口。
 */
class CloudSourcesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCloudSourcesBinding
    /**
     * Lazy, so the store is fetched from SelmeTecApp.instance on first use, which is the
     * renderLists call from onResume; every read and write on this screen goes through this one
     * reference.
     */
    private val cloudStore by lazy { SelmeTecApp.instance.cloudStore }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCloudSourcesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnCloudBack.setOnClickListener { finish() }

        binding.btnAddQuark.setOnClickListener {
            startActivity(Intent(this, QuarkLoginActivity::class.java))
        }
        binding.btnAddWebDav.setOnClickListener {
            showWebDavDialog()
        }
        binding.btnAddBaidu.setOnClickListener {
            startActivity(Intent(this, BaiduLoginActivity::class.java))
        }
        binding.btnAddAliyun.setOnClickListener {
            // Aliyun uses the generic credential dialog, so its saved config holds clientId and
            // clientSecret rather than a baseUrl.
            showReservedApiDialog(SourceType.ALIYUN, "阿里云盘开放平台", "ClientID", "ClientSecret")
        }
    }

    override fun onResume() {
        super.onResume()
        // Rendering here rather than in onCreate lets sources added in QuarkLoginActivity or
        // BaiduLoginActivity, and mounts made in CloudBrowserActivity, appear when the user
        // returns.
        renderLists()
    }

    /**
     * Clears each container before filling it, so repeated calls replace the rows instead of
     * appending duplicates; an empty store gets one hint line per section.
     */
    private fun renderLists() {
        // 渲染源
        binding.containerSources.removeAllViews()
        val sources = cloudStore.getSources()
        if (sources.isEmpty()) {
            binding.containerSources.addView(makeEmptyText("尚未绑定网盘，点击上方「夸克网盘」或「WebDAV」即可添加"))
        } else {
            for (s in sources) {
                val row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setBackgroundResource(R.drawable.bg_card_white)
                    // These padding and margin values are raw pixels, not dp, so the spacing
                    // changes with screen density.
                    setPadding(36, 30, 36, 30)
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = 20
                    }
                }
                val tvName = TextView(this).apply {
                    text = "${s.type.badge} ${s.name}"
                    textSize = 16f
                    setTextColor(getColor(R.color.warm_ink))
                    setTypeface(null, android.graphics.Typeface.BOLD)
                }
                val tvType = TextView(this).apply {
                    text = when (s.type) {
                        SourceType.QUARK -> "夸克网盘 · 点击选择故事文件夹"
                        // WebDAV rows show the server address instead of a fixed label.
                        SourceType.WEBDAV -> s.baseUrl
                        SourceType.BAIDU -> "百度网盘 · 点击选择故事文件夹"
                        // take(6) returns the whole string when the ID is shorter, so "abc" is
                        // shown as "abc...".
                        SourceType.ALIYUN -> "阿里云盘 · 已配置 Key: ${s.clientId.take(6)}..."
                        SourceType.LOCAL -> "本地"
                    }
                    textSize = 12f
                    setTextColor(getColor(R.color.warm_ink_secondary))
                }
                val verticalStack = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    // Width 0 with weight 1 gives the text stack all leftover width, which keeps
                    // the delete button at the right edge.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    addView(tvName)
                    addView(tvType)
                }
                val btnDelete = TextView(this).apply {
                    text = "删除"
                    textSize = 13f
                    setTextColor(getColor(R.color.peach_pink))
                    setPadding(24, 12, 8, 12)
                    // The lambda captures s from this loop pass, so the confirmation dialog
                    // deletes this row's own source id.
                    setOnClickListener {
                        AlertDialog.Builder(this@CloudSourcesActivity)
                            .setTitle("删除网盘源")
                            .setMessage("确定移除「${s.name}」及其挂载的云端故事集吗？")
                            .setPositiveButton("删除") { _, _ ->
                                cloudStore.deleteSource(s.id)
                                // Re-renders both sections, because the mounted-album list is
                                // re-read from the store as well.
                                renderLists()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
                row.addView(verticalStack)
                row.addView(btnDelete)
                row.setOnClickListener {
                    // Only these three types open the browser; ALIYUN and LOCAL rows show a toast
                    // instead.
                    if (s.type == SourceType.QUARK || s.type == SourceType.WEBDAV || s.type == SourceType.BAIDU) {
                        startActivity(Intent(this, CloudBrowserActivity::class.java).putExtra("source_id", s.id))
                    } else {
                        Toast.makeText(this, "${s.type.displayName}已保存配置，当前建议通过 WebDAV / OpenList 直接挂载播放", Toast.LENGTH_LONG).show()
                    }
                }
                binding.containerSources.addView(row)
            }
        }

        // 渲染已挂载 album
        binding.containerMountedAlbums.removeAllViews()
        val mounts = cloudStore.getMountedAlbums()
        if (mounts.isEmpty()) {
            binding.containerMountedAlbums.addView(makeEmptyText("暂未挂载云端故事文件夹，点击上方已绑定网盘进入目录勾选"))
        } else {
            for (m in mounts) {
                val row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setBackgroundResource(R.drawable.bg_card_white)
                    setPadding(36, 28, 36, 28)
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        bottomMargin = 18
                    }
                }
                val tv = TextView(this).apply {
                    // The episode count in brackets is the size of the album's tracks list.
                    text = "${m.sourceType.badge} ${m.name}（${m.tracks.size} 集）"
                    textSize = 15f
                    setTextColor(getColor(R.color.warm_ink))
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                }
                val btnRemove = TextView(this).apply {
                    text = "移除"
                    textSize = 13f
                    setTextColor(getColor(R.color.peach_pink))
                    setPadding(24, 8, 8, 8)
                    setOnClickListener {
                        // Unlike source deletion, this removes the mount at once with no
                        // confirmation dialog, then redraws.
                        cloudStore.removeMountedAlbum(m.id)
                        renderLists()
                    }
                }
                row.addView(tv)
                row.addView(btnRemove)
                binding.containerMountedAlbums.addView(row)
            }
        }
    }

    /**
     * Builds the placeholder line shown when a section has no entries.
     */
    private fun makeEmptyText(msg: String) = TextView(this).apply {
        text = msg
        textSize = 13f
        setTextColor(getColor(R.color.warm_ink_secondary))
        setPadding(12, 12, 12, 16)
    }

    private fun showWebDavDialog() {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 12)
        }
        val etName = EditText(this).apply { hint = "名称（如：家里NAS / AList）"; setText("WebDAV 网盘") }
        val etUrl = EditText(this).apply { hint = "WebDAV 地址（如 http://192.168.1.10:5244/dav/）"; inputType = android.text.InputType.TYPE_TEXT_VARIATION_URI or android.text.InputType.TYPE_CLASS_TEXT }
        val etUser = EditText(this).apply { hint = "用户名（可选）" }
        val etPass = EditText(this).apply { hint = "密码 / 应用专用密码（可选）"; inputType = android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT }
        container.addView(etName)
        container.addView(etUrl)
        container.addView(etUser)
        container.addView(etPass)

        AlertDialog.Builder(this)
            .setTitle("🌐 添加 WebDAV 网盘")
            .setMessage("支持坚果云、群晖/飞牛/极空间 NAS，或通过 AList/OpenList 挂载百度/阿里/夸克网盘")
            .setView(container)
            .setPositiveButton("保存并浏览") { _, _ ->
                val baseUrl = etUrl.text.toString().trim()
                if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
                    Toast.makeText(this, "请输入 http:// 或 https:// 开头的有效地址", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // A new random UUID is used on each save, so saving the same address twice creates
                // two sources. A blank name falls back to the default label, and the password is
                // kept untrimmed while the username is trimmed.
                val config = CloudSourceConfig(
                    id = UUID.randomUUID().toString(),
                    type = SourceType.WEBDAV,
                    name = etName.text.toString().trim().ifEmpty { "WebDAV 网盘" },
                    baseUrl = baseUrl,
                    username = etUser.text.toString().trim(),
                    password = etPass.text.toString()
                )
                // Saves, redraws, then opens the browser on the new id; returning from the browser
                // triggers onResume and another redraw.
                cloudStore.saveSource(config)
                renderLists()
                startActivity(Intent(this, CloudBrowserActivity::class.java).putExtra("source_id", config.id))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * A generic form for source types that need an ID and a secret; the labels are used in the
     * hints and in the empty-ID toast.
     */
    private fun showReservedApiDialog(type: SourceType, platformName: String, labelId: String, labelSecret: String) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 12)
        }
        val etId = EditText(this).apply { hint = "输入 $labelId" }
        val etSecret = EditText(this).apply { hint = "输入 $labelSecret"; inputType = android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT }
        container.addView(etId)
        container.addView(etSecret)

        AlertDialog.Builder(this)
            .setTitle("☁️ 配置 ${type.displayName}")
            .setMessage("可在 $platformName 申请个人开发者凭据并保存在此处；若暂未申请，推荐使用「WebDAV + OpenList/AList」免审核直接挂载。")
            .setView(container)
            .setPositiveButton("保存凭据") { _, _ ->
                val clientId = etId.text.toString().trim()
                // Only the ID is required; an empty secret is saved as an empty string.
                if (clientId.isEmpty()) {
                    Toast.makeText(this, "请输入 $labelId", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The name is always the type's displayName, so repeated saves produce rows with
                // the same name that differ only by id.
                val config = CloudSourceConfig(
                    id = UUID.randomUUID().toString(),
                    type = type,
                    name = type.displayName,
                    clientId = clientId,
                    clientSecret = etSecret.text.toString().trim()
                )
                cloudStore.saveSource(config)
                // This path stays on the list and does not open the browser, since these rows are
                // not browsable.
                Toast.makeText(this, "${type.displayName} 凭据已保存", Toast.LENGTH_SHORT).show()
                renderLists()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
