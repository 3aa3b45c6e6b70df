/*
 * Declares the server's HTTP endpoints for campuses, fences, bikes, ride orders, payments,
 * deposits, accounts, notices and feedback as one Retrofit interface. Retrofit turns it into a
 * proxy that builds each request from the method's annotations. @Field parameters form an
 * application/x-www-form-urlencoded body, @Query parameters join the URL, and @Body values go
 * through the installed converter. When obtained through apiService in ServiceProvider, calls
 * target ApiConfig.baseUrl, with TokenRefreshInterceptor and TokenInterceptor handed to
 * RetrofitFactory. No request is made until the returned Observable is subscribed or, for login,
 * the Call is executed or enqueued.
 */
package com.fentera.travelclient.common.api

import io.reactivex.Observable

import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.data.BikeControlResultData
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.data.CheckPositionData
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.common.data.DepositApplyRecordListData
import com.fentera.travelclient.common.data.DepositDetailsData
import com.fentera.travelclient.common.data.DepositRecordData
import com.fentera.travelclient.common.data.FailureTypeData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.data.InviteFriendsData
import com.fentera.travelclient.common.data.LocationData
import com.fentera.travelclient.common.data.LoginData
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.data.OrderDetailsData
import com.fentera.travelclient.common.data.OrderRecordDataNew
import com.fentera.travelclient.common.data.PayOrderData
import com.fentera.travelclient.common.data.PicUploadInfoData
import com.fentera.travelclient.common.data.RechargeConfigListData
import com.fentera.travelclient.common.data.ReserveTimesData
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.fentera.travelclient.common.data.TripPathData
import com.fentera.travelclient.common.data.UseBikeDetailsData
import com.fentera.travelclient.common.data.UserDO
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.data.UserRideCardData
import com.fentera.travelclient.common.data.VipDetailsData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData

import java.math.BigDecimal
import java.util.Objects

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * 查找附近的校区
     */
    @FormUrlEncoded
    @POST("/app/v1/campus/nearByCampus")
    fun findNearbyCampus(@Field("lat") latitude: Double, @Field("lng") longitude: Double): Observable<BaseResponse<CampusData>>

    /**
     * 登陆
     * @param phoneNumber
     * @param code
     */
    @FormUrlEncoded
    @POST("/app/v1/user/login")
    fun login(
        @Field("phone") phoneNumber: String,
        @Field("code") code: String
    ): Call<BaseResponse<LoginData>>

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/user/refreshToken")
    fun refreshToken(@Field("refreshToken") refreshToken: String): Observable<BaseResponse<LoginData>>

    /**
     * 获取附近的校区列表
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/campus/nearByCampusList")
    fun listNearbyCampuses(
        @Field("lat") latitude: Double, @Field("lng") longitude: Double
    ): Observable<BaseResponse<List<CampusData>>>



    /**
     * 获取用户个人信息
     */
    @Headers("access_token: ")
    @POST("/wx/v1/user/info")
    fun getUserInfo(): Observable<BaseResponse<UserData>>

    /**
     * 获取最近的fence
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/campus/fence/nearestFence")
    fun getNearestFences(
        @Field("campus") campus: String,
        @Field("bikeType") bikeType: String,
        @Field("lat") latitude: Double,
        @Field("lng") longitude: Double
        ): Observable<BaseResponse<List<LocationData>>>

    /**
     * Page-numbered listing with page and pageSize in the query string, so getCoupons(2, 20)
     * requests /wx/v1/coupon/page?page=2&pageSize=20. getTripList, getDepositRecords and
     * getDepositApplyList take the same pair, whereas getBill posts a token form field together
     * with pageSize. Int values are written as their decimal text, and no range check happens on
     * this side, so a zero or negative page goes out as given. The result shape differs per
     * endpoint: here it is a CouponListData wrapper, while getTripList gets a bare
     * List<MyTripData>.
     */
    @Headers("access_token: ")
    @GET("/wx/v1/coupon/page")
    fun getCoupons(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<CouponListData>>

    /**
     * 绑定校区
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/campus/bind")
    fun bindCampus(@Field("campus") campus: String): Observable<BaseResponse<UserDO>>

    /**
     * 切换校区
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/campus/switch")
    fun switchCampus(@Field("campus") campus: String): Observable<BaseResponse<Objects>>

    /**
     * 获取注册验证码
     * @param phone
     */
    @FormUrlEncoded
    @POST("/app/v1/user/sms/register")
    fun sendRegisterSms(@Field("phone") phone: String): Observable<BaseResponse<String>>

    /**
     * 获取各校区的车辆分布
     */
    @GET("/app/v1/bike/nearby")
    fun getNearbyBikes(
            @Query("campus")campus: String,
            @Query("bikeType")bikeType: String?,
            @Query("lat")latitude: Double,
            @Query("lng")longitude: Double,
            @Query("userLat") userLatitude: Double?,
            @Query("userLng") userLongitude: Double?
    ): Observable<BaseResponse<List<BikeData>>>
    /**
     * 发送蓝牙指令
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/bike/ble/message")
    fun sendBleMessage(
            @Field("message") message: String,
            @Field("deviceId") deviceId: String
    ): Observable<BaseResponse<String>>

    /**
     * 获取蓝牙通信公钥
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/bike/ble/getPublicKey")
    fun getBlePublicKey(@Field("bike") bike: String): Observable<BaseResponse<String>>

    /**
     * 支付骑行订单
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/bikeOrder/pay")
    fun payForUseBike(
            @Field("order") orderNo: String,
            @Field("balance") balance: Double = 0.0,
            @Field("virtualBalance") virtualBalance: Double = 0.0,
            @Field("payMethod") payMethod: PayChannel,
            @Field("cash") need: Double? = 0.0,
            @Field("card") card: String? = null,
            @Field("coupon") coupon: String? = null
    ): Observable<BaseResponse<PayOrderData>>

    /**
     * 验证新手机号
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/changePhone/verifyNewPhone")
    fun verifyNewPhone(
            @Field("code") code:String,
            @Field("phone") phone:String
    ): Observable<BaseResponse<Objects>>


    /**
     * 租车
     */

    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/rent")
    fun rentBike(@Field("bike") bikeNo: String,
                 @Field("lat") lat: Double,
                 @Field("lng") lng: Double
    ): Observable<BaseResponse<Objects>>

    /**
     * 用车情况
     */
    @GET("/wx/v1/bikeOrder/notFinish")
    @Headers("access_token: ")
    fun getUnfinishedOrder(): Observable<BaseResponse<BikeOrderData>>

    /**
     * 查询校区内fence
     */
    @FormUrlEncoded
    @POST("/app/v2/campus/fence/baseFence")
    fun getBaseFences(@Field("campus") campus: String,
                     @Field("bikeType") bikeType: String
    ): Observable<BaseResponse<List<FenceListData>>>

    /**
     * 查询校区内运维用的fence
     */
    @FormUrlEncoded
    @POST("/app/v2/campus/fence/baseFenceForOperation")
    fun getBaseFencesForOperation(@Field("campus") campus: String,
                                  @Field("bikeType") bikeType: String?
    ): Observable<BaseResponse<List<FenceListData>>>

    /**
     * 上传图片签名
     */
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/picUploadSignature")
    fun getPicUploadSignature(): Observable<BaseResponse<PicUploadInfoData>>

    /**
     * 身份证实名认证
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/idCardAuth")
    fun authIdCard(@Field("cardId") cardId: String,
                   @Field("realname") realname: String
    ): Observable<BaseResponse<UserDO>>


    /**
     * 验证旧手机号
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/changePhone/verifyOldPhone")
    fun verifyOldPhone(@Field("oldPhone") oldPhone: String): Observable<BaseResponse<Objects>>




    /**
     * 身份验证
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/passportAuth")
    fun submitPassportAuth(@Field("picA") url: String,
                           @Field("picB") urlFullReverse: String,
                           @Field("passportID") passID: String,
                           @Field("realname") realname: String
    ): Observable<BaseResponse<Objects>>

    /**
     * 取消押金退还
     */
    @Headers("access_token: ")
    @POST("/wx/v1/deposit/cancelBack")
    fun cancelDepositBack(): Observable<BaseResponse<Any>>

    /**
     * 预约车辆
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/order")
    fun orderBike(@Field("bike") bikeNo: String,
                  @Field("lat") lat: Double,
                  @Field("lng") lng: Double
    ): Observable<BaseResponse<Objects>>

    /**
     * 还车
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/return")
    fun returnBike(@Field("bike") bikeNo: String,
                   @Field("bikeAction") bikeAction: String
    ): Observable<BaseResponse<String>>

    /**
     * 取消预约
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/order/cancel")
    fun cancelBikeOrder(@Field("bike") bikeNo: String
    ): Observable<BaseResponse<Objects>>

    /**
     * 控车
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bike/control")
    fun sendBikeControl(
            @Field("bike") bikeNo: String,
            @Field("bikeAction") bikeAction: String
    ): Observable<BaseResponse<String>>

    /**
     * 控车结果
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bike/control/result")
    fun getBikeControlResult(@Field("bike") bikeNo: String
    ): Observable<BaseResponse<BikeControlResultData>>

    /**
     * 后台进行搜索
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/fence/search")
    fun searchFence(@Field("campus") campus: String,
                    @Field("bikeType") bikeType: String,
                    @Field("name") name:String,
                    @Field("lat") lat: Double,
                    @Field("lng") lng: Double
    ): Observable<BaseResponse<List<SearchReturnFenceData>>>

    /**
     * 提交反馈
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/feedback/add")
    fun submitFeedback(
            @Field("bike") bike: String,
            @Field("content")content: String ,
            @Field("userFeedbackType")  feedback: List<Int>,
            @Field("images") images: List<String>
    ): Observable<BaseResponse<Objects>>

    /**
     * 我的行程列表
     */
    @GET("/wx/v1/bikeOrder/list")
    @Headers("access_token: ")
    fun getTripList(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<List<MyTripData>>>

    /**
     * 反馈类型列表
     */
    @GET("/wx/v1/feedback/type/list")
    @Headers("access_token: ")
    fun getFeedbackTypes(): Observable<BaseResponse<List<FailureTypeData>>>


    /**
     * 行程详情
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/details")
    fun getOrderDetails(@Field("order") order: String
    ): Observable<BaseResponse<OrderDetailsData>>



    /**
     * 押金明细
     */
    @GET("/wx/v1/moneyDetails/deposit")
    @Headers("access_token: ")
    fun getDepositRecords(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<DepositRecordData>>


    /**
     * 获取押金申请记录
     */
    @GET("/wx/v1/deposit/apply/list")
    @Headers("access_token: ")
    fun getDepositApplyList(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<DepositApplyRecordListData>>




    /**
     * 获取消息通知
     */
    @GET("/app/v1/notice/list")
    @Headers("access_token: ")
    fun getNotices(@Query("campus") campus: String): Observable<BaseResponse<List<NoticeData>>>

    /**
     * 获取消息通知列表
     */
    @GET("/app/v1/notice/list")
    @Headers("access_token: ")
    fun getNoticeList(@Query("campus") campus: String): Observable<BaseResponse<List<NoticeData>>>

    /**
     * vip购买页面信息
     */
    @GET("/app/v1/vip/list")
    @Headers("access_token: ")
    fun getVipList(
    ): Observable<BaseResponse<VipDetailsData>>

    /**
     * 行程轨迹
     */
    @GET("/wx/v1/bikeOrder/location/history")
    @Headers("access_token: ")
    fun getTripPath(@Query("bikeOrder") bikeOrder: String): Observable<BaseResponse<List<TripPathData>>>

    /**
     * 交易记录
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v2/moneyDetails/bill")
    fun getBill(
            @Field("token") token: String,
            @Field("pageSize") pageSize: Int
    ): Observable<BaseResponse<OrderRecordDataNew>>


    /**
     * 骑行卡列表
     */
    @Headers("access_token: ")
    @POST("/app/v1/card/campus/list")
    fun getCampusRideCards(): Observable<BaseResponse<List<RideCardData>>>


    /**
     * 用户骑行卡列表
     */
    @Headers("access_token: ")
    @POST("/app/v1/card/user/list")
    fun getUserRideCards(): Observable<BaseResponse<List<UserRideCardData>>>

    /**
     * 未完成订单支付信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/needPay")
    fun getNeedPayOrder(@Field("order") order: String
    ): Observable<BaseResponse<BikeOrderData>>

    /**
     * 查询其他fence
     */
    @FormUrlEncoded
    @POST("/app/v2/campus/fence/otherFenceV2")
    fun getOtherFences(@Field("campus") campus: String,
                      @Field("bikeType") bikeType: String,
                      @Field("lat") lat: Double,
                      @Field("lng") lng: Double ): Observable<BaseResponse<List<FenceListData>>>

    /**
     * 首页校区信息查询
     */
    @POST("/app/v1/campus/location")
    fun getCampusLocation(@Body campusIds:List<String>): Observable<BaseResponse<List<FenceDetailData>>>


    /**
     * 首页轮播
     */
    @GET("/app/v1/notice/list-lunbo")
    @Headers("access_token: ")
    fun getNoticeCarousel(@Query("campus") campus: String): Observable<BaseResponse<List<NoticeData>>>


    /**
     * 扫码获取车辆信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v2/bike/details/qrContent")
    fun getBikeDetailsByQr(@Field("lat") lat: Double,
                           @Field("lng") lng: Double,
                           @Field("qrContent") qrContent: String
    ): Observable<BaseResponse<UseBikeDetailsData>>

    /**
     * 输入bikeno获取车辆信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v2/bike/details/bikeCode")
    fun getBikeDetailsByCode(@Field("bikeCode") bikeCode: String
    ): Observable<BaseResponse<UseBikeDetailsData>>


    /**
     * 押金退押检查
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v2/deposit/back")
    fun backDeposit(@Field("campus") campus: String): Observable<BaseResponse<Any>>

    /**
     * 押金信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/deposit/info")
    fun getDepositInfo(@Field("campus") campus: String): Observable<BaseResponse<BigDecimal>>

    /**
     * 最新押金
     */
    @GET("/wx/v1/deposit/now")
    @Headers("access_token: ")
    fun getDepositNow(): Observable<BaseResponse<DepositDetailsData>>

    /**
     * 获取车辆类型
     * @param campus 校区信息
     */
    @GET("/wx/v1/bikeType/list")
    fun getBikeTypes(@Query("campus") campus: String): Observable<BaseResponse<List<BikeTypeData>>>

    /*
     * 版本更新
     */
    @FormUrlEncoded
    @POST("/app/v1/version/check")
    fun checkAppVersion(@Field("version") version: Long): Observable<BaseResponse<AppVersionData>>

    @GET("/app/v1/campus/rechargeConfig")
    @Headers("access_token: ")
    fun getRechargeConfig(): Observable<BaseResponse<RechargeConfigListData>>

    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/pay/createOrder")
    fun createPayOrder(@Field("payType") payType: RechargeType,
                       @Field("payMethod") payMethod: PayChannel,
                       @Field("amount") amount: Double,
                       @Field("item") item: String?): Observable<BaseResponse<PayOrderData>>

    /**
     * A parameterless GET whose only request input from this interface is the access_token header.
     * InviteFriendsData comes back wrapped in BaseResponse, as with every other endpoint here.
     * login is the exception: it returns a Call that must be executed or enqueued directly rather
     * than subscribed.
     */
    @GET("/app/v1/user/generateInvitationCode")
    @Headers("access_token: ")
    fun getInviteCode(): Observable<BaseResponse<InviteFriendsData>>

    /**
     * 检查车辆位置
     */
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/checkBikePosition")
    fun checkBikePosition(@Body req_data: ReqCheckPositionData): Observable<BaseResponse<CheckPositionData>>

    @GET("/app/v1/customer/phone")
    fun getCustomerPhone(@Query("campus") campus: String): Observable<BaseResponse<String>>

    /**
     * Posts only the payOrder form field. Default arguments such as those on payForUseBike are
     * filled in by Kotlin before the proxy sees the call. So payForUseBike(orderNo = "A1",
     * payMethod = m) posts order=A1, balance=0.0, virtualBalance=0.0, the payMethod text and
     * cash=0.0, and leaves out card and coupon because they stay null. Passing need = null there
     * likewise drops cash.
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/pay/resultConfirm")
    fun confirmPayResult(@Field("payOrder") payOrder: String): Observable<BaseResponse<Objects>>

    /**
     * 获取预约时间信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/order/times")
    fun getReserveTimes(@Field("bike") tsn: String): Observable<BaseResponse<ReserveTimesData>>
}
