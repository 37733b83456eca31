/*
 * Lists this package's view ids as compile-time int constants, one per name, with no behaviour of
 * their own. The values rise strictly as the names go in plain character-code order, and no value
 * repeats. None of them equals the three ids in com.lorralin.tracking.R$id, which fall into the
 * same sequence. Java inlines these constants into any code that reads them, so changing a value
 * here means recompiling that code as well.
 */
package com.ralvimex.drive;

/**
 * Declares only static fields, so callers read the ids without creating an instance.
 */
public final class R$id {
    public static final int acknowledge_layout = 2131361867;
    public static final int action_profile = 2131361890;
    public static final int action_scoreboard = 2131361891;
    public static final int action_training = 2131361893;
    /**
     * amt1 to amt3 take the consecutive values 2131361907 to 2131361909, since their names differ
     * only in the last digit.
     */
    public static final int amt1 = 2131361907;
    public static final int amt2 = 2131361908;
    public static final int amt3 = 2131361909;
    public static final int audit_doc = 2131361920;
    /**
     * back_btn sorts before back_button because 't' comes before 'u', so it gets the smaller
     * value: 2131361926 against 2131361927.
     */
    public static final int back_btn = 2131361926;
    public static final int back_button = 2131361927;
    public static final int balance_amount = 2131361928;
    public static final int bottom_line = 2131361940;
    public static final int btn_call = 2131361955;
    public static final int btn_cancel = 2131361956;
    public static final int btn_close = 2131361961;
    public static final int btn_logout = 2131361969;
    public static final int btn_next = 2131361971;
    public static final int btn_submit = 2131361986;
    public static final int btn_view_pdf = 2131361990;
    public static final int btn_view_video = 2131361991;
    public static final int camera_capture_button = 2131361996;
    public static final int camera_done = 2131361997;
    public static final int camera_image = 2131361998;
    public static final int camera_retry = 2131361999;
    /**
     * camera_retry_footer follows camera_retry by exactly one (2131361999 to 2131362000), as a
     * name sorts straight after its own prefix here.
     */
    public static final int camera_retry_footer = 2131362000;
    public static final int camera_switch_button = 2131362001;
    public static final int card_thumbnail = 2131362007;
    public static final int card_view = 2131362008;
    public static final int checkbox_acknowledge = 2131362021;
    public static final int circle = 2131362034;
    public static final int close_btn = 2131362044;
    public static final int dot_drop = 2131362089;
    public static final int dot_pick = 2131362090;
    public static final int edt_mobileno = 2131362116;
    public static final int edt_vehicleno = 2131362120;
    public static final int enter_amount = 2131362129;
    public static final int fab_chatimage = 2131362139;
    public static final int fab_postpay = 2131362140;
    public static final int fab_signature = 2131362141;
    /**
     * imageView5 precedes img_back because 'a' sorts before 'g', giving 2131362201 against
     * 2131362205.
     */
    public static final int imageView5 = 2131362201;
    public static final int imageView6 = 2131362202;
    public static final int img_back = 2131362205;
    public static final int img_callcustomercare = 2131362207;
    public static final int img_navigate = 2131362210;
    public static final int iv_capture = 2131362236;
    public static final int iv_close = 2131362237;
    public static final int iv_sample_image = 2131362244;
    public static final int iv_thumbnail = 2131362247;
    public static final int ll_bottomnavigation = 2131362322;
    public static final int main_lyt = 2131362338;
    public static final int not_boarded = 2131362413;
    public static final int or_text = 2131362422;
    public static final int otp1 = 2131362428;
    public static final int otp2 = 2131362429;
    public static final int otp3 = 2131362430;
    public static final int otp4 = 2131362431;
    public static final int otp5 = 2131362432;
    /**
     * otp51 lands between otp5 and otp6 (2131362432, 2131362433, 2131362434), since a longer name
     * sorts after its prefix but before the next digit; otp61 follows otp6 the same way.
     */
    public static final int otp51 = 2131362433;
    public static final int otp6 = 2131362434;
    public static final int otp61 = 2131362435;
    public static final int parent_view = 2131362452;
    /**
     * progressBar3 comes before progress_layout because uppercase 'B' has a lower character code
     * than '_', so 2131362487 is below 2131362494.
     */
    public static final int progressBar3 = 2131362487;
    public static final int progress_layout = 2131362494;
    public static final int progress_video = 2131362500;
    public static final int rating_percent = 2131362513;
    public static final int rg_reasons = 2131362529;
    public static final int rl_click_photo = 2131362535;
    /**
     * rl_keepvehicletill (2131362546) and rv_click_photos (2131362558) bracket root_layout
     * (2131362554) from com.lorralin.tracking.R$id, showing the two classes share one numbering.
     */
    public static final int rl_keepvehicletill = 2131362546;
    public static final int rv_click_photos = 2131362558;
    public static final int rv_stopover = 2131362559;
    public static final int sample_image_card = 2131362561;
    public static final int sample_photo = 2131362562;
    public static final int sample_thumb = 2131362563;
    public static final int staticmap = 2131362631;
    public static final int strt_end_details = 2131362636;
    public static final int switch_button = 2131362640;
    /**
     * textEndtrip sorts before textView35 because 'E' comes before 'V', and text from the other
     * package (2131362662) sits just below it.
     */
    public static final int textEndtrip = 2131362666;
    public static final int textView35 = 2131362691;
    public static final int textView36 = 2131362692;
    public static final int textView39 = 2131362694;
    /**
     * title from com.lorralin.tracking.R$id (2131362721) falls between textView39 (2131362694) and
     * top_line (2131362731).
     */
    public static final int top_line = 2131362731;
    public static final int try_again_loader = 2131362747;
    public static final int try_call = 2131362748;
    /**
     * tv_TypeOfTrip and tv_TypeOfTriptext precede tv_active because uppercase letters sort before
     * lowercase ones.
     */
    public static final int tv_TypeOfTrip = 2131362751;
    public static final int tv_TypeOfTriptext = 2131362752;
    public static final int tv_active = 2131362753;
    public static final int tv_assigmnment_details = 2131362757;
    public static final int tv_call_support = 2131362761;
    public static final int tv_change_num = 2131362764;
    /**
     * tv_confirm, tv_confirm_btn and tv_confirm_sub take the consecutive values 2131362766 to
     * 2131362768, the bare prefix first.
     */
    public static final int tv_confirm = 2131362766;
    public static final int tv_confirm_btn = 2131362767;
    public static final int tv_confirm_sub = 2131362768;
    public static final int tv_driver_assignment = 2131362769;
    public static final int tv_drop_add = 2131362772;
    public static final int tv_drop_add_text = 2131362773;
    public static final int tv_edit = 2131362774;
    public static final int tv_error = 2131362776;
    public static final int tv_generate_otp = 2131362778;
    public static final int tv_i_acknowledge = 2131362784;
    public static final int tv_km_travelled = 2131362785;
    public static final int tv_mandatory_training = 2131362787;
    public static final int tv_mob_no = 2131362788;
    public static final int tv_my_rank = 2131362789;
    public static final int tv_my_rating = 2131362790;
    public static final int tv_num = 2131362792;
    public static final int tv_ongoing = 2131362796;
    public static final int tv_overall_growth = 2131362800;
    public static final int tv_overall_score = 2131362801;
    public static final int tv_photo_title = 2131362804;
    public static final int tv_pickup_add = 2131362805;
    public static final int tv_pickup_add_text = 2131362806;
    public static final int tv_pickup_time = 2131362807;
    public static final int tv_pickup_time_text = 2131362808;
    public static final int tv_proceed = 2131362810;
    public static final int tv_rank_percent = 2131362811;
    public static final int tv_rating_percent = 2131362813;
    public static final int tv_reading_bs = 2131362815;
    public static final int tv_resend_otp = 2131362817;
    public static final int tv_save = 2131362818;
    public static final int tv_scoreboard = 2131362819;
    public static final int tv_send_otp = 2131362820;
    public static final int tv_stop_location = 2131362821;
    public static final int tv_submit_acknowledge = 2131362822;
    public static final int tv_successfully_completed = 2131362823;
    public static final int tv_text_acknowledge = 2131362824;
    public static final int tv_toolbar_title = 2131362827;
    public static final int tv_training_initiated = 2131362829;
    public static final int tv_try_again = 2131362835;
    /**
     * tv_upload_error sorts before tv_uploaded because '_' comes before 'e', so it gets 2131362836
     * against 2131362837.
     */
    public static final int tv_upload_error = 2131362836;
    public static final int tv_uploaded = 2131362837;
    public static final int tv_validateotp = 2131362838;
    public static final int tv_verify_belnonor = 2131362840;
    public static final int tv_verify_otp = 2131362841;
    public static final int tv_video_progress = 2131362842;
    public static final int tv_view_details = 2131362843;
    public static final int tv_watch_video_pdf = 2131362845;
    public static final int txt_driverprofile = 2131362871;
    public static final int txt_keep_vehicle = 2131362911;
    public static final int vehicle_doc = 2131362994;
    /**
     * viewFinder holds the largest value, 2131362998, since "vi" sorts after the "ve" of
     * vehicle_doc.
     */
    public static final int viewFinder = 2131362998;
}
