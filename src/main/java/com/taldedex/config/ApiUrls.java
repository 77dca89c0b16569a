/*
 * Holds the API and web-page URLs as constant strings, each built by appending a path to baseUrl,
 * which is read once from the app instance when the class loads. Inline initializers run in
 * textual order and the static block runs after them, so each one sees baseUrl already set.
 * Strings containing %s are templates with one or two id slots. The web-page strings instead end
 * in an empty _token parameter. Nothing here sends a request; callers take a string and fill or
 * extend it.
 */
package com.taldedex.config;

import com.taldedex.app.YiqiApp;

public class ApiUrls
{
  /**
   * Declared first because later initializers read it; a field initialized above it would see null
   * and build a string starting with "null". Its value is fixed at class load, so a later change
   * to urlhost reaches none of these URLs, and the app instance must be ready before this class is
   * first touched.
   */
  public static final String baseUrl = YiqiApp.getAppInstance().urlhost;
  public static final String areaSchoolsUrl;
  public static final String areaUrl;
  public static final String areasUrl = baseUrl + "/api/v1/areas";
  public static final String categoriesUrl;
  public static final String categoryDetailUrl;
  public static final String categoryUrl;
  public static final String categoryUserUrl;
  public static final String categoryUsersUrl;
  public static final String commentRepliesUrl;
  public static final String commentUrl;
  public static final String createEventWebUrl;
  public static final String eventAppraisesUrl;
  public static final String eventCategoriesListUrl;
  public static final String eventCategoriesUrl;
  public static final String eventDetailAltUrl;
  public static final String eventDetailUrl;
  public static final String eventExtraUrl;
  public static final String eventInquiriesUrl;
  public static final String eventIntroUrl;
  public static final String eventLabelsUrl = baseUrl + "/api/v1/events/labels";
  public static final String eventMemberDetailUrl;
  public static final String eventMemberUrl;
  public static final String eventMembersListUrl;
  public static final String eventMembersUrl;
  public static final String eventQuestionsUrl;
  public static final String eventSmsDetailUrl;
  public static final String eventSmsRemainUrl;
  public static final String eventSmsUrl;
  /**
   * A one-slot template: String.format(eventUrl, "12") gives baseUrl + "/api/v1/events/12".
   * eventDetailUrl and eventDetailAltUrl hold the same string.
   */
  public static final String eventUrl = baseUrl + "/api/v1/events/%s";
  public static final String eventsUrl = baseUrl + "/api/v1/events";
  /**
   * Ends in an empty _token parameter, so any text appended becomes its value; unlike the %s
   * templates it takes no id.
   */
  public static final String feedbackWebUrl = baseUrl + "/?_to=%2Fabout%2Ffeedback%2F%3Fsrc%3Dandroid&_src=android&_token=";
  public static final String groupAdminUrl;
  public static final String groupCategoriesListUrl;
  public static final String groupCategoriesUrl;
  public static final String groupCreateUrl = baseUrl + "/api/v1/groups";
  public static final String groupDetailUrl;
  public static final String groupEventsUrl;
  public static final String groupExtraUrl;
  public static final String groupInquiriesUrl;
  public static final String groupIntroUrl;
  public static final String groupItemUrl = baseUrl + "/api/v1/groups/%s";
  public static final String groupLabelsUrl = baseUrl + "/api/v1/groups/labels";
  public static final String groupListUrl = baseUrl + "/api/v1/groups";
  public static final String groupMemberDetailUrl;
  public static final String groupMemberUrl;
  public static final String groupMembersUrl;
  public static final String groupNoFieldsUrl;
  public static final String groupQuansUrl;
  public static final String groupQuestionsUrl;
  public static final String groupShareUrl;
  public static final String inquiriesUrl = baseUrl + "/api/v1/inquiries";
  public static final String inquiryUrl = baseUrl + "/api/v1/inquiries/%s";
  public static final String latestVersionUrl = baseUrl + "/api/versions/latest";
  public static final String locationUrl;
  public static final String logsUrl = baseUrl + "/api/v1/logs";
  public static final String mobileCodeUrl = baseUrl + "/api/mobiles/code";
  public static final String mobilePasswordUrl = baseUrl + "/api/mobiles/password";
  public static final String msgCenterExtraUrl;
  public static final String msgCenterUrl;
  public static final String questionDefaultsUrl;
  public static final String questionDetailUrl;
  public static final String questionEditUrl;
  public static final String questionsUrl;
  public static final String quanCommentsUrl;
  public static final String quanIntroUrl;
  public static final String quanUrl;
  /**
   * Built like feedbackWebUrl and has no %s slot, so every use gives the same page address apart
   * from the appended token.
   */
  public static final String quanWebUrl = baseUrl + "/?_to=%2Fg%2FviewQuan%2F454%2F%23contentStart&_src=android&_token=";
  public static final String quanZansUrl;
  public static final String tagsUrl = baseUrl + "/api/v1/tags";
  public static final String tokenUrl = baseUrl + "/api/token";
  public static final String upyunUploadUrl = baseUrl + "/api/pics/upyun";
  public static final String userApplyInfoUrl;
  public static final String userChannelDetailUrl;
  public static final String userChannelsUrl;
  public static final String userEventsUrl;
  public static final String userGroupsUrl;
  public static final String userSummaryUrl;
  public static final String userUrl = baseUrl + "/api/v1/users/%s";
  public static final String usersUrl = baseUrl + "/api/v1/users";

  /**
   * Each field assigned here is a blank final, which Java requires to be assigned exactly once
   * before class initialization ends, so no field may be left out or set twice.
   */
  static
  {
    groupShareUrl = baseUrl + "/g/%s";
    // The query string is fixed in the template, so only one value is formatted in: "5" gives
    // "/api/v1/groups/5?fields=none".
    groupNoFieldsUrl = baseUrl + "/api/v1/groups/%s?fields=none";
    userApplyInfoUrl = baseUrl + "/api/v1/users/%s/apply-info";
    userEventsUrl = baseUrl + "/api/v1/users/%s/events";
    // As with groupNoFieldsUrl, the query string is part of the template and the one slot sits
    // before it.
    userGroupsUrl = baseUrl + "/api/v1/users/%s/groups?fields=eventData";
    userSummaryUrl = baseUrl + "/api/v1/users/%s/summary";
    eventDetailUrl = baseUrl + "/api/v1/events/%s";
    eventDetailAltUrl = baseUrl + "/api/v1/events/%s";
    eventIntroUrl = baseUrl + "/api/v1/events/%s/intro";
    eventAppraisesUrl = baseUrl + "/api/v1/events/%s/appraises";
    groupEventsUrl = baseUrl + "/api/v1/groups/%s/events";
    groupQuestionsUrl = baseUrl + "/api/v1/groups/%s/questions";
    eventCategoriesUrl = baseUrl + "/api/v1/events/%s/categories";
    eventCategoriesListUrl = baseUrl + "/api/v1/events/%s/categories";
    eventExtraUrl = baseUrl + "/api/v1/events/%s/extra";
    eventInquiriesUrl = baseUrl + "/api/v1/events/%s/inquiries";
    eventSmsRemainUrl = baseUrl + "/api/v1/events/%s/sms-remain";
    eventSmsUrl = baseUrl + "/api/v1/events/%s/sms";
    // Slots fill left to right: formatting with "3" and "8" gives "/api/v1/events/3/sms/8".
    eventSmsDetailUrl = baseUrl + "/api/v1/events/%s/sms/%s";
    locationUrl = baseUrl + "/api/v1/areas/location";
    // Like feedbackWebUrl, it ends in an empty _token parameter for the caller to complete.
    createEventWebUrl = baseUrl + "/?_to=%2Fe%2Fcreate%2F%3Fsrc%3DandroidApp&_src=android&_token=";
    quanUrl = baseUrl + "/api/v1/quans/%s";
    quanCommentsUrl = baseUrl + "/api/v1/quans/%s/comments";
    quanIntroUrl = baseUrl + "/api/v1/quans/%s/intro";
    quanZansUrl = baseUrl + "/api/v1/quans/%s/zans";
    commentRepliesUrl = baseUrl + "/api/v1/comments/%s/comments";
    commentUrl = baseUrl + "/api/v1/comments/%s";
    areaUrl = baseUrl + "/api/v1/areas/%s";
    areaSchoolsUrl = baseUrl + "/api/v1/areas/%s/schools";
    // eventMemberUrl and eventMemberDetailUrl are the same two-slot string, as are eventMembersUrl
    // and eventMembersListUrl, so choosing one over the other changes no request.
    eventMemberUrl = baseUrl + "/api/v1/events/%s/members/%s";
    eventMembersUrl = baseUrl + "/api/v1/events/%s/members";
    eventMembersListUrl = baseUrl + "/api/v1/events/%s/members";
    eventMemberDetailUrl = baseUrl + "/api/v1/events/%s/members/%s";
    msgCenterUrl = baseUrl + "/api/v1/msg-center";
    questionsUrl = baseUrl + "/api/v1/questions";
    questionDetailUrl = baseUrl + "/api/v1/questions/%s";
    questionDefaultsUrl = baseUrl + "/api/v1/questions/defaults";
    questionEditUrl = baseUrl + "/api/v1/questions/%s";
    eventQuestionsUrl = baseUrl + "/api/v1/events/%s/questions";
    msgCenterExtraUrl = baseUrl + "/api/v1/msg-center/extra";
    userChannelsUrl = baseUrl + "/api/v1/users/%s/channels";
    userChannelDetailUrl = baseUrl + "/api/v1/users/%s/channels/%s";
    // groupDetailUrl matches groupItemUrl, groupMemberDetailUrl matches groupMemberUrl, and the
    // two group categories strings are identical.
    groupDetailUrl = baseUrl + "/api/v1/groups/%s";
    groupInquiriesUrl = baseUrl + "/api/v1/groups/%s/inquiries";
    groupMembersUrl = baseUrl + "/api/v1/groups/%s/members";
    groupMemberUrl = baseUrl + "/api/v1/groups/%s/members/%s";
    // Two slots, after /groups/ and after /admins/: "4" and "10" give
    // "/api/v1/groups/4/admins/10".
    groupAdminUrl = baseUrl + "/api/v1/groups/%s/admins/%s";
    groupCategoriesUrl = baseUrl + "/api/v1/groups/%s/categories";
    groupCategoriesListUrl = baseUrl + "/api/v1/groups/%s/categories";
    categoryUrl = baseUrl + "/api/v1/categories/%s";
    categoryUserUrl = baseUrl + "/api/v1/categories/%s/users/%s";
    categoryUsersUrl = baseUrl + "/api/v1/categories/%s/users";
    categoriesUrl = baseUrl + "/api/v1/categories";
    categoryDetailUrl = baseUrl + "/api/v1/categories/%s";
    groupMemberDetailUrl = baseUrl + "/api/v1/groups/%s/members/%s";
    groupExtraUrl = baseUrl + "/api/v1/groups/%s/extra";
    groupQuansUrl = baseUrl + "/api/v1/groups/%s/quans";
    groupIntroUrl = baseUrl + "/api/v1/groups/%s/intro";
  }
}
