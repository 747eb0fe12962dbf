package eu.alritra.dnevnohr;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int load_more_text=0x7f050009;
        public static final int menu_nav_notselected=0x7f050001;
        public static final int menu_nav_selected=0x7f050000;
        public static final int news_details_background_color=0x7f050008;
        public static final int news_details_border_color=0x7f050007;
        public static final int news_list_item_background=0x7f050002;
        public static final int news_list_item_border=0x7f050004;
        public static final int news_list_item_first_text_color=0x7f050006;
        public static final int news_list_item_pic_container=0x7f050003;
        public static final int news_list_item_text_color=0x7f050005;
        public static final int news_list_item_text_color_selected=0x7f05000a;
    }
    public static final class dimen {
        public static final int list_item_first_text_size=0x7f060001;
        public static final int list_item_text_size=0x7f060000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bottom_shadow=0x7f020001;
        public static final int close=0x7f020002;
        public static final int intro_bkg=0x7f020003;
        public static final int launcher=0x7f020004;
        public static final int layer_menu_nav=0x7f020005;
        public static final int layer_menu_subnav=0x7f020006;
        public static final int logo_left=0x7f020007;
        public static final int menu_facebook=0x7f020008;
        public static final int menu_info=0x7f020009;
        public static final int menu_twitter=0x7f02000a;
        public static final int middle_nav_arrow=0x7f02000b;
        public static final int middle_nav_bkg=0x7f02000c;
        public static final int middle_nav_devider=0x7f02000d;
        public static final int nav_bkg=0x7f02000e;
        public static final int nav_devider=0x7f02000f;
        public static final int nav_repater=0x7f020010;
        public static final int nav_upper=0x7f020011;
        public static final int news_list_item_background=0x7f020012;
        public static final int news_list_item_pic_background=0x7f020013;
        public static final int news_list_item_selector=0x7f020014;
        public static final int progress_bar=0x7f020015;
        public static final int sub_nav_bkg=0x7f020016;
        public static final int sub_nav_devider=0x7f020017;
        public static final int sub_nav_repater=0x7f020018;
        public static final int sub_nav_shadow=0x7f020019;
        public static final int sub_nav_upper=0x7f02001a;
        public static final int twitter_icon=0x7f02001b;
    }
    public static final class id {
        public static final int ScrollView01=0x7f0a000b;
        public static final int contentContainer=0x7f0a0009;
        public static final int devider=0x7f0a000d;
        public static final int divider=0x7f0a0018;
        public static final int divider2=0x7f0a0017;
        public static final int hor_svID=0x7f0a0003;
        public static final int hor_svID2=0x7f0a0006;
        public static final int imageDivider=0x7f0a0012;
        public static final int imageView1=0x7f0a0008;
        public static final int listfooter=0x7f0a0000;
        public static final int mainNav=0x7f0a0004;
        public static final int mainNavItem=0x7f0a0011;
        public static final int mainSubNav=0x7f0a0007;
        public static final int menuImpressum=0x7f0a001a;
        public static final int menuNavDivider=0x7f0a0005;
        public static final int menuSendNews=0x7f0a0019;
        public static final int menuShareEmail=0x7f0a001b;
        public static final int menuShareFacebook=0x7f0a001c;
        public static final int menuShareTwitter=0x7f0a001d;
        public static final int menu_container=0x7f0a0002;
        public static final int newsDetails=0x7f0a000a;
        public static final int newsHeadingImage=0x7f0a000c;
        public static final int newsTitle=0x7f0a0016;
        public static final int newsTitleContainer=0x7f0a0015;
        public static final int newsView=0x7f0a000e;
        public static final int picContainer=0x7f0a0013;
        public static final int picThumbnailImage=0x7f0a0014;
        public static final int progressBar=0x7f0a0001;
        public static final int progressBar1=0x7f0a000f;
        public static final int viewPager=0x7f0a0010;
    }
    public static final class layout {
        public static final int category_news_list=0x7f030000;
        public static final int listfooter=0x7f030001;
        public static final int main=0x7f030002;
        public static final int news_details=0x7f030003;
        public static final int news_details_pager=0x7f030004;
        public static final int splash=0x7f030005;
        public static final int template_main_nav=0x7f030006;
        public static final int template_nav_divider=0x7f030007;
        public static final int template_news_list_item=0x7f030008;
        public static final int template_news_list_item_first=0x7f030009;
    }
    public static final class menu {
        public static final int main_menu=0x7f090000;
        public static final int news_details_menu=0x7f090001;
    }
    public static final class raw {
        public static final int play=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f070006;
        public static final int email_body=0x7f07000b;
        public static final int email_error_no_clients=0x7f07000c;
        public static final int email_title=0x7f07000a;
        public static final int facebook_app_id=0x7f070003;
        public static final int facebook_caption=0x7f070012;
        public static final int facebook_description=0x7f070013;
        public static final int facebook_error=0x7f070015;
        public static final int facebook_login_error=0x7f070016;
        public static final int facebook_message_posted=0x7f070014;
        public static final int flurry_id=0x7f070002;
        public static final int ga_api_key=0x7f070001;
        public static final int google_analytics_id=0x7f070000;
        public static final int impressum_text1=0x7f07001d;
        public static final int impressum_text2=0x7f07001e;
        public static final int impressum_title=0x7f07001c;
        public static final int list_load_more_items=0x7f07000d;
        public static final int menu_email_share=0x7f07001a;
        public static final int menu_facebook_share=0x7f070018;
        public static final int menu_impressum=0x7f07001b;
        public static final int menu_nav_top=0x7f070008;
        public static final int menu_send_news=0x7f070017;
        public static final int menu_twitter_share=0x7f070019;
        public static final int no_connection_error=0x7f070007;
        public static final int send_news_body=0x7f070021;
        public static final int send_news_recipient=0x7f070020;
        public static final int send_news_subject=0x7f07001f;
        public static final int send_news_title=0x7f070022;
        public static final int text_loading=0x7f070009;
        public static final int twitter_consumer_key=0x7f070004;
        public static final int twitter_consumer_secret=0x7f070005;
        public static final int twitter_message_error=0x7f070011;
        public static final int twitter_message_posted=0x7f07000f;
        public static final int twitter_message_posted_failed=0x7f070010;
        public static final int twitter_text_prefix=0x7f07000e;
    }
    public static final class style {
        public static final int listItemText=0x7f080000;
    }
}
