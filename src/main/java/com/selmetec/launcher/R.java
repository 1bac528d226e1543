package com.selmetec.launcher;

public final class R {


  private R() {}

  public static final class color {
    public static int card_white = 0x7f05002b;

    public static int cream_bg = 0x7f050030;

    public static int divider_soft = 0x7f05005b;

    public static int mint_green = 0x7f0502b6;

    public static int mint_soft = 0x7f0502b7;

    public static int peach_pink = 0x7f0502f2;

    public static int rest_overlay_bg = 0x7f0502fb;

    public static int sky_blue = 0x7f050302;

    public static int warm_ink = 0x7f05030b;

    public static int warm_ink_secondary = 0x7f05030c;

    public static int warm_orange = 0x7f05030d;

    public static int warm_orange_dark = 0x7f05030e;

    public static int warm_orange_soft = 0x7f05030f;

    public static int warm_yellow = 0x7f050310;

    private color() {}
  }

  public static final class drawable {
    public static int bg_card_white = 0x7f070079;

    public static int bg_circle_orange = 0x7f07007a;

    public static int bg_circle_white = 0x7f07007b;

    public static int bg_continue_banner = 0x7f07007c;

    public static int bg_pill_warm = 0x7f07007d;

    public static int ic_cloud_small = 0x7f070094;

    private drawable() {}
  }

  public static final class id {
    public static int albumHeader = 0x7f080048;

    public static int btnAddAliyun = 0x7f080064;

    public static int btnAddBaidu = 0x7f080065;

    public static int btnAddQuark = 0x7f080066;

    public static int btnAddWebDav = 0x7f080067;

    public static int btnBack = 0x7f080068;

    public static int btnBaiduBack = 0x7f080069;

    public static int btnBaiduExtract = 0x7f08006a;

    public static int btnBaiduManual = 0x7f08006b;

    public static int btnBonus15 = 0x7f08006c;

    public static int btnBonus30 = 0x7f08006d;

    public static int btnBrowserBack = 0x7f08006e;

    public static int btnChangePin = 0x7f08006f;

    public static int btnCheckUpdate = 0x7f080070;

    public static int btnCloudBack = 0x7f080071;

    public static int btnContinuePlay = 0x7f080072;

    public static int btnExitToHuaweiHome = 0x7f080073;

    public static int btnExtractCookie = 0x7f080074;

    public static int btnForward15 = 0x7f080075;

    public static int btnLimit120 = 0x7f080076;

    public static int btnLimit30 = 0x7f080077;

    public static int btnLimit60 = 0x7f080078;

    public static int btnLimit90 = 0x7f080079;

    public static int btnLimitCustom = 0x7f08007a;

    public static int btnLoopMode = 0x7f08007b;

    public static int btnManageCloudSources = 0x7f08007c;

    public static int btnManualCookie = 0x7f08007d;

    public static int btnMountCurrentFolder = 0x7f08007e;

    public static int btnNext = 0x7f08007f;

    public static int btnOpenSystemSettings = 0x7f080080;

    public static int btnParentBack = 0x7f080081;

    public static int btnParentLock = 0x7f080082;

    public static int btnPlayPause = 0x7f080083;

    public static int btnPlayResumeAlbum = 0x7f080084;

    public static int btnPlayerBack = 0x7f080085;

    public static int btnPrev = 0x7f080086;

    public static int btnQuarkBack = 0x7f080087;

    public static int btnResetToday = 0x7f080088;

    public static int btnRestParentUnlock = 0x7f080089;

    public static int btnRewind15 = 0x7f08008a;

    public static int btnSetDefaultHome = 0x7f08008b;

    public static int btnSleepTimer = 0x7f08008c;

    public static int btnSpeed = 0x7f08008d;

    public static int btnToggleScreenPin = 0x7f08008e;

    public static int cardContainer = 0x7f080094;

    public static int containerMountedAlbums = 0x7f0800ac;

    public static int containerSources = 0x7f0800ad;

    public static int continueCard = 0x7f0800b1;

    public static int coverCard = 0x7f0800b6;

    public static int progressLoading = 0x7f080199;

    public static int restOverlay = 0x7f0801a0;

    public static int rvAlbums = 0x7f0801a8;

    public static int rvCloudFiles = 0x7f0801a9;

    public static int rvTracks = 0x7f0801aa;

    public static int seekBar = 0x7f0801bf;

    public static int seekMaxVolume = 0x7f0801c0;

    public static int switchBedtime = 0x7f0801eb;

    public static int switchDailyLimit = 0x7f0801ec;

    public static int switchMaxVolume = 0x7f0801ed;

    public static int trackRowRoot = 0x7f080214;

    public static int tvAlbumCount = 0x7f08021d;

    public static int tvAlbumEmoji = 0x7f08021e;

    public static int tvAlbumName = 0x7f08021f;

    public static int tvAppVersion = 0x7f080220;

    public static int tvBaiduHint = 0x7f080221;

    public static int tvBedtimeRange = 0x7f080222;

    public static int tvBrowserPath = 0x7f080223;

    public static int tvBrowserStatus = 0x7f080224;

    public static int tvBrowserTitle = 0x7f080225;

    public static int tvCloudSummary = 0x7f080226;

    public static int tvContinueAlbum = 0x7f080227;

    public static int tvContinueLabel = 0x7f080228;

    public static int tvContinueTitle = 0x7f080229;

    public static int tvCoverEmoji = 0x7f08022a;

    public static int tvCurrentTime = 0x7f08022b;

    public static int tvEmptyHint = 0x7f08022c;

    public static int tvGreeting = 0x7f08022d;

    public static int tvHeaderEmoji = 0x7f08022e;

    public static int tvHeaderSub = 0x7f08022f;

    public static int tvHeaderTitle = 0x7f080230;

    public static int tvLockStatus = 0x7f080231;

    public static int tvMaxVolumeLabel = 0x7f080232;

    public static int tvPinHint = 0x7f080233;

    public static int tvPlayerAlbum = 0x7f080234;

    public static int tvPlayerIndex = 0x7f080235;

    public static int tvPlayerTimerPill = 0x7f080236;

    public static int tvPlayerTitle = 0x7f080237;

    public static int tvQuarkHint = 0x7f080238;

    public static int tvRemainingBadge = 0x7f080239;

    public static int tvRestDesc = 0x7f08023a;

    public static int tvRestTitle = 0x7f08023b;

    public static int tvTotalTime = 0x7f08023c;

    public static int tvTrackBadge = 0x7f08023d;

    public static int tvTrackPlayIcon = 0x7f08023e;

    public static int tvTrackStatus = 0x7f08023f;

    public static int tvTrackTitle = 0x7f080240;

    public static int tvUsageSummary = 0x7f080241;

    public static int webViewBaidu = 0x7f080250;

    public static int webViewQuark = 0x7f080251;

    private id() {}
  }

  public static final class layout {
    public static int activity_album = 0x7f0b001c;

    public static int activity_baidu_login = 0x7f0b001d;

    public static int activity_cloud_browser = 0x7f0b001e;

    public static int activity_cloud_sources = 0x7f0b001f;

    public static int activity_main = 0x7f0b0020;

    public static int activity_parent_control = 0x7f0b0021;

    public static int activity_player = 0x7f0b0022;

    public static int activity_quark_login = 0x7f0b0023;

    public static int item_album_card = 0x7f0b0036;

    public static int item_track_row = 0x7f0b0037;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0f001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_SelmeTec = 0x7f100276;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f120000;

    private xml() {}
  }
}
