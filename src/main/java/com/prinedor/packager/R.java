package com.prinedor.packager;

public final class R {
    private R() {}

    public static final class color {
        public static int addCardBackground = 2131034139;
        public static int cardBackground = 2131034156;
        public static int chipBackground = 2131034161;
        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int cropBackground = 2131034176;
        public static int cropBarBackground = 2131034177;
        public static int divider = 2131034220;
        public static int galleryBarBackground = 2131034225;
        public static int galleryPillBackground = 2131034226;
        public static int galleryTakePhotoBackground = 2131034227;
        public static int galleryTakePhotoText = 2131034228;
        public static int inputStroke = 2131034231;
        public static int nav_drawer_item_tint = 2131034883;
        public static int overlayScrim = 2131034886;
        public static int overlaySystemBar = 2131034887;
        public static int pageBackground = 2131034888;
        public static int requiredMark = 2131034897;
        public static int textPrimary = 2131034910;
        public static int textSecondary = 2131034911;

        private color() {}
    }

    public static final class drawable {
        public static int bg_add_card = 2131165305;
        public static int bg_album_pill = 2131165306;
        public static int bg_card = 2131165307;
        public static int bg_circle = 2131165308;
        public static int bg_icon_preview = 2131165309;
        public static int bg_input_action = 2131165310;
        public static int bg_input_outline = 2131165311;
        public static int bg_nav_item = 2131165312;
        public static int bg_nav_item_checked = 2131165313;
        public static int ic_add = 2131165348;
        public static int ic_app_placeholder = 2131165349;
        public static int ic_attach = 2131165351;
        public static int ic_back = 2131165352;
        public static int ic_camera = 2131165359;
        public static int ic_close = 2131165362;
        public static int ic_cloud = 2131165363;
        public static int ic_expand_more = 2131165364;
        public static int ic_home = 2131165365;
        public static int ic_language = 2131165367;
        public static int ic_lock = 2131165368;
        public static int ic_menu = 2131165372;
        public static int ic_more = 2131165373;
        public static int ic_nav_app_settings = 2131165378;
        public static int ic_nav_permissions = 2131165379;
        public static int ic_nav_script = 2131165380;
        public static int ic_nav_sidebar = 2131165381;
        public static int ic_nav_startup = 2131165382;
        public static int ic_nav_tab_bar = 2131165383;
        public static int ic_nav_theme = 2131165384;
        public static int ic_nav_title_bar = 2131165385;
        public static int ic_person = 2131165386;
        public static int ic_theme = 2131165388;

        private drawable() {}
    }

    public static final class id {
        public static int action_delete_all = 2131230780;
        public static int action_pack_android = 2131230788;
        public static int action_pack_cloud = 2131230789;
        public static int action_pack_history = 2131230790;
        public static int action_pack_ios = 2131230791;
        public static int action_preview = 2131230792;
        public static int action_save = 2131230793;
        public static int albumTitle = 2131230800;
        public static int avatarView = 2131230817;
        public static int btnAlbum = 2131230829;
        public static int btnAuth = 2131230830;
        public static int btnAvatar = 2131230831;
        public static int btnBack = 2131230832;
        public static int btnCancel = 2131230833;
        public static int btnClearIcon = 2131230834;
        public static int btnClose = 2131230835;
        public static int btnDrawer = 2131230836;
        public static int btnHome = 2131230837;
        public static int btnLanguage = 2131230838;
        public static int btnMore = 2131230839;
        public static int btnNameAction = 2131230840;
        public static int btnPackageIdAction = 2131230841;
        public static int btnSelect = 2131230842;
        public static int btnTheme = 2131230843;
        public static int btnUrlAction = 2131230844;
        public static int btnVersionAction = 2131230845;
        public static int contentText = 2131230875;
        public static int cropTitle = 2131230882;
        public static int cropView = 2131230883;
        public static int debugGroup = 2131230890;
        public static int debugOff = 2131230891;
        public static int debugOn = 2131230892;
        public static int descText = 2131230899;
        public static int drawerLayout = 2131230921;
        public static int emailText = 2131230931;
        public static int emptyText = 2131230933;
        public static int expireText = 2131230941;
        public static int galleryEmpty = 2131230959;
        public static int galleryGrid = 2131230960;
        public static int galleryLoading = 2131230961;
        public static int githubText = 2131230964;
        public static int historyList = 2131230974;
        public static int iconPreview = 2131230980;
        public static int iconView = 2131230981;
        public static int inputDescription = 2131230992;
        public static int inputName = 2131230993;
        public static int inputNotes = 2131230994;
        public static int inputPackageId = 2131230995;
        public static int inputUrl = 2131230996;
        public static int inputVersion = 2131230997;
        public static int levelText = 2131231010;
        public static int limitBar = 2131231012;
        public static int metaText = 2131231045;
        public static int nameText = 2131231079;
        public static int nav_about = 2131231080;
        public static int nav_app_settings = 2131231081;
        public static int nav_back_home = 2131231082;
        public static int nav_basic = 2131231083;
        public static int nav_env = 2131231084;
        public static int nav_my_info = 2131231085;
        public static int nav_permissions = 2131231086;
        public static int nav_plugin = 2131231087;
        public static int nav_plugin_cli = 2131231088;
        public static int nav_plugin_dialog = 2131231089;
        public static int nav_plugin_fs = 2131231090;
        public static int nav_script = 2131231091;
        public static int nav_sidebar = 2131231092;
        public static int nav_startup = 2131231093;
        public static int nav_tab_bar = 2131231094;
        public static int nav_tauri = 2131231095;
        public static int nav_tauri_apps = 2131231096;
        public static int nav_tauri_core = 2131231097;
        public static int nav_tauri_event = 2131231098;
        public static int nav_tauri_path = 2131231099;
        public static int nav_theme_mgmt = 2131231100;
        public static int nav_title_bar = 2131231101;
        public static int navigationView = 2131231102;
        public static int optCamera = 2131231138;
        public static int optDebug = 2131231139;
        public static int optDownload = 2131231140;
        public static int optGallery = 2131231141;
        public static int optKeepScreen = 2131231142;
        public static int optLocation = 2131231143;
        public static int optMicrophone = 2131231144;
        public static int optNetwork = 2131231145;
        public static int optNoCache = 2131231146;
        public static int optPhone = 2131231147;
        public static int optRoundIcon = 2131231148;
        public static int packOverlay = 2131231152;
        public static int packProgressText = 2131231153;
        public static int permissionChips = 2131231165;
        public static int platformAndroid = 2131231167;
        public static int platformApple = 2131231168;
        public static int platformGroup = 2131231169;
        public static int platformIosUnsigned = 2131231170;
        public static int projectCountText = 2131231177;
        public static int projectList = 2131231178;
        public static int quotaBar = 2131231179;
        public static int spinnerOrientation = 2131231231;
        public static int spinnerSafeArea = 2131231232;
        public static int subtitleText = 2131231253;
        public static int takePhotoCell = 2131231269;
        public static int thumbView = 2131231286;
        public static int titleText = 2131231290;
        public static int tokenText = 2131231293;
        public static int typeText = 2131231305;
        public static int userNameText = 2131231311;

        private id() {}
    }

    public static final class layout {
        public static int activity_crop_image = 2131427356;
        public static int activity_edit = 2131427357;
        public static int activity_history = 2131427358;
        public static int activity_home = 2131427359;
        public static int activity_icon_gallery = 2131427360;
        public static int activity_placeholder = 2131427361;
        public static int activity_profile = 2131427362;
        public static int dialog_cloud_pack = 2131427379;
        public static int item_add_card = 2131427382;
        public static int item_gallery_take_photo = 2131427383;
        public static int item_gallery_thumb = 2131427384;
        public static int item_history = 2131427385;
        public static int item_project_card = 2131427386;
        public static int nav_header_edit_drawer = 2131427438;

        private layout() {}
    }

    public static final class menu {
        public static int menu_edit_drawer = 2131558400;
        public static int menu_edit_overflow = 2131558401;
        public static int menu_history_overflow = 2131558402;
        public static int menu_profile_drawer = 2131558403;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {}
    }

    public static final class string {
        public static int about_content = 2131820571;
        public static int action_app_name = 2131820572;
        public static int action_home = 2131820573;
        public static int action_language = 2131820574;
        public static int action_package_id = 2131820575;
        public static int action_profile = 2131820576;
        public static int action_theme = 2131820577;
        public static int action_url = 2131820578;
        public static int action_version = 2131820579;
        public static int apk_missing = 2131820581;
        public static int app_name = 2131820582;
        public static int app_name_hint = 2131820583;
        public static int basic_info = 2131820585;
        public static int cancel = 2131820599;
        public static int clear_icon = 2131820603;
        public static int cloud_debug = 2131820605;
        public static int cloud_notes = 2131820606;
        public static int cloud_platform = 2131820607;
        public static int confirm = 2131820626;
        public static int create_app = 2131820627;
        public static int crop_failed = 2131820628;
        public static int crop_select = 2131820629;
        public static int crop_title = 2131820630;
        public static int debug_off = 2131820631;
        public static int debug_on = 2131820632;
        public static int default_disclaimer = 2131820633;
        public static int delete_all = 2131820634;
        public static int delete_all_confirm = 2131820635;
        public static int delete_app = 2131820636;
        public static int delete_confirm_message = 2131820637;
        public static int delete_confirm_title = 2131820638;
        public static int delete_release = 2131820639;
        public static int deleted = 2131820640;
        public static int demo_login = 2131820641;
        public static int download_save = 2131820642;
        public static int downloaded = 2131820643;
        public static int drawer_about = 2131820644;
        public static int drawer_back_home = 2131820645;
        public static int drawer_basic = 2131820646;
        public static int drawer_env = 2131820647;
        public static int drawer_more_config = 2131820648;
        public static int drawer_my_info = 2131820649;
        public static int drawer_plugin = 2131820650;
        public static int drawer_tauri = 2131820651;
        public static int edit_app = 2131820652;
        public static int edit_subtitle = 2131820653;
        public static int edit_title = 2131820654;
        public static int empty_history = 2131820655;
        public static int expire_time = 2131820658;
        public static int feature_permissions = 2131820662;
        public static int feature_permissions_desc = 2131820663;
        public static int field_app_name = 2131820664;
        public static int field_app_name_hint = 2131820665;
        public static int field_description = 2131820666;
        public static int field_icon = 2131820667;
        public static int field_orientation = 2131820668;
        public static int field_package_id = 2131820669;
        public static int field_package_id_hint = 2131820670;
        public static int field_safe_area = 2131820671;
        public static int field_url = 2131820672;
        public static int field_url_hint = 2131820673;
        public static int field_version = 2131820674;
        public static int field_version_hint = 2131820675;
        public static int gallery_all_photos = 2131820676;
        public static int gallery_camera_failed = 2131820677;
        public static int gallery_camera_permission_required = 2131820678;
        public static int gallery_empty = 2131820679;
        public static int gallery_permission_required = 2131820680;
        public static int gallery_take_photo = 2131820681;
        public static int gcm_defaultSenderId = 2131820682;
        public static int github_email = 2131820683;
        public static int github_home = 2131820684;
        public static int github_token = 2131820685;
        public static int google_api_key = 2131820686;
        public static int google_app_id = 2131820687;
        public static int google_crash_reporting_api_key = 2131820688;
        public static int google_storage_bucket = 2131820689;
        public static int guest_user = 2131820690;
        public static int history_footer = 2131820692;
        public static int home_subtitle = 2131820693;
        public static int home_title = 2131820694;
        public static int icon_read_failed = 2131820696;
        public static int install = 2131820697;
        public static int later = 2131820699;
        public static int logged_in = 2131820700;
        public static int logged_out = 2131820701;
        public static int logout = 2131820702;
        public static int menu_app_settings = 2131820741;
        public static int menu_permissions = 2131820742;
        public static int menu_script = 2131820743;
        public static int menu_sidebar = 2131820744;
        public static int menu_startup = 2131820745;
        public static int menu_tab_bar = 2131820746;
        public static int menu_theme_mgmt = 2131820747;
        public static int menu_title_bar = 2131820748;
        public static int more_options = 2131820749;
        public static int name_required = 2131820812;
        public static int not_available = 2131820813;
        public static int note_open_link_failed = 2131820814;
        public static int note_title = 2131820815;
        public static int open_drawer = 2131820816;
        public static int opt_camera = 2131820817;
        public static int opt_debug = 2131820818;
        public static int opt_download = 2131820819;
        public static int opt_gallery = 2131820820;
        public static int opt_keep_screen = 2131820821;
        public static int opt_location = 2131820822;
        public static int opt_microphone = 2131820823;
        public static int opt_network = 2131820824;
        public static int opt_no_cache = 2131820825;
        public static int opt_phone = 2131820826;
        public static int opt_round_icon = 2131820827;
        public static int orientation_all = 2131820828;
        public static int pack_android = 2131820829;
        public static int pack_cloud = 2131820830;
        public static int pack_history = 2131820831;
        public static int pack_ios = 2131820832;
        public static int pack_success_message = 2131820833;
        public static int pack_success_title = 2131820834;
        public static int packing = 2131820835;
        public static int pick_icon = 2131820841;
        public static int platform_android = 2131820842;
        public static int platform_apple = 2131820843;
        public static int platform_ios_unsigned = 2131820844;
        public static int preview = 2131820845;
        public static int profile_title = 2131820846;
        public static int project_count = 2131820847;
        public static int project_id = 2131820848;
        public static int required_mark = 2131820849;
        public static int safe_area_all = 2131820850;
        public static int save = 2131820851;
        public static int saved = 2131820852;
        public static int share_link = 2131820857;
        public static int type_android = 2131820861;
        public static int type_apple = 2131820862;
        public static int type_ios_unsigned = 2131820863;
        public static int type_mac = 2131820864;
        public static int type_unknown = 2131820865;
        public static int type_web = 2131820866;
        public static int type_windows = 2131820867;
        public static int update_available_fallback = 2131820868;
        public static int update_download_failed = 2131820869;
        public static int update_downloading = 2131820870;
        public static int update_title = 2131820871;
        public static int url_required = 2131820872;
        public static int usage_limit = 2131820873;
        public static int usage_quota = 2131820874;
        public static int user_level = 2131820875;

        private string() {}
    }

    public static final class style {
        public static int ShapeAppearance_PrineDor_ProjectIcon = 2131886421;
        public static int Theme_PrineDor = 2131886632;
        public static int Theme_PrineDor_Crop = 2131886633;
        public static int Theme_PrineDor_Gallery = 2131886634;
        public static int Widget_PrineDor_FieldInput = 2131886909;
        public static int Widget_PrineDor_FieldLabel = 2131886910;
        public static int Widget_PrineDor_InputActionButton = 2131886911;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2132017152;

        private xml() {}
    }
}
