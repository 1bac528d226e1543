/*
 * Lets the user sign in to the Quark cloud drive inside a WebView and turns the session cookies
 * into a saved cloud source. onCreate wires the buttons and loads the site. After each page load,
 * collectQuarkCookies merges cookies from three Quark hosts, and the hint text changes once a
 * __pus or __puus cookie shows up. The extract button or the manual paste dialog passes a
 * non-blank cookie string to verifyAndSaveCookie. That method checks the cookie with a folder
 * listing off the main thread, stores a CloudSourceConfig, and opens CloudBrowserActivity for it.
 */
package com.selmetec.launcher.cloud

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.databinding.ActivityQuarkLoginBinding
import com.selmetec.launcher.model.SourceType
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 夸克网盘登录 Activity（WebView 自动提取 Cookie）。
 */
class QuarkLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQuarkLoginBinding
    /**
     * Lazy, so the app-wide store is only looked up when a verified cookie is first saved.
     */
    private val cloudStore by lazy { SelmeTecApp.instance.cloudStore }
    /** Verification runs here and is cancelled when the screen goes away. */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQuarkLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnQuarkBack.setOnClickListener { finish() }
        binding.btnExtractCookie.setOnClickListener { extractAndVerifyCookie() }
        binding.btnManualCookie.setOnClickListener { showManualCookieDialog() }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are accepted for this WebView so that cookies set by other hosts
        // during the login flow are kept, not only those of the loaded page.
        cookieManager.setAcceptThirdPartyCookies(binding.webViewQuark, true)

        binding.webViewQuark.apply {
            settings.javaScriptEnabled  = true
            settings.domStorageEnabled  = true
            settings.databaseEnabled    = true
            settings.useWideViewPort    = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.mixedContentMode   = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // The WebView sends a desktop Chrome user agent instead of its own default one.
            settings.userAgentString    =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
            webChromeClient = WebChromeClient()
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // 检测夸克登录态 Cookie 关键信息
                    val cookie = collectQuarkCookies()
                    // This check only updates the hint; nothing is saved until the user presses
                    // the extract button.
                    if (cookie.contains("__pus=") || cookie.contains("__puus=")) {
                        binding.tvQuarkHint.text = "✅ 已检测到夸克登录态！请点击右上角「完成导入」"
                    }
                }
            }
            loadUrl("https://pan.quark.cn/")
        }
    }

    /**
     * 收集夸克相关域的 Cookie（pan.quark.cn / drive-pc.quark.cn / quark.cn）
     */
    private fun collectQuarkCookies(): String {
        val cm = CookieManager.getInstance()
        // flush writes the current cookie jar to storage before the three hosts are read.
        cm.flush()
        val candidates = listOfNotNull(
            cm.getCookie("https://pan.quark.cn"),
            cm.getCookie("https://drive-pc.quark.cn"),
            cm.getCookie("https://quark.cn")
        )
        // Keyed by cookie name, so a name seen on a later host overwrites the earlier value but
        // keeps its first position. For example, "a=1; b=2" from pan.quark.cn plus "a=3" from
        // quark.cn gives "a=3; b=2".
        val map = LinkedHashMap<String, String>()
        candidates.forEach { raw ->
            raw.split(";").forEach { item ->
                val index = item.indexOf('=')
                // Splitting at the first '=' keeps any further '=' inside the value. Pieces with
                // no '=' or an empty name, such as "=x", are dropped.
                if (index > 0) {
                    map[item.substring(0, index).trim()] = item.substring(index + 1).trim()
                }
            }
        }
        // Returns an empty string when none of the hosts has cookies, which extractAndVerifyCookie
        // treats as not logged in.
        return map.entries.joinToString("; ") { "${it.key}=${it.value}" }
    }

    private fun extractAndVerifyCookie() {
        val cookie = collectQuarkCookies()
        if (cookie.isBlank()) {
            Toast.makeText(this, "暂未检测到夸克登录 Cookie，请先完成登录", Toast.LENGTH_SHORT).show()
            return
        }
        verifyAndSaveCookie(cookie)
    }

    private fun showManualCookieDialog() {
        val editText = EditText(this).apply {
            hint = "粘贴从浏览器复制的夸克 Cookie（含 __pus / __puus）"
            setPadding(40, 28, 40, 28)
        }
        AlertDialog.Builder(this)
            .setTitle("手动导入夸克 Cookie")
            .setView(editText)
            .setPositiveButton("验证并导入") { _, _ ->
                val raw = editText.text.toString().trim()
                // Pasted text is only trimmed, not parsed or merged, and goes to verification
                // exactly as entered.
                if (raw.isNotEmpty()) verifyAndSaveCookie(raw)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 验证 Cookie 可用性后保存到 CloudStore
     */
    private fun verifyAndSaveCookie(cookie: String) {
        binding.tvQuarkHint.text = "⏳ 正在验证夸克网盘连接..."
        // Runs on the main dispatcher so the toast, hint and navigation below can touch views
        // directly after the IO call returns.
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The listing result is discarded. If the call throws, control jumps to the
                    // catch block and nothing is saved.
                    QuarkClient.listFolder(cookie, "0")  // 验证读权限
                }
                // Each successful import builds a config with a fresh random id.
                val config = CloudSourceConfig(
                    id     = UUID.randomUUID().toString(),
                    type   = SourceType.QUARK,
                    name   = "我的夸克网盘",
                    cookie = cookie
                )
                cloudStore.saveSource(config)
                Toast.makeText(this@QuarkLoginActivity, "✅ 夸克网盘绑定成功！", Toast.LENGTH_SHORT).show()
                // The browser screen receives the new source's id under "source_id".
                startActivity(
                    Intent(this@QuarkLoginActivity, CloudBrowserActivity::class.java)
                        .putExtra("source_id", config.id)
                )
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                // On failure the activity stays open with the error in the hint, so the user can
                // log in again or paste another cookie.
                binding.tvQuarkHint.text = "❌ 验证失败：${e.message}"
                Toast.makeText(
                    this@QuarkLoginActivity,
                    e.message ?: "验证失败",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
