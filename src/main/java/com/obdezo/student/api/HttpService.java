package com.obdezo.student.api;

import com.obdezo.student.jsonmodel.AnswerDetailsResult;
import com.obdezo.student.jsonmodel.BuyDataResult;
import com.obdezo.student.jsonmodel.CardsResult;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.jsonmodel.PayDataResult;
import com.obdezo.student.jsonmodel.QuestionHistoryResult;
import com.obdezo.student.jsonmodel.StudentResult;
import com.obdezo.student.jsonmodel.TeacherCountResult;
import com.obdezo.student.jsonmodel.TeacherResult;
import com.obdezo.student.jsonmodel.UpdateAppResult;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 
 类 名 : HttpService
 功 能 : 服务器接口,每个接口返回 {"resultCode":200,"resultDesc":"...","datas":...}
 */
public interface HttpService {

	/*******************用户*******************/

	/** 登录,type "0"为学生。datas: Student */
	@FormUrlEncoded
	@POST("/api/student/login")
	void login(@Field("loginName") String loginName, @Field("password") String password,
			@Field("type") String type, Callback<StudentResult> callback);

	/** 注册。datas: 新建的Student */
	@FormUrlEncoded
	@POST("/api/student/register")
	void register(@Field("phone") String phone, @Field("password") String password,
			@Field("address") String address, @Field("grade") String grade,
			@Field("verifyCode") String verifyCode, Callback<StudentResult> callback);

	/** 发送短信验证码,type "0"为注册用,不传为找回密码用。datas: null */
	@FormUrlEncoded
	@POST("/api/student/verifyCode")
	void getVerifyCode(@Field("phone") String phone, @Field("type") String type,
			Callback<DefaultResult> callback);

	/** 忘记密码,用验证码设置新密码,type "0"为学生。datas: Student */
	@FormUrlEncoded
	@POST("/api/student/forgetPwd")
	void forgetPwd(@Field("phone") String phone, @Field("password") String password,
			@Field("verifyCode") String verifyCode, @Field("type") String type,
			Callback<StudentResult> callback);

	/** 修改密码,type "0"为学生。datas: Student */
	@FormUrlEncoded
	@POST("/api/student/updatePwd")
	void updatePwd(@Field("uuid") String uuid, @Field("oldPassword") String oldPassword,
			@Field("newPassword") String newPassword, @Field("type") String type,
			Callback<StudentResult> callback);

	/** 查询账户积分,type "0"为学生。datas: Student(至少含account) */
	@GET("/api/student/account")
	void getUserCount(@Query("uuid") String uuid, @Query("type") String type,
			Callback<StudentResult> callback);

	/** 检测更新,type "0"为学生端。datas: UpdateApp,已是最新版本时为null */
	@GET("/api/app/update")
	void upDateApp(@Query("versionCode") String versionCode, @Query("type") String type,
			Callback<UpdateAppResult> callback);

	/** 意见反馈。datas: null */
	@FormUrlEncoded
	@POST("/api/advice/add")
	void addAdvice(@Field("qq") String qq, @Field("content") String content,
			Callback<DefaultResult> callback);

	/*******************老师*******************/

	/** 全部老师,grade/address为空字符串时不过滤。datas: [Teacher] */
	@GET("/api/teacher/list")
	void getAllTeachersList(@Query("grade") String grade, @Query("address") String address,
			@Query("start") int start, @Query("length") int length,
			Callback<TeacherResult> callback);

	/** 学生关注的老师。datas: [Teacher] */
	@GET("/api/teacher/followList")
	void getFollowTeachersList(@Query("uuid") String uuid, @Query("start") int start,
			@Query("length") int length, Callback<TeacherResult> callback);

	/** 是否已关注该老师。datas: 已关注时非null(如老师uuid),未关注时null */
	@GET("/api/teacher/isFollowed")
	void getFollow(@Query("uuid") String uuid, @Query("teacherUuid") String teacherUuid,
			Callback<DefaultResult> callback);

	/** 关注老师。datas: null */
	@FormUrlEncoded
	@POST("/api/teacher/follow")
	void followTeacher(@Field("uuid") String uuid, @Field("teacherUuid") String teacherUuid,
			Callback<DefaultResult> callback);

	/** 取消关注。datas: null */
	@FormUrlEncoded
	@POST("/api/teacher/cancelFollow")
	void cancelFollow(@Field("uuid") String uuid, @Field("teacherUuid") String teacherUuid,
			Callback<DefaultResult> callback);

	/** 老师的示范题。datas: Answer,没有时为null */
	@GET("/api/teacher/demo")
	void getTeacherDemo(@Query("teacherUuid") String teacherUuid,
			Callback<AnswerDetailsResult> callback);

	/** 在线老师人数。datas: TeacherCount */
	@GET("/api/teacher/onlineCount")
	void getOnlineTeacherCount(Callback<TeacherCountResult> callback);

	/** 学生关注的老师人数。datas: TeacherCount */
	@GET("/api/teacher/followCount")
	void getMyFollowsCount(@Query("uuid") String uuid, Callback<TeacherCountResult> callback);

	/*******************问题*******************/

	/** 学生的提问历史,新的在前,app传type "0"(学生)、order "1"。datas: [Question] */
	@GET("/api/question/history")
	void getQuestionHistoryList(@Query("uuid") String uuid, @Query("start") int start,
			@Query("length") int length, @Query("type") String type,
			@Query("order") String order, Callback<QuestionHistoryResult> callback);

	/** 问题的答案详情。datas: Answer */
	@GET("/api/question/answer")
	void getAnswerDetail(@Query("questionUuid") String questionUuid,
			Callback<AnswerDetailsResult> callback);

	/** 评价答案,star为"1"-"5"。datas: 评价后的Answer(app只看resultCode) */
	@FormUrlEncoded
	@POST("/api/question/assess")
	void assessAnswer(@Field("answerUuid") String answerUuid, @Field("star") String star,
			Callback<AnswerDetailsResult> callback);

	/** 求助上传失败时回滚问题状态。datas: null */
	@FormUrlEncoded
	@POST("/api/question/rollBack")
	void rollBackQuestionStatus(@Field("questionUuid") String questionUuid,
			Callback<DefaultResult> callback);

	/*******************优惠券与充值*******************/

	/** 分享后赠送优惠券。datas: null */
	@FormUrlEncoded
	@POST("/api/card/addVoucher")
	void addVoucher(@Field("uuid") String uuid, Callback<DefaultResult> callback);

	/** 学生的优惠券。datas: [Card],failureTime为毫秒数 */
	@GET("/api/card/list")
	void getCardsList(@Query("uuid") String uuid, @Query("start") int start,
			@Query("length") int length, Callback<CardsResult> callback);

	/** 充值记录。datas: [PayData],createTime为毫秒数 */
	@GET("/api/pay/orders")
	void getPayOrderInfo(@Query("uuid") String uuid, @Query("start") int start,
			@Query("length") int length, Callback<PayDataResult> callback);

	/** 消费记录。datas: [BuyData],createTime为毫秒数 */
	@GET("/api/pay/consumption")
	void getRecordsOfConsumption(@Query("uuid") String uuid, @Query("start") int start,
			@Query("length") int length, Callback<BuyDataResult> callback);

	/**
	 * 支付成功后添加充值订单:cardNumber为所用优惠券序号(不用时为""),price为充值金额(元,优惠前),
	 * integral为购买的积分。datas: null
	 */
	@FormUrlEncoded
	@POST("/api/pay/addOrder")
	void addPayOrder(@Field("uuid") String uuid, @Field("cardNumber") String cardNumber,
			@Field("price") String price, @Field("integral") String integral,
			Callback<DefaultResult> callback);

}
