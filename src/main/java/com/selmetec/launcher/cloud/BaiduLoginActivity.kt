/*
 * Obtains Baidu netdisk credentials, either from cookies left by a login in the embedded WebView
 * or from a cookie or access token pasted into a dialog, and hands them to verifyAndSave. onCreate
 * configures the WebView and loads the mobile login page. After each page load, the merged cookies
 * from collectBaiduCookies are checked for BDUSS to update the hint. The extract button and the
 * manual dialog both end in verifyAndSave. verifyAndSave lists the root folder on the IO
 * dispatcher, then saves the source, opens CloudBrowserActivity with its id and finishes, or shows
 * the error and stays open.
 */
package com.selmetec.launcher.cloud

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.databinding.ActivityBaiduLoginBinding
import com.selmetec.launcher.model.SourceType
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * BaiduLoginActivity — 百度网盘 Cookie 提取器
 *
 * 通过 WebView 登录后合并多个域名的 Cookie，或手动粘贴 Cookie / AccessToken。
 */
class BaiduLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBaiduLoginBinding
    /**
     * Resolved lazily, so the application's cloudStore is first read when a verified source is
     * saved.
     */
    private val cloudStore by lazy { SelmeTecApp.instance.cloudStore }
    /** Verification runs here and is cancelled when the screen goes away. */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBaiduLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBaiduBack.setOnClickListener  { finish() }
        binding.btnBaiduExtract.setOnClickListener { extractAndVerifyCookie() }
        binding.btnBaiduManual.setOnClickListener  { showManualDialog() }

        // ── WebView 配置 ──────────────────────────────────────────
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Lets this WebView keep cookies set by pages of other domains, which the login flow
            // across passport and pan hosts can produce.
            setAcceptThirdPartyCookies(binding.webViewBaidu, true)
        }

        binding.webViewBaidu.settings.apply {
            javaScriptEnabled               = true
            domStorageEnabled               = true
            databaseEnabled                 = true
            useWideViewPort                 = true
            loadWithOverviewMode            = true
            setSupportZoom(true)
            builtInZoomControls             = true
            displayZoomControls             = false
            // HTTP subresources are blocked on HTTPS pages.
            mixedContentMode                = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // 使用移动浏览器 UA
            userAgentString = "Mozilla/5.0 (Linux; Android 13; Pixel 6) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        }

        binding.webViewBaidu.webChromeClient = WebChromeClient()

        binding.webViewBaidu.webViewClient = object : WebViewClient() {
            // Runs after every page load, so the hint changes as soon as any page leaves BDUSS in
            // the merged cookies. Nothing here resets the hint once it is set.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 自动检测是否已登录
                val cookie = collectBaiduCookies()
                if (cookie.contains("BDUSS=")) {
                    binding.tvBaiduHint.text = "✅ 已检测到百度网盘登录态！请点击右上角「完成导入」"
                }
            }
        }

        // WAP 版登录页
        binding.webViewBaidu.loadUrl(
            "https://wappass.baidu.com/passport/?login&tpl=netdisk&u=https%3A%2F%2Fpan.baidu.com%2Fdisk%2Fmain"
        )
    }

    // ── Cookie 提取 ───────────────────────────────────────────────

    /**
     * 合并 pan / 主域 / passport 三个域名的 Cookie，同名项以后者为准
     */
    private fun collectBaiduCookies(): String {
        val cm = CookieManager.getInstance()
        // Writes the in-memory cookie store to persistent storage before the cookies are read
        // below.
        cm.flush()
        val domains = listOf(
            "https://pan.baidu.com",
            "https://baidu.com",
            "https://passport.baidu.com"
        )
        // Domains with no cookies return null and are dropped. toMap keeps the first position of a
        // name but the last value, so pan "BDUSS=a; X=1" plus passport "BDUSS=b" gives "BDUSS=b;
        // X=1". Pieces without '=' or with an empty name are discarded. Values split at the first
        // '=', so a value that contains '=' stays whole.
        return domains.mapNotNull { cm.getCookie(it) }
            .flatMap { it.split(";") }
            .mapNotNull { pair ->
                val idx = pair.indexOf('=')
                if (idx > 0) pair.substring(0, idx).trim() to pair.substring(idx + 1).trim()
                else null
            }
            .toMap()
            .entries.joinToString("; ") { "${it.key}=${it.value}" }
    }

    private fun extractAndVerifyCookie() {
        // Only the presence of BDUSS is checked here; whether the cookie works is left to the
        // folder listing in verifyAndSave, and the access token is passed as empty.
        val cookie = collectBaiduCookies()
        if (!cookie.contains("BDUSS=")) {
            Toast.makeText(this, "尚未检测到登录态（BDUSS），请先完成百度账号登录", Toast.LENGTH_LONG).show()
            return
        }
        verifyAndSave(cookie, accessToken = "")
    }

    // ── 手动粘贴入口 ─────────────────────────────────────────────

    private fun showManualDialog() {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(44, 24, 44, 12)
        }
        val etCookie = EditText(this).apply {
            hint = "方式A：粘贴百度网盘 Cookie（含 BDUSS 和 STOKEN）"
        }
        val etToken = EditText(this).apply {
            hint = "方式B（可选）：或填入开放平台 AccessToken"
        }
        layout.addView(etCookie)
        layout.addView(etToken)

        AlertDialog.Builder(this)
            .setTitle("手动导入百度网盘凭据")
            .setView(layout)
            .setPositiveButton("验证并导入") { _, _ ->
                val cookie = etCookie.text.toString().trim()
                val token  = etToken.text.toString().trim()
                // Either field alone is enough; the empty one is passed as an empty string.
                if (cookie.isEmpty() && token.isEmpty()) {
                    Toast.makeText(this, "请至少填写 Cookie 或 AccessToken", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                verifyAndSave(cookie, token)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── 验证并保存 ────────────────────────────────────────────────

    private fun verifyAndSave(cookie: String, accessToken: String) {
        binding.tvBaiduHint.text = "⏳ 正在验证百度网盘连接..."
        // Each call makes a new random id, which is saved with the source and passed to the
        // browser as source_id.
        val cfg = CloudSourceConfig(
            id          = UUID.randomUUID().toString(),
            type        = SourceType.BAIDU,
            name        = "我的百度网盘",
            cookie      = cookie,
            accessToken = accessToken
        )
        scope.launch {
            try {
                // 验证：尝试列出根目录
                withContext(Dispatchers.IO) {
                    // Used as the credential check: any exception it throws skips saving and
                    // navigation and lands in the catch block.
                    BaiduPanClient.listFolder(cfg, "/")
                }
                // Reached only after the listing returned without throwing; it runs back on the
                // main dispatcher.
                cloudStore.saveSource(cfg)
                Toast.makeText(this@BaiduLoginActivity, "✅ 百度网盘绑定成功！", Toast.LENGTH_SHORT).show()
                startActivity(
                    Intent(this@BaiduLoginActivity, CloudBrowserActivity::class.java)
                        .putExtra("source_id", cfg.id)
                )
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                // The activity stays open on failure, so the user can log in again or paste other
                // credentials.
                binding.tvBaiduHint.text = "❌ 验证失败：${e.message}"
                Toast.makeText(this@BaiduLoginActivity, e.message ?: "验证失败", Toast.LENGTH_LONG).show()
            }
        }
    }
}
