package com.taldedex;

/**
 * Holds view ids for findViewById and for android:id in layouts. Each constant is a compile-time
 * constant, so javac copies its value into every class that reads it. A class built against an
 * older copy keeps the old number until it is rebuilt too.
 */
public final class R$id {
    /**
     * Each value is an Android resource id of the form 0xPPTTEEEE. For example, 2131231148 is
     * 0x7F0801AC: 0x7F is the application package, 0x08 is the resource type and 0x01AC (428) is
     * the entry index.
     */
    public static final int LinearLayout02 = 2131231148;
    public static final int aboutWebView = 2131231117;
    public static final int action_bar = 2131231128;
    public static final int action_settings = 2131231185;
    public static final int actionbarLayout = 2131231165;
    public static final int activity = 2131230993;
    public static final int activityNum = 2131231112;
    public static final int add = 2131230782;
    /**
     * addMemeberWrap (2131230821) and addMemberWrap (2131230855) are both declared and hold
     * different values. Keep the spelling exactly as it stands when referencing either one.
     */
    public static final int addMemeberWrap = 2131230821;
    public static final int addMember = 2131230822;
    public static final int addMemberWrap = 2131230855;
    public static final int addToFormText = 2131230784;
    /**
     * addmember (2131230849) and addMember (2131230822) differ only in case and are separate ids.
     */
    public static final int addmember = 2131230849;
    public static final int address = 2131231033;
    public static final int admin = 2131231048;
    public static final int agreeWrap = 2131230998;
    public static final int allEvent = 2131230738;
    public static final int allGroup = 2131230742;
    public static final int animation = 2131230762;
    public static final int answer = 2131231183;
    public static final int applyVerifyUserNum = 2131230837;
    public static final int appraiseBtn = 2131230865;
    public static final int appraiseList = 2131230866;
    public static final int appraiseNum = 2131230864;
    public static final int appraisePoint = 2131230839;
    public static final int appraisePoit = 2131231021;
    public static final int appraiseTime = 2131231022;
    public static final int appraiseWrap = 2131230838;
    public static final int areaList = 2131230764;
    public static final int areaName = 2131230803;
    public static final int areas = 2131231075;
    public static final int arrow = 2131230860;
    public static final int arrow1 = 2131230853;
    public static final int atDescTextView = 2131231176;
    public static final int atLayout = 2131231171;
    public static final int atTextView = 2131231175;
    public static final int backImageView = 2131231178;
    public static final int background = 2131231102;
    public static final int badgeView = 2131230861;
    public static final int ball = 2131231011;
    public static final int ball2 = 2131231012;
    public static final int ball3 = 2131231013;
    public static final int ball4 = 2131231014;
    public static final int barCode = 2131230757;
    public static final int birthday = 2131230788;
    public static final int birthdaySpinner = 2131230939;
    public static final int birthdayWrap = 2131230977;
    public static final int birthday_text = 2131230924;
    public static final int both = 2131230723;
    public static final int botomWrap = 2131230956;
    public static final int btnComment = 2131231153;
    public static final int btnLogcat = 2131231130;
    public static final int btn_tab_bottom_activity = 2131230914;
    public static final int btn_tab_bottom_group = 2131230911;
    public static final int btn_tab_bottom_message = 2131230907;
    public static final int btn_tab_bottom_setting = 2131230904;
    public static final int cancel = 2131230847;
    public static final int cardId = 2131230789;
    public static final int categoryList = 2131230845;
    public static final int categoryName = 2131230997;
    public static final int categoryWrap = 2131230857;
    public static final int chWrap = 2131230873;
    /**
     * checkBox (2131230868) and checkbox (2131231043) are distinct ids. Passing the wrong one to
     * findViewById returns null rather than the other view.
     */
    public static final int checkBox = 2131230868;
    public static final int checkWrap = 2131231072;
    public static final int checkbox = 2131231043;
    public static final int checkedImageView = 2131231182;
    public static final int chooseCityWrap = 2131230765;
    public static final int chooseSchoolWRAP = 2131230766;
    public static final int chronometer = 2131230874;
    public static final int cityList = 2131230763;
    public static final int clamp = 2131230732;
    public static final int clearCookie = 2131230988;
    /**
     * Declaration order follows names only loosely (cityText comes after clearCookie) and carries
     * no meaning. Values are not sorted either, so search by name, not by position.
     */
    public static final int cityText = 2131230761;
    public static final int clickable_linear_layout = 2131231149;
    public static final int closeImageView = 2131231168;
    public static final int codeBtn = 2131230872;
    public static final int comment = 2131230947;
    public static final int comment_and_zan = 2131230941;
    public static final int comment_comment = 2131231056;
    public static final int comment_comment_content = 2131231028;
    public static final int comment_comment_from = 2131231025;
    public static final int comment_comment_to = 2131231027;
    public static final int comment_content = 2131230774;
    public static final int comment_date = 2131231052;
    public static final int comment_floor = 2131231049;
    public static final int comment_head = 2131231050;
    public static final int comment_img = 2131230946;
    public static final int comment_photo = 2131230768;
    public static final int comment_photo_add = 2131230771;
    public static final int comment_photos = 2131231054;
    public static final int comment_title = 2131231053;
    public static final int comment_username = 2131231051;
    public static final int commentlayout = 2131230945;
    public static final int commitBtn = 2131230869;
    public static final int company = 2131230929;
    public static final int companySpinner = 2131230935;
    public static final int companyWrap = 2131230972;
    public static final int company_text = 2131230928;
    public static final int content = 2131230755;
    public static final int costType = 2131230835;
    public static final int create = 2131230776;
    public static final int createFormWrap = 2131230801;
    public static final int createTime = 2131230969;
    public static final int createdTime = 2131230953;
    public static final int dealWithWrap = 2131230859;
    public static final int delete = 2131230846;
    public static final int deleteWrap = 2131231001;
    public static final int disabled = 2131230724;
    public static final int divider = 2131231169;
    public static final int divider2 = 2131231078;
    public static final int dynamicLayout = 2131230781;
    public static final int edit = 2131230775;
    public static final int editComment = 2131231154;
    public static final int editEventWrap = 2131230892;
    public static final int editGroupWrap = 2131230862;
    public static final int editText = 2131231068;
    public static final int email = 2131230787;
    public static final int emailSpinner = 2131230938;
    public static final int emailWrap = 2131230976;
    public static final int emotionalState = 2131230791;
    public static final int emptyImg = 2131231096;
    public static final int emptyLayout = 2131230809;
    public static final int emptyText = 2131230810;
    public static final int enterEventsWrap = 2131230978;
    public static final int enterGroupsWrap = 2131230980;
    public static final int enterTime = 2131230831;
    public static final int event = 2131231039;
    public static final int eventList = 2131231081;
    public static final int eventName = 2131230829;
    public static final int eventNum = 2131230979;
    public static final int eventStatus = 2131231032;
    public static final int eventWrap = 2131231109;
    public static final int exit = 2131231066;
    public static final int exitWrap = 2131231065;
    public static final int fail = 2131231000;
    public static final int feeling = 2131230926;
    public static final int feelingSpinner = 2131230936;
    public static final int feelingStatus = 2131230971;
    public static final int feelingStatusWrap = 2131230970;
    public static final int feeling_text = 2131230925;
    public static final int findMobile = 2131230870;
    public static final int findVerifyNum = 2131230871;
    public static final int fitlerArea = 2131231083;
    public static final int fitlerSchool = 2131231082;
    public static final int first_run_text_view1 = 2131231120;
    public static final int first_run_text_view_2 = 2131231121;
    public static final int flip = 2131230730;
    public static final int footer_tv = 2131231113;
    public static final int forgetPsw = 2131230900;
    public static final int foucus = 2131230918;
    public static final int gap = 2131231055;
    public static final int gender = 2131230796;
    public static final int genderSpinner = 2131230934;
    public static final int gender_text = 2131230923;
    public static final int gridView = 2131230797;
    /**
     * This is the lowest value here: 2131230720 is 0x7F080000, entry index 0. It is not the same
     * id as gridView on the line above, which is 2131230797. A lookup finds a view only when the
     * constant matches the id used in that layout.
     */
    public static final int gridview = 2131230720;
    public static final int group = 2131230994;
    public static final int groupAdminSay = 2131231045;
    public static final int groupId = 2131230843;
    public static final int groupJoin = 2131230806;
    public static final int groupLayout = 2131230842;
    public static final int groupList = 2131231084;
    public static final int groupName = 2131230756;
    public static final int groupNum = 2131230981;
    public static final int groupTagsWrap = 2131230804;
    public static final int groupTypeWrap = 2131230802;
    public static final int group_activity_num = 2131231101;
    public static final int group_member_num = 2131231100;
    public static final int group_name = 2131231099;
    public static final int groupname = 2131231038;
    public static final int hScrollView = 2131231173;
    public static final int handleWrap = 2131230897;
    public static final int head = 2131230798;
    public static final int headLoading = 2131230799;
    public static final int headPath = 2131230932;
    public static final int header_intro = 2131231103;
    public static final int head_text = 2131230920;
    public static final int hiddenWrap = 2131230759;
    public static final int hobby = 2131230793;
    public static final int icEvent = 2131231110;
    /**
     * A field named id inside the class R$id is just one more int constant, 2131231024. It does
     * not refer to the class itself.
     */
    public static final int id = 2131231024;
    public static final int imageRemoveBtn = 2131231177;
    public static final int imageView = 2131231057;
    public static final int imagesLinearLayout = 2131231174;
    public static final int imgComment = 2131231155;
    public static final int imgLogcat = 2131231131;
    public static final int importGmWrap = 2131230896;
    public static final int infoText = 2131230996;
    public static final int initview = 2131230772;
    public static final int input = 2131230777;
    public static final int inqueryWrap = 2131230840;
    public static final int inquire = 2131231105;
    public static final int inquiry = 2131230879;
    public static final int inquiryList = 2131230808;
    public static final int inquiryNum = 2131230841;
    public static final int introduction = 2131230800;
    public static final int isAgree = 2131231003;
    public static final int isDeleteWrap = 2131231002;
    public static final int item = 2131231023;
    public static final int itemImage = 2131231029;
    public static final int itemName = 2131231030;
    public static final int ivEvent = 2131230886;
    public static final int ivEventNext = 2131230888;
    public static final int ivGroup = 2131230882;
    public static final int ivGroupNext = 2131230884;
    public static final int ivMessagePic = 2131231010;
    public static final int ivPost = 2131231091;
    public static final int ivQuanNext = 2131231093;
    public static final int ivSanJiao = 2131231007;
    public static final int join = 2131230844;
    public static final int joinWrap = 2131230813;
    public static final int lastEvent = 2131231037;
    public static final int leaveBtn = 2131230852;
    public static final int leaveReason = 2131230851;
    public static final int left = 2131230735;
    public static final int listView = 2131231146;
    public static final int locate = 2131231058;
    public static final int log_level_text = 2131231125;
    public static final int log_output_text = 2131231126;
    public static final int loginBtn = 2131230959;
    public static final int loginIn = 2131230899;
    public static final int logo = 2131230814;
    public static final int logoImageView = 2131231180;
    public static final int logout = 2131230890;
    public static final int lvGroupMessage = 2131230894;
    public static final int mainRelLayout = 2131231166;
    public static final int main_background = 2131231127;
    public static final int main_border_view_1 = 2131231119;
    public static final int main_border_view_2 = 2131231140;
    public static final int main_border_view_3 = 2131231142;
    public static final int main_border_view_4 = 2131231143;
    public static final int main_clear_button = 2131231136;
    public static final int main_clear_button_image = 2131231137;
    public static final int main_dark_progress_bar = 2131231144;
    public static final int main_edit_text = 2131231129;
    public static final int main_expand_button_image = 2131231135;
    public static final int main_filename_linear_layout = 2131231139;
    public static final int main_filename_outer_layout = 2131231138;
    public static final int main_filename_text_view = 2131231141;
    public static final int main_light_progress_bar = 2131231145;
    public static final int main_more_button = 2131231134;
    public static final int main_pause_button = 2131231132;
    public static final int main_pause_button_image = 2131231133;
    public static final int manageWrap = 2131230816;
    public static final int manager = 2131230741;
    public static final int managerGroup = 2131231067;
    public static final int managerMemberWrap = 2131230823;
    public static final int manangerMember = 2131230824;
    public static final int manualOnly = 2131230725;
    public static final int mask = 2131231035;
    public static final int memberGroupNum = 2131230858;
    public static final int memberList = 2131230848;
    public static final int memberNum = 2131230856;
    public static final int memberWrap = 2131230836;
    public static final int memberadd = 2131231107;
    public static final int memberlayout = 2131231106;
    /**
     * This is the highest value here: 2131231198 is 0x7F0801DE, entry 478. All values in this
     * class lie between 0x7F080000 and 0x7F0801DE, in the same package and type bytes. Menu item
     * ids come back through MenuItem.getItemId() and are compared against these same ints.
     */
    public static final int menu_crazy_logger_service = 2131231198;
    public static final int menu_delete_saved_log = 2131231194;
    public static final int menu_filters = 2131231196;
    public static final int menu_log_level = 2131231186;
    public static final int menu_main_log = 2131231187;
    public static final int menu_open_log = 2131231189;
    public static final int menu_partial_select = 2131231195;
    public static final int menu_record_log = 2131231191;
    public static final int menu_save_as_log = 2131231193;
    public static final int menu_save_log = 2131231188;
    public static final int menu_send_log = 2131231190;
    public static final int menu_settings = 2131231197;
    public static final int menu_stop_recording_log = 2131231192;
    public static final int mirror = 2131230733;
    public static final int mobile = 2131230786;
    public static final int more = 2131231104;
    public static final int multi = 2131230779;
    public static final int multiTitle = 2131230780;
    public static final int name = 2131230785;
    public static final int nameLayout = 2131231031;
    public static final int nameSpinner = 2131230933;
    public static final int nameTextView = 2131231181;
    public static final int nameWrap = 2131230973;
    public static final int newPassword = 2131230875;
    public static final int newfeedsNum = 2131231036;
    public static final int nickName = 2131230922;
    public static final int nickName_text = 2131230921;
    public static final int noPostImg = 2131231098;
    public static final int no_reply = 2131230747;
    /**
     * ok (2131231063) and okButton (2131231118) are separate ids. Because these are constant
     * expressions, they can serve as switch case labels, and a switch containing two labels with
     * equal values does not compile.
     */
    public static final int ok = 2131231063;
    public static final int okButton = 2131231118;
    public static final int okImageView = 2131231179;
    public static final int other = 2131230828;
    public static final int otherWrap = 2131230827;
    public static final int pass = 2131230999;
    public static final int password = 2131230898;
    public static final int people = 2131231034;
    public static final int peopleNum = 2131230833;
    public static final int peopleType = 2131230832;
    public static final int photo_save = 2131231015;
    public static final int photo_scroll = 2131230770;
    public static final int photopick = 2131230769;
    public static final int photos = 2131231041;
    public static final int pid_text = 2131231122;
    public static final int pop_commentlayout = 2131231152;
    public static final int progressBar = 2131231116;
    public static final int pullDownFromTop = 2131230726;
    public static final int pullFromEnd = 2131230727;
    public static final int pullFromStart = 2131230728;
    public static final int pullUpFromBottom = 2131230729;
    public static final int pull_to_refresh_image = 2131231157;
    public static final int pull_to_refresh_progress = 2131231158;
    public static final int pull_to_refresh_sub_text = 2131231160;
    public static final int pull_to_refresh_text = 2131231159;
    public static final int qq = 2131230792;
    public static final int qqSpinner = 2131230937;
    public static final int qqWrap = 2131230975;
    public static final int quanList = 2131230878;
    public static final int quanNum = 2131230989;
    public static final int quan_comment_list = 2131230948;
    public static final int quan_content = 2131230952;
    public static final int quan_date = 2131231163;
    public static final int quan_detail_zan = 2131231164;
    public static final int quan_head = 2131231161;
    public static final int quan_photo = 2131230950;
    public static final int quan_photo_add = 2131230951;
    public static final int quan_post = 2131231108;
    public static final int quan_title = 2131230949;
    public static final int quan_username = 2131231162;
    public static final int question = 2131230954;
    public static final int questionsWrap = 2131230850;
    public static final int radioGroup = 2131231073;
    public static final int rating = 2131230867;
    public static final int rating1 = 2131231016;
    public static final int rating2 = 2131231017;
    public static final int rating3 = 2131231018;
    public static final int rating4 = 2131231019;
    public static final int rating5 = 2131231020;
    public static final int rePswBtn = 2131230876;
    public static final int realName = 2131231044;
    public static final int reason = 2131230795;
    public static final int record_badge_image_view = 2131231150;
    public static final int record_dialog_linear_layout = 2131231147;
    public static final int regBtn = 2131230901;
    public static final int regNickName = 2131230963;
    public static final int regPassword = 2131230964;
    public static final int regProblem = 2131230877;
    public static final int rejected = 2131230754;
    public static final int repeat = 2131230734;
    public static final int reply = 2131230955;
    public static final int replyContent = 2131231047;
    public static final int replyTime = 2131231046;
    public static final int replyed = 2131230748;
    public static final int right = 2131230737;
    public static final int right_post = 2131230746;
    public static final int right_share = 2131230745;
    public static final int rivUserAvatar = 2131231004;
    public static final int rl = 2131230767;
    public static final int rlEvent = 2131231088;
    public static final int rlGroup = 2131231085;
    public static final int rlInquire = 2131230885;
    public static final int rlIntro = 2131230881;
    public static final int rlPost = 2131231090;
    public static final int rlUserAvatar = 2131230919;
    public static final int rotate = 2131230731;
    public static final int school = 2131230790;
    public static final int schoolEvent = 2131230739;
    public static final int schoolGroup = 2131230743;
    public static final int schoolJian = 2131231077;
    public static final int schoolSpinner = 2131230940;
    public static final int schoolWrap = 2131230974;
    public static final int school_text = 2131230927;
    public static final int schools = 2131231076;
    public static final int score = 2131230863;
    public static final int scrollView = 2131230812;
    /**
     * scrollview (2131230722) and scrollView (2131230812) are distinct ints despite the shared
     * spelling.
     */
    public static final int scrollview = 2131230722;
    public static final int selectCityWrap = 2131230760;
    public static final int sendBtn = 2131230958;
    public static final int sendSmsWrap = 2131230891;
    public static final int setting = 2131231070;
    public static final int signUp = 2131230965;
    public static final int signature = 2131230931;
    public static final int signature_text = 2131230930;
    public static final int smsContent = 2131230966;
    public static final int smsMember = 2131230826;
    public static final int smsMemberWrap = 2131230825;
    public static final int smsRemain = 2131230957;
    public static final int societyEvent = 2131230740;
    public static final int societyGroup = 2131230744;
    public static final int specialty = 2131230794;
    public static final int spinner = 2131231074;
    public static final int startAddress = 2131230834;
    public static final int startTime = 2131230830;
    public static final int status = 2131230815;
    public static final int submit = 2131230807;
    public static final int swipeContainer = 2131230811;
    public static final int tabBottomActivity = 2131230913;
    public static final int tabBottomGroup = 2131230910;
    public static final int tabBottomMessage = 2131230906;
    /**
     * Consecutive values such as this one (2131230903), btn_tab_bottom_setting (2131230904) and
     * txt_tab_bottom_setting (2131230905) give no way to derive one id from another. Compare ids
     * only for equality.
     */
    public static final int tabBottomSetting = 2131230903;
    public static final int tag_text = 2131231124;
    public static final int tags = 2131231064;
    public static final int tagsText = 2131230805;
    public static final int textCounterTextView = 2131231172;
    public static final int textEditText = 2131231170;
    public static final int textarea = 2131230778;
    public static final int time = 2131231040;
    public static final int timestamp_text = 2131231123;
    public static final int title = 2131230736;
    public static final int titleBar = 2131230893;
    public static final int titleEditText = 2131231167;
    public static final int titleLayout = 2131231069;
    public static final int title_template = 2131231115;
    public static final int toast_message = 2131231184;
    public static final int top = 2131230758;
    public static final int topPanel = 2131231114;
    public static final int trash = 2131231071;
    public static final int tvActivity = 2131231111;
    public static final int tvAllFalseInfo = 2131231061;
    public static final int tvEvent = 2131230887;
    public static final int tvEventNum = 2131231089;
    public static final int tvFootNum = 2131230908;
    public static final int tvGroup = 2131230883;
    public static final int tvGroupNum = 2131231086;
    public static final int tvMessageContext = 2131231009;
    public static final int tvMessageTitle = 2131231008;
    public static final int tvNoData = 2131230895;
    public static final int tvPost = 2131231092;
    public static final int tvQuanNum = 2131231094;
    public static final int tvTime = 2131231006;
    public static final int tvUserName = 2131231005;
    public static final int tv_photo = 2131230773;
    public static final int tvcomment = 2131231026;
    public static final int txt_tab_bottom_activity = 2131230915;
    public static final int txt_tab_bottom_group = 2131230912;
    public static final int txt_tab_bottom_message = 2131230909;
    public static final int txt_tab_bottom_setting = 2131230905;
    public static final int typeCheckBox = 2131231059;
    public static final int typeId = 2131231060;
    public static final int typeJian = 2131231080;
    public static final int typeList = 2131231062;
    public static final int typeSwitcher = 2131230916;
    public static final int types = 2131231079;
    public static final int typesWrap = 2131230917;
    public static final int update = 2131230967;
    public static final int userEmptyImg = 2131230986;
    public static final int userEmptyLayout = 2131230983;
    public static final int userEmptyText = 2131230984;
    public static final int userEventItem = 2131230750;
    public static final int userEventList = 2131230982;
    public static final int userGroupGrid = 2131230985;
    public static final int userGroupItem = 2131230749;
    public static final int userInfo = 2131230968;
    public static final int userLogin = 2131231097;
    public static final int userLogo = 2131230751;
    public static final int userLogout = 2131230992;
    public static final int userPrices = 2131230995;
    public static final int userQuestion = 2131230991;
    public static final int userSetting = 2131230752;
    public static final int userThanks = 2131230990;
    public static final int varifyText = 2131230960;
    public static final int verify = 2131230819;
    public static final int verifyBadgeView = 2131230854;
    public static final int verifyCode = 2131230962;
    public static final int verifyMember = 2131230818;
    public static final int verifyNum = 2131230820;
    public static final int verifySended = 2131230961;
    public static final int verifyWrap = 2131230817;
    public static final int version_name = 2131230987;
    public static final int viewLine1 = 2131230880;
    public static final int viewLine2 = 2131231087;
    public static final int viewLine3 = 2131230889;
    public static final int viewLine4 = 2131231095;
    public static final int viewPager = 2131230902;
    public static final int virifing = 2131230753;
    /**
     * webView (2131230783) and webview (2131230721) on the next line differ only in case but are
     * separate ids. Use whichever one the layout declares.
     */
    public static final int webView = 2131230783;
    public static final int webview = 2131230721;
    public static final int widget_subtext = 2131231151;
    public static final int zan = 2131230944;
    public static final int zan_img = 2131230943;
    public static final int zan_people = 2131231042;
    public static final int zanlayout = 2131230942;

    /**
     * The class has only static constants, so an instance carries no state. Code reads the fields
     * statically and never needs to construct this class.
     */
    public R$id() {
    }
}
