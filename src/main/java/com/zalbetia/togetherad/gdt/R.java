package com.zalbetia.togetherad.gdt;

/**
 * Class representing the constant declared in this module.
 */
public final class R  {

    private R() {}

    public static final class drawable {

        private drawable() {}


        public static final int download_confirm_background_confirm = 2131099741;
        public static final int download_confirm_background_landscape = 2131099742;
        public static final int download_confirm_background_portrait = 2131099743;
        public static final int gdt_ic_back = 2131099744;
        public static final int gdt_ic_browse = 2131099745;
        public static final int gdt_ic_download = 2131099746;
        public static final int gdt_ic_enter_fullscreen = 2131099747;
        public static final int gdt_ic_exit_fullscreen = 2131099748;
        public static final int gdt_ic_express_back_to_port = 2131099749;
        public static final int gdt_ic_express_close = 2131099750;
        public static final int gdt_ic_express_enter_fullscreen = 2131099751;
        public static final int gdt_ic_express_pause = 2131099752;
        public static final int gdt_ic_express_play = 2131099753;
        public static final int gdt_ic_express_volume_off = 2131099754;
        public static final int gdt_ic_express_volume_on = 2131099755;
        public static final int gdt_ic_gesture_arrow_down = 2131099756;
        public static final int gdt_ic_gesture_arrow_right = 2131099757;
        public static final int gdt_ic_gesture_hand = 2131099758;
        public static final int gdt_ic_native_back = 2131099759;
        public static final int gdt_ic_native_download = 2131099760;
        public static final int gdt_ic_native_volume_off = 2131099761;
        public static final int gdt_ic_native_volume_on = 2131099762;
        public static final int gdt_ic_pause = 2131099763;
        public static final int gdt_ic_play = 2131099764;
        public static final int gdt_ic_progress_thumb_normal = 2131099765;
        public static final int gdt_ic_replay = 2131099766;
        public static final int gdt_ic_seekbar_background = 2131099767;
        public static final int gdt_ic_seekbar_progress = 2131099768;
        public static final int gdt_ic_video_detail_close = 2131099769;
        public static final int gdt_ic_volume_off = 2131099770;
        public static final int gdt_ic_volume_on = 2131099771;
        public static final int ic_download_confirm_close = 2131099773;
        public static final int shape_pre_movie_time = 2131099789;
        public static final int shape_splash_skip_view_custom_bg = 2131099790;
    }


    public static final class string {

        private string() {}

        public static final int all_ad_error = 2131427370;

        public static final int app_name = 2131427374;

        public static final int clicked = 2131427376;

        public static final int dislike = 2131427380;

        public static final int dismiss = 2131427381;

        public static final int exposure = 2131427383;

        public static final int no_dispatch = 2131427389;

        public static final int no_init = 2131427390;

        public static final int prepared = 2131427391;

        public static final int show = 2131427400;

        public static final int timeout = 2131427402;
    }


    public static final class layout {

        private layout() {}

        public static final int download_confirm_dialog = 2131296288;

        public static final int layout_native_view_gdt = 2131296292;

        public static final int layout_native_view_gdt_simple_1 = 2131296293;

        public static final int layout_native_view_gdt_simple_2 = 2131296294;

        public static final int layout_native_view_gdt_simple_3 = 2131296295;

        public static final int layout_native_view_gdt_simple_4 = 2131296296;

        public static final int layout_splash_skip_view_simple1 = 2131296297;

        public static final int layout_splash_skip_view_simple2 = 2131296298;

        public static final int layout_splash_skip_view_simple3 = 2131296299;
    }


    public static final class style {

        private style() {}

        public static final int DialogAnimationRight = 2131493026;

        public static final int DialogAnimationUp = 2131493027;

        public static final int DialogFullScreen = 2131493028;

        public static final int DownloadConfirmDialogAnimationRight = 2131493029;

        public static final int DownloadConfirmDialogAnimationUp = 2131493030;

        public static final int DownloadConfirmDialogFullScreen = 2131493031;
    }


    public static final class id {

        private id() {}

        public static final int btn_close = 2131165225;

        public static final int btn_download = 2131165226;

        public static final int btn_mute = 2131165228;

        public static final int btn_pause = 2131165229;

        public static final int btn_play = 2131165230;

        public static final int btn_stop = 2131165231;

        public static final int download_confirm_close = 2131165255;

        public static final int download_confirm_confirm = 2131165256;

        public static final int download_confirm_content = 2131165257;

        public static final int download_confirm_holder = 2131165258;

        public static final int download_confirm_progress_bar = 2131165259;

        public static final int download_confirm_reload_button = 2131165260;

        public static final int download_confirm_root = 2131165261;

        public static final int gdt_media_view = 2131165274;

        public static final int img_logo = 2131165283;

        public static final int img_poster = 2131165284;

        public static final int layout_info = 2131165290;

        public static final int media_container = 2131165299;

        public static final int native_ad_container = 2131165305;

        public static final int super_parent = 2131165359;

        public static final int text_count_down = 2131165372;

        public static final int text_desc = 2131165373;

        public static final int text_title = 2131165374;

        public static final int time = 2131165375;

        public static final int tv_desc = 2131165386;

        public static final int tv_title = 2131165387;
    }


    public static final class anim {

        private anim() {}

        public static final int download_confirm_dialog_slide_right_in = 2130771980;

        public static final int download_confirm_dialog_slide_up = 2130771981;

        public static final int slide_right_in = 2130771986;

        public static final int slide_up = 2130771987;
    }


    public static final class xml {

        private xml() {}

        public static final int gdt_file_path = 2131623940;
    }


    public static final class styleable {

        private styleable() {}

        public static final int TasksCompletedView_circleColor = 0;

        public static final int TasksCompletedView_radius = 1;

        public static final int TasksCompletedView_ringBgColor = 2;

        public static final int TasksCompletedView_ringColor = 3;

        public static final int TasksCompletedView_strokeWidth = 4;

        public static final int[] TasksCompletedView = { 2130837574, 2130837699, 2130837704, 2130837705, 2130837726 };
    }


    public static final class attr {

        private attr() {}

        public static final int circleColor = 2130837574;

        public static final int radius = 2130837699;

        public static final int ringBgColor = 2130837704;

        public static final int ringColor = 2130837705;

        public static final int strokeWidth = 2130837726;
    }

}
