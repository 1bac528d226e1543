/*
 * Runs the parent settings screen for the launcher. Each switch, button and dialog writes its
 * choice straight into the shared StoryPrefs, and refreshUi then redraws every label and switch
 * from those prefs plus live system state (home role and lock-task mode). A separate update flow
 * works like this: checkForUpdates fetches a release on a worker thread and caches it in
 * latestRelease; the update dialog starts startDownloadAndInstall; and an APK blocked by the
 * install permission is parked in pendingInstallApk until onResume can continue. The binding must
 * be inflated before any listener or refreshUi runs, because all of them touch its views.
 */
package com.selmetec.launcher

import android.app.TimePickerDialog
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.selmetec.launcher.cloud.CloudSourcesActivity
import com.selmetec.launcher.data.StoryPrefs
import com.selmetec.launcher.databinding.ActivityParentControlBinding
import com.selmetec.launcher.update.ReleaseInfo
import com.selmetec.launcher.update.UpdateManager
import kotlin.concurrent.thread

/**
 * 家长控制中心。
 *
 * 功能：
 *  - 设为默认桌面（上滑不退出）
 *  - 开启屏幕固定（锁住上滑/多任务/下拉栏）
 *  - 启听时间管理（每日限额 + 一键延时加时 + 查看用量）
 *  - 夜间禁听时段设置
 *  - 最高音量限制
 *  - 修改家长 PIN
 *  - 打开系统设置 / 退出到华为桌面
 */
class ParentControlActivity : AppCompatActivity() {

    /**
     * Links the role request launched in requestDefaultHomeApp to the check in onActivityResult;
     * results with any other request code are ignored there.
     */
    companion object {
        private const val REQ_ROLE_HOME = 201
    }

    private lateinit var binding: ActivityParentControlBinding
    /**
     * Every handler reads and writes settings through this app-wide object, so the screen keeps no
     * copy of its own and refreshUi always shows the stored values.
     */
    private val prefs: StoryPrefs by lazy { SelmeTecApp.instance.prefs }
    /**
     * The last non-null result of checkForUpdates, kept even when it is not newer. The update
     * button checks it again with isNewer before reusing it, so a stale cache only triggers a
     * fresh network check.
     */
    private var latestRelease: ReleaseInfo? = null
    // 安装未知应用授权返回后，自动继续的待安装 APK
    private var pendingInstallApk: java.io.File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated first because every listener below and refreshUi reach views
        // through it.
        binding = ActivityParentControlBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnParentBack.setOnClickListener { finish() }

        // ====== 锁定与桌面 ======
        binding.btnSetDefaultHome.setOnClickListener {
            // If this app is already the home app, a tap opens the system home chooser so the
            // parent can switch away. Otherwise it asks for the home role.
            if (isDefaultHomeApp()) {
                // 已经是默认桌面：打开默认桌面设置页以便切换
                openHomeSettings()
            } else {
                requestDefaultHomeApp()
            }
        }

        binding.btnToggleScreenPin.setOnClickListener {
            // The button toggles based on the live lock-task state, not a stored flag, so pinning
            // started or ended elsewhere is still handled correctly.
            val pinned = isScreenPinned()
            if (pinned) {
                try {
                    stopLockTask()
                    Toast.makeText(this, "已解除屏幕固定", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // If stopLockTask throws, nothing is unpinned here and the toast points the
                    // parent to the system gesture instead.
                    Toast.makeText(this, "请使用系统手势/按键解除屏幕固定", Toast.LENGTH_SHORT).show()
                }
                // Refreshing 300 ms later, rather than at once, lets isScreenPinned read the
                // lock-task state after the change has taken effect.
                binding.root.postDelayed({ refreshUi() }, 300)
            } else {
                // 系统「应用固定」开关未打开时，先引导用户去系统设置开启
                if (!isSystemAppPinningEnabled()) {
                    // Offers three paths: open the security settings to turn on app pinning, try
                    // pinning anyway, or cancel.
                    AlertDialog.Builder(this)
                        .setTitle("需要先开启系统「应用固定」")
                        .setMessage(
                            "当前手机尚未打开系统的「应用固定 / 屏幕固定」开关。\n\n" +
                            "请点击「去开启」→ 在安全设置中打开「应用固定」（建议同时勾选「取消固定前要求验证密码」），" +
                            "返回后再点一次即可固定！"
                        )
                        .setPositiveButton("去开启") { _, _ ->
                            try {
                                // If no activity handles the security settings intent, the general
                                // settings page is opened instead.
                                startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                            } catch (_: Exception) {
                                startActivity(Intent(Settings.ACTION_SETTINGS))
                            }
                        }
                        .setNeutralButton("直接尝试固定") { _, _ -> launchMainAndPin() }
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    // Pinning is not started from this screen; launchMainAndPin hands it to
                    // MainActivity.
                    launchMainAndPin()
                }
            }
        }

        // 屏幕固定提示文字：点击打开系统安全设置
        binding.tvPinHint.setOnClickListener {
            try { startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS)) }
            catch (e: Exception) { startActivity(Intent(Settings.ACTION_SETTINGS)) }
        }

        binding.btnManageCloudSources.setOnClickListener {
            startActivity(Intent(this, CloudSourcesActivity::class.java))
        }

        // ====== 启听时间管理 ======
        binding.switchDailyLimit.setOnCheckedChangeListener { _, isChecked ->
            prefs.dailyLimitEnabled = isChecked
            // refreshUi sets isChecked to the value just stored. A CompoundButton only notifies on
            // a real change, so the listener is not re-entered.
            refreshUi()
        }
        // All presets go through applyDailyLimit, which also turns the limit on and drops today's
        // bonus minutes.
        binding.btnLimit30.setOnClickListener { applyDailyLimit(30) }
        binding.btnLimit60.setOnClickListener { applyDailyLimit(60) }
        binding.btnLimit90.setOnClickListener { applyDailyLimit(90) }
        binding.btnLimit120.setOnClickListener { applyDailyLimit(120) }
        binding.btnLimitCustom.setOnClickListener { showCustomLimitDialog() }
        binding.btnBonus15.setOnClickListener {
            // Bonus minutes add up: two taps of +15 give 30. This does not enable the limit, so
            // with the limit off the summary still shows no limit.
            prefs.todayBonusMinutes += 15
            Toast.makeText(this, "已临时加时 15 分钟", Toast.LENGTH_SHORT).show()
            refreshUi()
        }
        binding.btnBonus30.setOnClickListener {
            prefs.todayBonusMinutes += 30
            Toast.makeText(this, "已临时加时 30 分钟", Toast.LENGTH_SHORT).show()
            refreshUi()
        }
        binding.btnResetToday.setOnClickListener {
            // Clears today's counted listening time; the configured limit and the switches are
            // left as they are.
            prefs.resetTodayUsage()
            Toast.makeText(this, "今日已听时长已清零", Toast.LENGTH_SHORT).show()
            refreshUi()
        }

        // ====== 夜间禁听 ======
        binding.switchBedtime.setOnCheckedChangeListener { _, isChecked ->
            prefs.bedtimeEnabled = isChecked
            refreshUi()
        }
        binding.tvBedtimeRange.setOnClickListener {
            pickBedtimeRange()
        }

        // ====== 音量限制 ======
        binding.switchMaxVolume.setOnCheckedChangeListener { _, isChecked ->
            prefs.maxVolumeEnabled = isChecked
            refreshUi()
        }
        binding.seekMaxVolume.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is offset by 30, so progress 0 maps to 30% and progress 70 to 100%.
                // This also fires when refreshUi sets progress (fromUser is not checked), writing
                // back the percent the bar shows.
                val pct = progress + 30
                prefs.maxVolumePercent = pct
                binding.tvMaxVolumeLabel.text = "最高音量限制：$pct%"
            }
            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
        })

        // ====== 应用更新 ======
        val (_, curName) = UpdateManager.getCurrentVersionInfo(this)
        binding.tvAppVersion.text = "当前版本：v$curName"
        binding.btnCheckUpdate.setOnClickListener {
            // 如果已有缓存的新版本，直接弹窗确认下载；
            // 否则检测最新版本
            val cached = latestRelease
            // The current version is read again on every tap. A cached release is reused only if
            // it is still newer; otherwise a visible network check runs.
            val (curCode, curVerName) = UpdateManager.getCurrentVersionInfo(this)
            if (cached != null && UpdateManager.isNewer(cached, curCode, curVerName)) {
                showUpdateAvailableDialog(cached)
            } else {
                checkForUpdates(silent = false)
            }
        }

        // ====== 安全与系统 ======
        binding.btnChangePin.setOnClickListener { showChangePinDialog() }
        binding.btnOpenSystemSettings.setOnClickListener {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        binding.btnExitToHuaweiHome.setOnClickListener {
            openHomeSettings()
        }

        // The UI is filled in first. The silent update check that follows runs on a worker thread
        // and only changes the update button when it returns.
        refreshUi()
        // 进入家长控制中心时自动静默检测一次更新（不打扰用户）
        checkForUpdates(silent = true)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up changes made in system screens while the parent was away,
        // such as the home role or pinning.
        refreshUi()
        // 用户从"安装未知应用"授权页返回：在允许安装 + 仍持有待装 APK 时，自动继续安装，无需再点一次
        pendingInstallApk?.let { apk ->
            if (apk.exists() && packageManager.canRequestPackageInstalls()) {
                // The pending APK is cleared before installing, so a later resume does not start a
                // second install of the same file.
                pendingInstallApk = null
                UpdateManager.installApk(this, apk)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not inspected; the live role state alone decides whether the success
        // toast appears.
        if (requestCode == REQ_ROLE_HOME) {
            refreshUi()
            if (isDefaultHomeApp()) {
                Toast.makeText(this, "已将小云朵设为默认儿童桌面", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 判断小云朵是否为当前默认桌面（Home/启动器）。
     */
    private fun isDefaultHomeApp(): Boolean {
        // Android 10+：用 RoleManager 精确判定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later, the role answer is returned when ROLE_HOME is available. If
            // the service is null or the role is unavailable, the intent resolution below is used.
            val roleManager = getSystemService(RoleManager::class.java)
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_HOME)
            }
        }
        // 兜底：resolveActivity(MAIN/HOME) 判断当前默认 Home
        val res = packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // Compares the package that MAIN/HOME resolves to with this app's own package. When the
        // system would show a chooser, the resolved package is not this app's, so the result is
        // false.
        return res?.activityInfo?.packageName == packageName
    }

    private fun requestDefaultHomeApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = getSystemService(RoleManager::class.java)
            // The role request is only launched while the role is not yet held. In every other
            // case, and when launching throws, the system home settings page is opened.
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME) &&
                !roleManager.isRoleHeld(RoleManager.ROLE_HOME)
            ) {
                try {
                    startActivityForResult(
                        roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME),
                        REQ_ROLE_HOME
                    )
                    // Returning here skips the settings page, but only when the role request
                    // actually started.
                    return
                } catch (_: Exception) { /* 走兜底 */ }
            }
        }
        // 兜底：打开系统"默认应用 → 桌面"设置页
        openHomeSettings()
    }

    /**
     * 打开系统默认主屏幕应用设置页；不支持时打开系统设置。
     */
    private fun openHomeSettings() {
        try {
            // The hint toast appears only when this settings page opened. If it throws, control
            // jumps straight to the general settings.
            startActivity(Intent(Settings.ACTION_HOME_SETTINGS))
            Toast.makeText(
                this,
                "在默认主屏幕应用中选择即可切换桌面",
                Toast.LENGTH_LONG
            ).show()
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    private fun launchMainAndPin() {
        val i = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, which gets
            // the intent through onNewIntent instead of being recreated. The boolean
            // EXTRA_REQUEST_PIN carries the pin request, and this screen then finishes.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(MainActivity.EXTRA_REQUEST_PIN, true)
        }
        startActivity(i)
        finish()
    }

    /**
     * 系统级"应用固定（屏幕固定）"总开关是否已打开。
     * 依次读取 Settings.System 与 Settings.Secure 中的 lock_to_app_enabled。
     */
    private fun isSystemAppPinningEnabled(): Boolean {
        // The same key is read from Settings.System first, then Settings.Secure. A missing key or
        // any exception counts as 0, and only an exact 1 in either table means enabled.
        val v1 = try {
            Settings.System.getInt(contentResolver, "lock_to_app_enabled", 0)
        } catch (_: Exception) { 0 }
        if (v1 == 1) return true
        val v2 = try {
            Settings.Secure.getInt(contentResolver, "lock_to_app_enabled", 0)
        } catch (_: Exception) { 0 }
        return v2 == 1
    }

    private fun isScreenPinned(): Boolean {
        // A missing ActivityManager is treated as not pinned.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager ?: return false
        // Any lock-task state other than NONE counts as pinned, whether it is user pinning or
        // app-locked mode.
        return am.lockTaskModeState != android.app.ActivityManager.LOCK_TASK_MODE_NONE
    }

    private fun refreshUi() {
        // 状态行
        val isHome = isDefaultHomeApp()
        val isPinned = isScreenPinned()

        val lockText = buildString {
            append(if (isHome) "✅ 默认桌面：已设为默认桌面（上滑不退出）" else "⚠️ 默认桌面：尚未设为默认桌面（上滑会返回原桌面）")
            append("\n")
            append(if (isPinned) "✅ 屏幕固定：已固定（已锁住上滑/多任务/下拉栏）"
                   else "○ 屏幕固定：未开启（可锁住上滑和多任务）")
        }
        binding.tvLockStatus.text = lockText

        // 按钮文字根据状态变化
        binding.btnSetDefaultHome.text = if (isHome) "已设为默认桌面（点击切换）" else "设为默认儿童桌面"
        binding.btnToggleScreenPin.text = if (isPinned) "解除屏幕固定" else "开启屏幕固定（防上滑）"

        // 使用时长摘要
        val usedMin = (prefs.todayUsedSeconds / 60).toInt()
        val limitText = if (!prefs.dailyLimitEnabled) {
            "今日已听 $usedMin 分钟 · 当前不限时长"
        } else {
            val remain = prefs.getRemainingSecondsToday()
            // Remaining time rounds up: 61 s shows 2 minutes, 1 s shows 1, and 0 shows 0. A nearly
            // used-up allowance therefore never reads as 0 early.
            val remainMin = (remain + 59) / 60
            // The shown limit includes bonus time: a 60-minute limit plus 15 bonus minutes reads
            // as 75.
            val totalMin = prefs.dailyLimitMinutes + prefs.todayBonusMinutes
            val bonusText = if (prefs.todayBonusMinutes > 0) "（含加时 ${prefs.todayBonusMinutes}）" else ""
            "今日已听 $usedMin 分钟 · 限额 $totalMin 分钟$bonusText · 剩余 $remainMin 分钟"
        }
        binding.tvUsageSummary.text = limitText

        // 各开关当前状态
        binding.switchDailyLimit.isChecked = prefs.dailyLimitEnabled
        binding.switchBedtime.isChecked = prefs.bedtimeEnabled
        binding.tvBedtimeRange.text = String.format(
            "当前禁听时段：%02d:%02d - %02d:%02d（点击修改）",
            prefs.bedtimeStartHour, prefs.bedtimeStartMinute,
            prefs.bedtimeEndHour, prefs.bedtimeEndMinute
        )
        binding.switchMaxVolume.isChecked = prefs.maxVolumeEnabled
        // Inverse of the seek bar mapping, clamped to 0..70. For example, a stored 80% sets
        // progress 50.
        binding.seekMaxVolume.progress = (prefs.maxVolumePercent - 30).coerceIn(0, 70)
        binding.tvMaxVolumeLabel.text = "最高音量限制：${prefs.maxVolumePercent}%"
    }

    private fun applyDailyLimit(minutes: Int) {
        prefs.dailyLimitMinutes = minutes
        // A new limit replaces any extra time granted earlier today rather than adding to it.
        prefs.todayBonusMinutes = 0  // 重置当天加时
        prefs.dailyLimitEnabled = true
        refreshUi()
        Toast.makeText(this, "每日时长已设为 $minutes 分钟", Toast.LENGTH_SHORT).show()
    }

    private fun showCustomLimitDialog() {
        // Pre-filled with the current limit, with the cursor placed at the end so it can be edited
        // directly.
        val input = EditText(this).apply {
            hint = "请输入分钟数（1 - 600）"
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(prefs.dailyLimitMinutes.toString())
            setSelection(text.length)
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle("自定义每日时长（分钟）")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val v = input.text.toString().trim().toIntOrNull()
                if (v == null || v < 1 || v > 600) {
                    Toast.makeText(this, "请输入 1 到 600 之间的数字", Toast.LENGTH_SHORT).show()
                } else {
                    applyDailyLimit(v)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun pickBedtimeRange() {
        // The start time is saved as soon as the first picker is confirmed, before the end picker
        // opens. Cancelling the second picker keeps the new start with the old end, and the UI is
        // not refreshed.
        val p1 = TimePickerDialog(this, { _, h, m ->
            prefs.bedtimeStartHour = h
            prefs.bedtimeStartMinute = m
            // 选择结束时间
            val p2 = TimePickerDialog(this, { _, h2, m2 ->
                prefs.bedtimeEndHour = h2
                prefs.bedtimeEndMinute = m2
                refreshUi()
                Toast.makeText(this, "夜间禁听时段已更新", Toast.LENGTH_SHORT).show()
            }, prefs.bedtimeEndHour, prefs.bedtimeEndMinute, true)
            p2.setTitle("选择结束时间")
            p2.show()
        }, prefs.bedtimeStartHour, prefs.bedtimeStartMinute, true)
        p1.setTitle("选择开始禁听时间")
        p1.show()
    }

    /**
     * 检测最新版本。
     * @param silent true=静默检测（进入页面时自动触发，不弹 Toast）；false=用户主动点击的反馈模式
     */
    private fun checkForUpdates(silent: Boolean) {
        // In silent mode the button stays enabled and keeps its text until a result arrives.
        if (!silent) {
            binding.btnCheckUpdate.isEnabled = false
            binding.btnCheckUpdate.text = "正在检查更新..."
        }
        // The installed version is read on the UI thread before the worker starts, and the result
        // is compared against it.
        val (curCode, curName) = UpdateManager.getCurrentVersionInfo(this)
        thread {
            // The network call runs off the main thread; the result is handed back through
            // runOnUiThread.
            val release = UpdateManager.checkLatestRelease()
            runOnUiThread {
                // The result can arrive after the screen has closed, so views are not touched in
                // that case.
                if (isFinishing || isDestroyed) return@runOnUiThread
                // The button is re-enabled for every outcome, including silent mode, where it was
                // never disabled.
                binding.btnCheckUpdate.isEnabled = true
                // A null release means the check failed. The previous latestRelease is kept, not
                // cleared.
                if (release == null) {
                    binding.btnCheckUpdate.text = "检查应用更新（国内加速线路）"
                    if (!silent) {
                        Toast.makeText(this, "暂时连不上更新服务器，请稍后再试", Toast.LENGTH_LONG).show()
                    }
                    return@runOnUiThread
                }
                latestRelease = release
                if (UpdateManager.isNewer(release, curCode, curName)) {
                    // 发现新版本 → 按钮提示；非静默模式再弹窗
                    binding.btnCheckUpdate.text = "✨ 发现新版本 v${release.versionName}（点击更新）"
                    if (!silent) {
                        showUpdateAvailableDialog(release)
                    }
                } else {
                    binding.btnCheckUpdate.text = "检查应用更新（已是最新 v$curName）"
                    if (!silent) {
                        Toast.makeText(this, "当前已是最新版本 v$curName（${release.sourceLabel}）", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /** 弹出"发现新版本"提示框并允许立即下载安装 */
    private fun showUpdateAvailableDialog(release: ReleaseInfo) {
        val msg = buildString {
            append("最新版本：v${release.versionName}\n")
            append("检测线路：${release.sourceLabel}\n")
            if (release.notes.isNotBlank()) {
                append("\n更新内容：\n")
                // Release notes are cut to their first 400 characters to keep the dialog short.
                append(release.notes.take(400))
            }
        }
        AlertDialog.Builder(this)
            .setTitle("☁️ 发现新版本 v${release.versionName}")
            .setMessage(msg)
            .setPositiveButton("立即下载安装") { _, _ ->
                startDownloadAndInstall(release)
            }
            .setNegativeButton("暂不更新", null)
            .show()
    }

    /** 弹出带进度提示的下载面板，下载完自动拉起系统安装器 */
    private fun startDownloadAndInstall(release: ReleaseInfo) {
        val ctx = this
        // 自定义进度面板
        val container = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(56, 36, 56, 24)
        }
        val tvStatus = TextView(ctx).apply {
            text = "正在连接国内加速线路..."
            textSize = 14f
        }
        val progressBar = android.widget.ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
            // The bar starts indeterminate and switches to a percentage only once a total size is
            // reported.
            isIndeterminate = true
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 24 }
        }
        container.addView(tvStatus)
        container.addView(progressBar)
        // The dialog cannot be cancelled, so it closes only in the completion block below.
        val dialog = AlertDialog.Builder(ctx)
            .setTitle("正在下载 CloudEar v${release.versionName}")
            .setView(container)
            .setCancelable(false)
            .show()

        thread {
            // The progress callback wraps every UI update in runOnUiThread. The last lambda
            // argument receives downloaded bytes, total bytes and the mirror label.
            val result = UpdateManager.downloadApk(ctx, release) { downloaded, total, mirrorLabel ->
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    if (total > 0) {
                        // Multiplying before dividing keeps the precision: 5 MB of 20 MB gives 25.
                        // The clamp keeps overshoot within 0..100.
                        val pct = (downloaded * 100 / total).toInt().coerceIn(0, 100)
                        progressBar.isIndeterminate = false
                        progressBar.progress = pct
                        val mbDone = downloaded / 1024.0 / 1024.0
                        val mbTotal = total / 1024.0 / 1024.0
                        tvStatus.text = "线路：%s · %.1f / %.1f MB (%d%%)".format(mirrorLabel, mbDone, mbTotal, pct)
                    } else {
                        progressBar.isIndeterminate = true
                        val mbDone = downloaded / 1024.0 / 1024.0
                        tvStatus.text = "线路：%s · 已下载 %.1f MB".format(mirrorLabel, mbDone)
                    }
                }
            }
            runOnUiThread {
                // The dialog is dismissed before the finishing check, so it is closed even when
                // the screen is going away; once destroyed, its window is already gone.
                if (!isDestroyed) dialog.dismiss()
                if (isFinishing || isDestroyed) return@runOnUiThread
                result.onSuccess { apk ->
                    val started = UpdateManager.installApk(ctx, apk)
                    if (!started) {
                        // 未授权安装未知应用 → 记下待装 APK，授权回来后自动继续安装
                        pendingInstallApk = apk
                        Toast.makeText(ctx, "请允许「安装未知应用」，授权后返回将自动继续安装", Toast.LENGTH_LONG).show()
                    }
                }.onFailure { e ->
                    AlertDialog.Builder(ctx)
                        .setTitle("下载失败")
                        .setMessage(e.message ?: "请检查网络后重试")
                        .setPositiveButton("重试") { _, _ -> startDownloadAndInstall(release) }
                        .setNegativeButton("关闭", null)
                        .show()
                }
            }
        }
    }

    private fun showChangePinDialog() {
        val input = EditText(this).apply {
            hint = "请输入新 PIN（4-8位数字）"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle("修改家长 PIN 密码")
            .setView(input)
            .setPositiveButton("保存") { _, _ ->
                val newPin = input.text.toString().trim()
                // Only the trimmed length is checked: 4 to 8 characters pass, while 3 or 9 show
                // the error toast.
                if (newPin.length !in 4..8) {
                    Toast.makeText(this, "请输入 4-8 位数字", Toast.LENGTH_SHORT).show()
                } else {
                    // The new PIN replaces the stored one right away; every later read of
                    // parentPin gets this value.
                    prefs.parentPin = newPin
                    Toast.makeText(this, "PIN 密码已更新", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
