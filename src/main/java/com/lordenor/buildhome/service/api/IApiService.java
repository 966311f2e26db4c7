/*
 * Declares the app's remote calls as annotated interface methods. Each method names an HTTP verb
 * and an endpoint through its method annotation, names each request field through @ReqPackData,
 * and takes an ApiResponHandler as its last parameter. Every method returns void, so a reply can
 * reach the caller only through that handler, and code outside this interface must read the
 * annotations to build and send each request. Most calls use @POST on a relative path under /api/,
 * with v1 routes and /api/v2/ routes mixed together; getVCode uses @GET and airData uses @GETOTHER
 * with an absolute address. Where a call sends a token, the token is its first field.
 */
package com.lordenor.buildhome.service.api;

import com.google.gson.JsonObject;
import com.lordenor.buildhome.declares.GET;
import com.lordenor.buildhome.declares.GETOTHER;
import com.lordenor.buildhome.declares.POST;
import com.lordenor.buildhome.declares.ReqPackData;

/**
 * Api服务接口
 */
public interface IApiService {


    /**
     * 提交需求
     */
    @POST("/api/Home/AddRequirement")
    void AddRequirement(
            @ReqPackData("token") String token,
            @ReqPackData("realName") String realName, // 联系人
            @ReqPackData("areaClassSid") String areaClassSid, // 区域Id
            @ReqPackData("contactInfo") String contactInfo, // 联系方式
            @ReqPackData("areaClassName") String areaClassName, // 区域
            @ReqPackData("houseClassName") String houseClassName, // 面积
            @ReqPackData("searchType") String searchType, // 时间
            @ReqPackData("priceClassName") String priceClassName, // 价格
            @ReqPackData("remark") String remark, // 其他要求
            @ReqPackData("sid") String sid,
            @ReqPackData("houseClassSid") String houseClassSid, // 面积ID
            @ReqPackData("cityName") String cityName, // 城市
            @ReqPackData("cityId") int cityId, // 城市Id
            @ReqPackData("isHavePet") int isHavePet, // 是否有宠物
            @ReqPackData("priceClassSid") String priceClassSid, // 价格Id
            @ReqPackData("houseStatus") String houseStatus, // 房屋情况Id
            ApiResponHandler handler);
    /**
     * 设计师列表
     */
    @POST("/api/Home/GetDesignerList")
    void GetDesignerList(
            @ReqPackData("token") String token,
            @ReqPackData("orderType") int orderType,//排序
            @ReqPackData("typeJson") JsonObject typeJson,//筛选条件
            @ReqPackData("pageIndex") int pageIndex,
            @ReqPackData("pageSize") int pageSize,
            ApiResponHandler handler);

    /**
     * Sends only the token. This call sits under /api/Home/, but GetHomePageList below uses
     * /api/v2/Home/, so the two are separate routes and a path prefix cannot be copied from one to
     * the other.
     */
    @POST("/api/Home/GetHomePageData")
    void GetHomePageData(
            @ReqPackData("token") String token,
            ApiResponHandler handler);

    /**
     * A paged call: pageIndex and pageSize go out exactly as passed. Nothing in this interface
     * fixes whether the first page is 0 or 1, so a new caller should follow the convention that
     * existing callers of the other paged calls use.
     */
    @POST("/api/v2/Home/GetHomePageList")
    void GetHomePageList(
            @ReqPackData("token") String token,
            @ReqPackData("pageIndex") int pageIndex,
            @ReqPackData("pageSize") int pageSize,
            ApiResponHandler handler);

    /**
     * Sends no token, only a type string, so this banner-style list is requested without any user
     * identity.
     */
    @POST("/api/Home/GetRunPicList")
    void GetRunPicList(
            @ReqPackData("type") String type,
            ApiResponHandler handler);

    /**
     * Has the same type field as GetRunPicList plus paging fields, and also sends no token.
     */
    @POST("/api/Home/GetTalkSubjectList")
    void GetTalkSubjectList(
            @ReqPackData("type") String type,
            @ReqPackData("pageIndex") int pageIndex,
            @ReqPackData("pageSize") int pageSize,
            ApiResponHandler handler);

    /**
     * Third-party login goes to /api/v2/User/ (singular), while phone and password logins below go
     * to /api/Users/ (plural). The annotations keep the segment exactly as written, so each path
     * must be copied character for character.
     */
    @POST("/api/v2/User/ThirdLogin")
    void ThirdLogin(
            @ReqPackData("thirdId") String thirdId,
            @ReqPackData("nickName") String nickName,
            @ReqPackData("headPic") String headPic,
            ApiResponHandler handler);

    /**
     * Sends no fields of its own; only the handler is passed. The same holds for GetShareInfo and
     * GetTopCityList.
     */
    @POST("/api/Other/GetStyleComClassList")
    void GetStyleComClassList(
            ApiResponHandler handler);

    /**
     * Handler-only call under /api/Other/, like its neighbours.
     */
    @POST("/api/Other/GetShareInfo")
    void GetShareInfo(
            ApiResponHandler handler);

    /**
     * Handler-only. It is a different route from GetCityList further down, which also takes no
     * fields.
     */
    @POST("/api/Other/GetTopCityList")
    void GetTopCityList(
            ApiResponHandler handler);


    /**
     * Longitude comes before latitude in the parameter order. Both are double, so calling with the
     * two arguments swapped still compiles and sends wrong coordinates under the right field
     * names.
     */
    @POST("/api/Other/GetCityInfoByJW")
    void GetCityInfoByJW(
            @ReqPackData("longitude") double longitude,//经度
            @ReqPackData("latitude") double latitude,//纬度
            ApiResponHandler handler);

    @GET("/api/Home/GetVCode")
    void getVCode(@ReqPackData("key") String key,ApiResponHandler handler);


    /**
     * All four fields are String, so passing phone, type, key and vcode in the wrong order
     * compiles without error. Keep the order phone, type, key, vcode.
     */
    @POST("/api/Users/GetPhoneCode")
    void GetPhoneCode(@ReqPackData("phone") String phone,
                      @ReqPackData("type") String type,
                      @ReqPackData("key") String key,
                      @ReqPackData("vcode") String vcode,
                      ApiResponHandler handler);


    /**
     * Sends only phone and password. There is no code field here, unlike LoginByPhone and
     * UpdateUserPhone, which both carry one.
     */
    @POST("/api/Users/UserRegister")
    void UserRegister(@ReqPackData("phone") String phone,
                      @ReqPackData("password") String password,
                      ApiResponHandler handler);

    /**
     * Same shape as UserRegister and ResetPass: phone then password, both String. Only the path
     * tells these three calls apart.
     */
    @POST("/api/Users/LoginByPass")
    void LoginByPass(@ReqPackData("phone") String phone,
                     @ReqPackData("password") String password,
                     ApiResponHandler handler);

    /**
     * Takes phone and password like LoginByPass, with no code field in this request.
     */
    @POST("/api/Users/ResetPass")
    void ResetPass(@ReqPackData("phone") String phone,
                   @ReqPackData("password") String password,
                   ApiResponHandler handler);


    /**
     * Login with phone plus code in place of a password. Both fields are String, so the argument
     * order matters.
     */
    @POST("/api/Users/LoginByPhone")
    void LoginByPhone(@ReqPackData("phone") String phone,
                      @ReqPackData("code") String code,
                      ApiResponHandler handler);

    /**
     * Takes an existing token and a webId. It is the only login-style call here that starts from a
     * token rather than from credentials.
     */
    @POST("/api/Users/LoginByQrcode")
    void LoginByQrcode(@ReqPackData("token") String token,
                       @ReqPackData("webId") String webId,
                       ApiResponHandler handler);

    /**
     * A v2 user route that sends token, phone, code and password in that order. The parameter
     * indentation is uneven, but the annotation order fixes the field names, not the layout.
     */
    @POST("/api/v2/User/UpdateUserPhone")
    void UpdateUserPhone(@ReqPackData("token") String token,
                      @ReqPackData("phone") String phone,
                         @ReqPackData("code") String code,
                      @ReqPackData("password") String password,
                      ApiResponHandler handler);

    /**
     * Handler-only call with no fields and no token.
     */
    @POST("/api/Other/GetQiNiuToken")
    void GetQiNiuToken(ApiResponHandler handler);


    /**
     * Handler-only, like GetTopCityList; the two differ only by route.
     */
    @POST("/api/Other/GetCityList")
    void GetCityList(ApiResponHandler handler);


    //我的页面数据
    @POST("/api/Users/GetUserCenterData")
    void GetUserCenterData(@ReqPackData("token") String token,
                              ApiResponHandler handler);

    //获取消息未读数
    @POST("/api/Message/GetUnReadNum")
    void GetUnReadNum(@ReqPackData("token") String token,
                        ApiResponHandler handler);



    //修改个人信息
    @POST("/api/Users/UpdateUserInfo")
    void UpdateUserInfo(@ReqPackData("token") String token,
                        @ReqPackData("headPic") String headPic,
                        @ReqPackData("bannerPic") String bannerPic,
                        @ReqPackData("nickName") String nickName,
                        @ReqPackData("cityId") int cityId,
                        @ReqPackData("sex") int sex,
                        ApiResponHandler handler);


    //获取版本信息
    @POST("/api/Other/GetVersionInfo")
    void GetVersionInfo(ApiResponHandler handler);


    /**
     * Sends only the token. The handler's payload is read elsewhere.
     */
    @POST("/api/Users/GetDesignerCheck")
    void GetDesignerCheck(
                 @ReqPackData("token") String token,
                 ApiResponHandler handler);// 认证失败时返回原先填写的数据, json获取不到显示为空

    /**
     * Sends no token, so any reply does not depend on the user.
     */
    @POST("/api/Other/GetDesignerCheckImage")
    void GetDesignerCheckImage(ApiResponHandler handler); // tyep :0未认证设计师 1已认证设计师

    /**
     * Handler-only with no token, unlike GetDesignerCheck and AddDesignerCheck, which both send
     * one.
     */
    @POST("/api/Users/GetDesignerCheckDictionaryData")
    void GetDesignerCheckDictionaryData(
                                        ApiResponHandler handler);// 加载页面

    /**
     * Several structured values are passed as String fields, not JsonObject, so the caller must
     * serialise the arrays to JSON text itself before the call; the examples on companyImages,
     * tongchengjson and images show the expected element keys. isCompany and hasTeam are int
     * flags. The format of yuanchengjson and the four *string fields is not shown here.
     */
    @POST("/api/Users/AddDesignerCheck")
    void AddDesignerCheck(@ReqPackData("token") String token,
                          @ReqPackData("isCompany") int isCompany, // 0公司, 1个人
                          @ReqPackData("companyImages") String companyImages, //json数组Model [{"Pic": "AAA.jpg","Title": "名称"},{"Pic": "BBB.jpg","Title": "名称2"}]
                          @ReqPackData("realName") String realName,
                          @ReqPackData("cityId") int cityId,
                          @ReqPackData("phone") String phone,
                          @ReqPackData("wxNo") String wxNo,
                          @ReqPackData("hasTeam") int hasTeam,
                          @ReqPackData("tongchengjson") String tongchengjson,// 格式[{"Title":"设计师1","Img":"AAA.jpg","Price":"4500/方"},{"Title":"设计师2","Img":"BBB.jpg","Price":"5500/方"}]
                          @ReqPackData("yuanchengjson") String yuanchengjson,
                          @ReqPackData("directionstring") String directionstring,
                          @ReqPackData("stylestring") String stylestring,
                          @ReqPackData("scopestring") String scopestring,
                          @ReqPackData("privatescopestring") String privatescopestring,
                          @ReqPackData("images") String images,// [{"Style": "风格","No": "AAABBB","Name": "案例名称","Place": "地点","Area": "面积","Img": "AAA.jpg"},{"Style": "风格2","No": "AAABBB2","Name": "案例名称2","Place": "地点2","Area": "面积2","Img": "AAA2.jpg"}]
                         ApiResponHandler handler);


    /////////////////////////////////////////////////////V1=================================================================V2
    @POST("/api/v2/Form/EditForeman")
    void EditForeman(@ReqPackData("token") String token,
                     @ReqPackData("realName") String realName,
                     @ReqPackData("areaClassSid") String areaClassSid,
                     @ReqPackData("phone") String phone,
                     @ReqPackData("areaClassName") String areaClassName,
                     @ReqPackData("houseClassName") String houseClassName,
                     @ReqPackData("priceClassName") String priceClassName,
                     @ReqPackData("remark") String remark,
                     @ReqPackData("sid") String sid,
                     @ReqPackData("houseClassSid") String houseClassSid,
                     @ReqPackData("cityName") String cityName,
                     @ReqPackData("cityId") int cityId,
                     @ReqPackData("petClassSid") String petClassSid,
                     @ReqPackData("priceClassSid") String priceClassSid,
                     @ReqPackData("houseStatusClassSid") String houseStatusClassSid,
                     @ReqPackData("houseStatusClassName") String houseStatusClassName,
                     @ReqPackData("styleClassSid") String styleClassSid,
                     @ReqPackData("styleClassName") String styleClassName,
                     @ReqPackData("permanentClassId") String permanentClassId,
                     @ReqPackData("searchClassName") String searchClassName,
                     @ReqPackData("searchClassSid") String searchClassSid,
                     ApiResponHandler handler);

    /**
     * Close to EditForeman, but it adds searchType and names its last class field
     * permanentClassSid, where EditForeman uses permanentClassId plus searchClassName and
     * searchClassSid. Against AddRequirement, isHavePet (int) becomes petClassSid (String),
     * houseStatus splits into houseStatusClassSid and houseStatusClassName, and contactInfo
     * becomes phone.
     */
    @POST("/api/v2/Form/EditDesignForm")
    void EditDesignForm(@ReqPackData("token") String token,
                     @ReqPackData("realName") String realName,
                     @ReqPackData("areaClassSid") String areaClassSid,
                        @ReqPackData("phone") String phone,
                     @ReqPackData("areaClassName") String areaClassName,
                     @ReqPackData("houseClassName") String houseClassName,
                     @ReqPackData("searchType") String searchType,
                     @ReqPackData("priceClassName") String priceClassName,
                     @ReqPackData("remark") String remark,
                     @ReqPackData("sid") String sid,
                     @ReqPackData("houseClassSid") String houseClassSid,
                     @ReqPackData("cityName") String cityName,
                     @ReqPackData("cityId") int cityId,
                     @ReqPackData("petClassSid") String petClassSid,
                     @ReqPackData("priceClassSid") String priceClassSid,
                     @ReqPackData("houseStatusClassSid") String houseStatusClassSid,
                     @ReqPackData("houseStatusClassName") String houseStatusClassName,
                     @ReqPackData("styleClassSid") String styleClassSid,
                     @ReqPackData("styleClassName") String styleClassName,
                     @ReqPackData("permanentClassSid") String permanentClassSid,
                     ApiResponHandler handler);

    /**
     * cmd is an int here, while GetArticleList and GetPicInfoList send cmd as a String. userSid
     * follows pageSize, not token.
     */
    @POST("/api/v2/Form/GetRequirementList")
    void GetRequirementList(@ReqPackData("token") String token,
                            @ReqPackData("cmd") int cmd, //传0是普通用户，传1是游客，传3是游客和普通用户都有，userSid是游客的id
                            @ReqPackData("pageIndex") int pageIndex,
                            @ReqPackData("pageSize") int pageSize,
                            @ReqPackData("userSid") String userSid,
                            ApiResponHandler handler);

    /**
     * Same parameter order and types as GetRequirementList, with cmd as an int; only the path
     * differs.
     */
    @POST("/api/v2/Form/GetDesignFormList")
    void GetDesignFormList(@ReqPackData("token") String token,
                            @ReqPackData("cmd") int cmd,
                            @ReqPackData("pageIndex") int pageIndex,
                            @ReqPackData("pageSize") int pageSize,
                            @ReqPackData("userSid") String userSid,
                            ApiResponHandler handler);

    /**
     * Sends token plus the sid of one design form. No status value is passed, so the call itself
     * carries only which record is meant.
     */
    @POST("/api/v2/Form/UpdateDesignFormStatus")
    void UpdateDesignFormStatus(@ReqPackData("token") String token,
                     @ReqPackData("sid") String sid,
                     ApiResponHandler handler);

    /**
     * Same token-plus-sid shape as UpdateDesignFormStatus, but for a requirement record.
     */
    @POST("/api/v2/Form/UpdateRequirement")
    void UpdateRequirement(@ReqPackData("token") String token,
                     @ReqPackData("sid") String sid,
                     ApiResponHandler handler);

    /**
     * Handler-only dictionary call with no token.
     */
    @POST("/api/v2/Article/GetArticleDic")
    void GetArticleDic(ApiResponHandler handler);


    /**
     * The filter is sent as a JsonObject under the literal field name jsonObject, and cmd is a
     * String here. Paging fields follow the filter.
     */
    @POST("/api/v2/Article/GetArticleList")
    void GetArticleList(@ReqPackData("token") String token,
                        @ReqPackData("cmd") String cmd,
                        @ReqPackData("jsonObject") JsonObject jsonObject,
                        @ReqPackData("pageIndex") int pageIndex,
                        @ReqPackData("pageSize") int pageSize,
                            ApiResponHandler handler);

    /**
     * A v1 route that sends only sid, with no token. GetArticleDetailV2 below targets a different
     * v2 route and does send a token.
     */
    @POST("/api/Article/GetArticleDetail")
    void GetArticleDetail(@ReqPackData("sid") String sid,
                          ApiResponHandler handler);

    /**
     * The method name says Detail, but the path is GetArticleEditData, and a token is sent along
     * with sid.
     */
    @POST("/api/v2/Article/GetArticleEditData")
    void GetArticleDetailV2(@ReqPackData("token") String token,
                            @ReqPackData("sid") String sid,
                            ApiResponHandler handler);

    /**
     * sid is the last field, after isStatus. isStatus is an int and every other field is a String.
     */
    @POST("/api/v2/Article/EditArticle")
    void EditArticle(@ReqPackData("token") String token,
                     @ReqPackData("typeClassSid") String typeClassSid,
                     @ReqPackData("title") String title,
                     @ReqPackData("coverPic") String coverPic,
                     @ReqPackData("contents") String contents,
                     @ReqPackData("isStatus") int isStatus,
                     @ReqPackData("sid") String sid,
                     ApiResponHandler handler);

    /**
     * Sends token and sid only. The reply comes back through the handler like every other call.
     */
    @POST("/api/v2/Article/DealCollectArticleEvent")
    void DealCollectArticleEvent(@ReqPackData("token") String token,
                               @ReqPackData("sid") String sid,
                               ApiResponHandler handler);

    /**
     * Same parameter order and types as GetArticleList: a String cmd, a JsonObject sent as
     * jsonObject, then paging.
     */
    @POST("/api/v2/PicInfo/GetPicInfoList")
    void GetPicInfoList(@ReqPackData("token") String token,
                        @ReqPackData("cmd") String cmd,
                        @ReqPackData("jsonObject") JsonObject jsonObject,
                        @ReqPackData("pageIndex") int pageIndex,
                        @ReqPackData("pageSize") int pageSize,
                        ApiResponHandler handler);

    /**
     * Handler-only dictionary call, the picture counterpart of GetArticleDic.
     */
    @POST("/api/v2/PicInfo/GetPicInfoDic")
    void GetPicInfoDic(ApiResponHandler handler);

    /**
     * As with GetArticleDetailV2, the name says Detail while the path is GetPicInfoEditData, and a
     * token is required.
     */
    @POST("/api/v2/PicInfo/GetPicInfoEditData")
    void GetPicInfoDetail(@ReqPackData("token") String token,
                          @ReqPackData("sid") String sid,
                          ApiResponHandler handler);

    /**
     * imgHeight comes before imgWidth. Both are int, so swapped arguments compile silently and
     * send the dimensions under the wrong names.
     */
    @POST("/api/v2/PicInfo/EditPicInfo")
    void EditPicInfo(@ReqPackData("token") String token,
                     @ReqPackData("desc") String desc,
                     @ReqPackData("img") String img,
                     @ReqPackData("imgHeight") int imgHeight,
                     @ReqPackData("imgWidth") int imgWidth,
                     @ReqPackData("areaName") String areaName,
                     @ReqPackData("styleName") String styleName,
                     @ReqPackData("contents") String contents,
                     @ReqPackData("sid") String sid,
                     ApiResponHandler handler);

    /**
     * Same token-plus-sid shape as DealCollectArticleEvent, on the PicInfo route.
     */
    @POST("/api/v2/PicInfo/DealCollectPicInfoEvent")
    void DealCollectPicInfoEvent(@ReqPackData("token") String token,
                                 @ReqPackData("sid") String sid,
                                 ApiResponHandler handler);

    /**
     * The v1 case editor, with image1 and image2 fields and no cityId. sid is the last field,
     * after isStatus.
     */
    @POST("/api/Home/EditCase")
    void EditCase(@ReqPackData("token") String token,
                  @ReqPackData("houseClassSid") String houseClassSid,
                  @ReqPackData("areaClassSid") String areaClassSid,
                  @ReqPackData("styleClassSid") String styleClassSid,
                  @ReqPackData("priceClassSid") String priceClassSid,
                  @ReqPackData("title") String title,
                  @ReqPackData("contents") String contents,
                  @ReqPackData("coverPic") String coverPic,
                  @ReqPackData("image1") String image1,
                  @ReqPackData("image2") String image2,
                  @ReqPackData("isStatus") int isStatus,
                  @ReqPackData("sid") String sid,
                  ApiResponHandler handler);

    /**
     * Sends only sid, with no token, on the v1 route that matches EditCase.
     */
    @POST("/api/Home/GetEditCaseInfo")
    void GetEditCaseInfo(@ReqPackData("sid") String sid,
                         ApiResponHandler handler);

    /**
     * Sends token and sid on the v1 Home route, which is the same route family as EditCase and
     * GetEditCaseInfo.
     */
    @POST("/api/Home/DeleteEditCaseInfo")
    void DeleteEditCaseInfo(@ReqPackData("token") String token,
                            @ReqPackData("sid") String sid,
                            ApiResponHandler handler);

    /**
     * The v2 case editor under /api/v2/Case, a different path from EditCase. It adds cityId and
     * designerTalk and drops image1 and image2. Pair it with GetEditCaseInfo2, not
     * GetEditCaseInfo.
     */
    @POST("/api/v2/Case/EditCase")
    void EditCase2(@ReqPackData("token") String token,
                   @ReqPackData("houseClassSid") String houseClassSid,
                   @ReqPackData("areaClassSid") String areaClassSid,
                   @ReqPackData("styleClassSid") String styleClassSid,
                   @ReqPackData("priceClassSid") String priceClassSid,
                   @ReqPackData("cityId") int cityId,
                   @ReqPackData("title") String title,
                   @ReqPackData("designerTalk") String designerTalk,
                   @ReqPackData("contents") String contents,
                   @ReqPackData("coverPic") String coverPic,
                   @ReqPackData("isStatus") int isStatus,
                   @ReqPackData("sid") String sid,
                   ApiResponHandler handler);

    /**
     * Sends only sid, with no token, on the v2 Case route.
     */
    @POST("/api/v2/Case/GetEditCaseInfo")
    void GetEditCaseInfo2(@ReqPackData("sid") String sid,
                          ApiResponHandler handler);

    /**
     * The four Deal*Event calls under /api/Concern/ share one signature: token then sid. Calling
     * the wrong one compiles and sends a well-formed request to the wrong route.
     */
    @POST("/api/Concern/DealLikeCaseEvent")
    void DealLikeCaseEvent(@ReqPackData("token") String token,
                           @ReqPackData("sid") String sid,
                           ApiResponHandler handler);

    /**
     * Same token-plus-sid shape as DealLikeCaseEvent; only the path differs.
     */
    @POST("/api/Concern/DealCollectCaseEvent")
    void DealCollectCaseEvent(@ReqPackData("token") String token,
                           @ReqPackData("sid") String sid,
                           ApiResponHandler handler);

    /**
     * Same signature as the other Concern calls; here sid names a designer rather than a case.
     */
    @POST("/api/Concern/DealConcernDesignerEvent")
    void DealConcernDesignerEvent(@ReqPackData("token") String token,
                           @ReqPackData("sid") String sid,
                           ApiResponHandler handler);

    /**
     * Same signature again; here sid names a comment.
     */
    @POST("/api/Concern/DealLikeCommentEvent")
    void DealLikeCommentEvent(@ReqPackData("token") String token,
                           @ReqPackData("sid") String sid,
                           ApiResponHandler handler);

    @GETOTHER("http://wthrcdn.etouch.cn/weather_mini")
    void airData(@ReqPackData("city") String city, ApiResponHandler handler);

    /**
     * type is an int and content is a String; the meaning of the type codes is not fixed here.
     */
    @POST("/api/Users/AddUserFlow")
    void AddUserFlow(@ReqPackData("token") String token,
                     @ReqPackData("type") int type,
                     @ReqPackData("content") String content,
                     ApiResponHandler handler);



    /**
     * Handler-only dictionary call for cases, with no token.
     */
    @POST("/api/Home/GetCaseDictionaryData")
    void GetCaseDictionaryData(ApiResponHandler handler);


    /**
     * The first of two overloads that both map to /api/Home/GetCaseList. This one has no typeJson
     * parameter, so its request carries no filter field. Java picks the overload from the argument
     * list.
     */
    @POST("/api/Home/GetCaseList")
    void GetCaseList(@ReqPackData("token") String token,
                     @ReqPackData("pageIndex") int pageIndex,
                     @ReqPackData("pageSize") int pageSize,
                     ApiResponHandler handler);


    /**
     * The filtered overload of the same route: typeJson is a JsonObject placed between token and
     * the paging fields.
     */
    @POST("/api/Home/GetCaseList")
    void GetCaseList(@ReqPackData("token") String token,
                     @ReqPackData("typeJson") JsonObject typeJson,
                     @ReqPackData("pageIndex") int pageIndex,
                     @ReqPackData("pageSize") int pageSize,
                     ApiResponHandler handler);

    /**
     * Handler-only, with no token and no filter, so the reply cannot depend on the typeJson used
     * by GetCaseList.
     */
    @POST("/api/Home/GetCaseListTotal")
    void GetCaseListTotal(ApiResponHandler handler);


    /**
     * Token plus paging on the /api/Users/ route. It uses the same pageIndex and pageSize fields
     * as the other paged calls.
     */
    @POST("/api/Users/GetMyHalfCaseList")
    void GetMyHalfCaseList(@ReqPackData("token") String token,
                           @ReqPackData("pageIndex") int pageIndex,
                     @ReqPackData("pageSize") int pageSize,
                     ApiResponHandler handler);

}
