package com.valvaza;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int fadein=0x7f040001;
        public static final int grow_from_bottom=0x7f040002;
        public static final int grow_from_bottomleft_to_topright=0x7f040003;
        public static final int grow_from_bottomright_to_topleft=0x7f040004;
        public static final int grow_from_top=0x7f040005;
        public static final int grow_from_topleft_to_bottomright=0x7f040006;
        public static final int grow_from_topright_to_bottomleft=0x7f040007;
        public static final int pump_bottom=0x7f040008;
        public static final int pump_top=0x7f040009;
        public static final int rail=0x7f04000a;
        public static final int shrink_from_bottom=0x7f04000b;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000c;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000d;
        public static final int shrink_from_top=0x7f04000e;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000f;
        public static final int shrink_from_topright_to_bottomleft=0x7f040010;
    }
    public static final class array {
        public static final int insurance_type=0x7f060000;
        public static final int saveAsArrayFree=0x7f060001;
        public static final int saveAsArrayPaid=0x7f060002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int AliceBlue=0x7f090006;
        public static final int Black=0x7f090001;
        public static final int Gainsboro=0x7f090009;
        public static final int Green=0x7f090003;
        public static final int Red=0x7f090002;
        public static final int White=0x7f090000;
        public static final int blue=0x7f09000a;
        public static final int facebook=0x7f09000b;
        public static final int gray=0x7f090008;
        public static final int headerBackground=0x7f090005;
        public static final int lightGrey=0x7f090007;
        public static final int monthHeader=0x7f09000c;
        public static final int tab=0x7f090004;
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int bg1=0x7f020005;
        public static final int bg2=0x7f020006;
        public static final int bg3=0x7f020007;
        public static final int camera=0x7f020008;
        public static final int camera_flip=0x7f020009;
        public static final int camera_off=0x7f02000a;
        public static final int camera_on=0x7f02000b;
        public static final int camera_zoom=0x7f02000c;
        public static final int delete=0x7f02000d;
        public static final int dropbox=0x7f02000e;
        public static final int edit=0x7f02000f;
        public static final int effect=0x7f020010;
        public static final int exposer=0x7f020011;
        public static final int exposure=0x7f020012;
        public static final int face_detection=0x7f020013;
        public static final int flash_off=0x7f020014;
        public static final int flash_on=0x7f020015;
        public static final int gallery=0x7f020016;
        public static final int ic_action_search=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        public static final int img1=0x7f020019;
        public static final int logo48=0x7f02001a;
        public static final int next=0x7f02001b;
        public static final int no_image=0x7f02001c;
        public static final int panorama=0x7f02001d;
        public static final int popup=0x7f02001e;
        public static final int previous=0x7f02001f;
        public static final int reset=0x7f020020;
        public static final int rotate=0x7f020021;
        public static final int save=0x7f020022;
        public static final int save_doc=0x7f020023;
        public static final int save_jpeg=0x7f020024;
        public static final int save_pdf=0x7f020025;
        public static final int save_png=0x7f020026;
        public static final int setting=0x7f020027;
        public static final int share=0x7f020028;
    }
    public static final class id {
        public static final int VideoCameraView=0x7f0b004c;
        public static final int ad=0x7f0b0007;
        public static final int arrow_down=0x7f0b0046;
        public static final int arrow_up=0x7f0b0045;
        public static final int btnSave=0x7f0b0025;
        public static final int button2=0x7f0b0040;
        public static final int buttonDeleteSelected=0x7f0b0041;
        public static final int buttonKapture=0x7f0b0048;
        public static final int buttonPause=0x7f0b004a;
        public static final int buttonRecord=0x7f0b0049;
        public static final int buttonSelectALL=0x7f0b003f;
        public static final int buttonStop=0x7f0b004b;
        public static final int camerapreview=0x7f0b0042;
        public static final int checkBox1=0x7f0b0047;
        public static final int gridview=0x7f0b003d;
        public static final int horizontalScrollView1=0x7f0b0029;
        public static final int imageView1=0x7f0b001c;
        public static final int imageView2=0x7f0b001d;
        public static final int imageViewBestMoments=0x7f0b0037;
        public static final int imageViewContinousPhoto=0x7f0b0011;
        public static final int imageViewDropbox=0x7f0b000c;
        public static final int imageViewEdit=0x7f0b001b;
        public static final int imageViewEffect1=0x7f0b002a;
        public static final int imageViewEffect10=0x7f0b0033;
        public static final int imageViewEffect2=0x7f0b002b;
        public static final int imageViewEffect3=0x7f0b002c;
        public static final int imageViewEffect4=0x7f0b002d;
        public static final int imageViewEffect5=0x7f0b002e;
        public static final int imageViewEffect6=0x7f0b002f;
        public static final int imageViewEffect7=0x7f0b0030;
        public static final int imageViewEffect8=0x7f0b0031;
        public static final int imageViewEffect9=0x7f0b0032;
        public static final int imageViewEffects=0x7f0b0020;
        public static final int imageViewExposure=0x7f0b0016;
        public static final int imageViewFastShot=0x7f0b0039;
        public static final int imageViewFlashOnOff=0x7f0b000e;
        public static final int imageViewFlipCamera=0x7f0b000b;
        public static final int imageViewGallery=0x7f0b0010;
        public static final int imageViewGalleryImg=0x7f0b0017;
        public static final int imageViewNext=0x7f0b001a;
        public static final int imageViewNoImage=0x7f0b003c;
        public static final int imageViewPanorama=0x7f0b000d;
        public static final int imageViewPrevious=0x7f0b0019;
        public static final int imageViewReset=0x7f0b001f;
        public static final int imageViewSave=0x7f0b0021;
        public static final int imageViewSaveDoc=0x7f0b0023;
        public static final int imageViewSavePdf=0x7f0b0022;
        public static final int imageViewSavePng=0x7f0b0024;
        public static final int imageViewSetting=0x7f0b000f;
        public static final int imageViewSingleShot=0x7f0b0035;
        public static final int imageViewZoom=0x7f0b0015;
        public static final int linearLayout1=0x7f0b003e;
        public static final int llAds=0x7f0b0005;
        public static final int llEffectBox=0x7f0b0028;
        public static final int llFaces=0x7f0b0034;
        public static final int llMasterface=0x7f0b0027;
        public static final int llSaveProgress=0x7f0b0008;
        public static final int llVideo=0x7f0b0014;
        public static final int mainEditImage=0x7f0b003b;
        public static final int menu_rec_item=0x7f0b004e;
        public static final int menu_settings=0x7f0b004d;
        public static final int menu_stop_item=0x7f0b004f;
        public static final int progressBarSave=0x7f0b000a;
        public static final int radioBestShot=0x7f0b0002;
        public static final int radioContinousShot=0x7f0b0003;
        public static final int radioGroup1=0x7f0b0000;
        public static final int radioSingleSlot=0x7f0b0001;
        public static final int rlAds=0x7f0b0006;
        public static final int scroller=0x7f0b0043;
        public static final int seekBarSCD=0x7f0b0018;
        public static final int seekBarZoom=0x7f0b0004;
        public static final int spinnerSaveAsOption=0x7f0b0026;
        public static final int takepicture=0x7f0b0012;
        public static final int textView1=0x7f0b0009;
        public static final int textView2=0x7f0b001e;
        public static final int textViewBestMoment=0x7f0b0038;
        public static final int textViewFastShot=0x7f0b003a;
        public static final int textViewImageCount=0x7f0b0013;
        public static final int textViewSingleShot=0x7f0b0036;
        public static final int tracks=0x7f0b0044;
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f030000;
        public static final int action_item_horizontal_exposure=0x7f030001;
        public static final int action_item_horizontal_zoomer=0x7f030002;
        public static final int action_item_vertical=0x7f030003;
        public static final int action_item_vertical_exposure=0x7f030004;
        public static final int action_item_vertical_zoomer=0x7f030005;
        public static final int control_bottom=0x7f030006;
        public static final int control_center=0x7f030007;
        public static final int control_left=0x7f030008;
        public static final int control_right=0x7f030009;
        public static final int control_top=0x7f03000a;
        public static final int drag_gallery=0x7f03000b;
        public static final int drag_gallery_bottom=0x7f03000c;
        public static final int drag_gallery_left=0x7f03000d;
        public static final int drag_gallery_right=0x7f03000e;
        public static final int drag_gallery_top_actions=0x7f03000f;
        public static final int editor_background=0x7f030010;
        public static final int flash_screen=0x7f030011;
        public static final int gallery_three_folder=0x7f030012;
        public static final int header=0x7f030013;
        public static final int horiz_separator=0x7f030014;
        public static final int image_background=0x7f030015;
        public static final int image_grid=0x7f030016;
        public static final int kapture_gallery=0x7f030017;
        public static final int magic_cam=0x7f030018;
        public static final int popup_horizontal=0x7f030019;
        public static final int popup_vertical=0x7f03001a;
        public static final int row_multiphoto_item=0x7f03001b;
        public static final int video_camera=0x7f03001c;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
        public static final int recorder_menu=0x7f0a0001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int convert_to=0x7f070001;
        public static final int convert_to_BUY_PDF=0x7f070005;
        public static final int convert_to_JPG=0x7f070003;
        public static final int convert_to_PAID_PDF=0x7f070006;
        public static final int convert_to_PNG=0x7f070004;
        public static final int menu_settings=0x7f070002;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int Animations=0x7f080001;
        public static final int Animations_PopDownMenu=0x7f080002;
        public static final int Animations_PopDownMenu_Center=0x7f080003;
        public static final int Animations_PopDownMenu_Left=0x7f080004;
        public static final int Animations_PopDownMenu_Reflect=0x7f080006;
        public static final int Animations_PopDownMenu_Right=0x7f080005;
        public static final int Animations_PopUpMenu=0x7f080007;
        public static final int Animations_PopUpMenu_Center=0x7f080008;
        public static final int Animations_PopUpMenu_Left=0x7f080009;
        public static final int Animations_PopUpMenu_Reflect=0x7f08000b;
        public static final int Animations_PopUpMenu_Right=0x7f08000a;
    }
    public static final class styleable {
        public static final int[] HelloGallery={
            0x0101004c
        };
        public static final int HelloGallery_android_galleryItemBackground=0;
    }
}
