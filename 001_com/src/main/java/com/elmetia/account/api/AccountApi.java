/*
 * Handles login, registration, password and profile calls for the account screens; the only state
 * it touches is the request each call creates, and the caller's listener gets the outcome. Most
 * requests carry phone details (phone_regioncode, phone_number), an SNS pair (snstype,
 * sns_user_id) or a username and password as named parameters. Each password value, in every
 * method that sends one, goes through PasswordEncoder.encode first. Phone flows send the SMS code
 * that sendVerifyCode requests as verifycode.
 */
package com.elmetia.account.api;

import android.text.TextUtils;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.PasswordEncoder;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.ForgetPasswordResponse;
import com.elmetia.model.PrivacyPolicyResponse;
import com.elmetia.model.ResultResponse;
import com.elmetia.model.UserModel;
import com.elmetia.net.defaults.NetRequestFactory;

/**
 * Each method builds one request for one endpoint, sets the class or object the reply is parsed
 * into, and returns whatever NetRequestFactory.execute returns. Only modifyNickname, modifyProfile
 * and resetPassword pass true as the second argument of createRequest. Every call that changes
 * data is sent as POST, while getPrivacyPolicy, getProfile and getLikerList keep the default.
 */
public class AccountApi {

	/**
	 * 隐私政策
	 */
	public static int getPrivacyPolicy(KTNetRequestListener listener) {
		// Sends no parameters and never switches to POST, so it keeps createRequest's default
		// method.
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/privacypolicy"), false, listener);
		request.setSuccessClass(PrivacyPolicyResponse.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * 修改昵称
	 * 
	 * @param user
	 *            包含新昵称的userModel
	 */
	public static int modifyNickname(UserModel user, KTNetRequestListener listener) {
		// Only user.nickname is read, so user must not be null and its other fields are ignored.
		// The path is game/user/modify_profile, not the user/account/modifyprofile path of
		// modifyProfile.
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/user/modify_profile"), true, listener);
		request.addParameter("nickname", user.nickname);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);

		return NetRequestFactory.execute(request);
	}

	/**
	 * 修改用户个人资料
	 * 
	 * @param user
	 *            包含需要修改的各字段的userModel
	 * @param password
	 *            密码
	 * @param photo
	 *            头像文件
	 */
	public static int modifyProfile(UserModel user, String password, byte[] photo, KTNetRequestListener listener) {
		// All four fields of user are always added, whether set or not, and user must not be null.
		// The nickname goes under the key platform_nickname, not nickname.
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/modifyprofile"), true, listener);
		request.addParameter("city", user.city);
		request.addParameter("email", user.email);
		request.addParameter("gender", user.gender);
		request.addParameter("platform_nickname", user.nickname);
		// A null or empty password leaves the parameter out entirely. ProfileEditFragment relies
		// on this by passing null when it changes only name, gender and photo.
		if (!TextUtils.isEmpty(password)) {
			request.addParameter("password", PasswordEncoder.encode(password));
		}
		// The photo goes as a file part named headdata, not as a plain parameter;
		// ProfileEditFragment passes null when no new photo was picked.
		request.addFile("headdata", photo);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);

		return NetRequestFactory.execute(request);
	}

	public static int getProfile(String userId, KTNetRequestListener listener) {
		// Looks up one user by id, and the reply is parsed into the same UserModel class that the
		// login and register calls use.
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/profile"), false, listener);
		request.addParameter("user_id", userId);
		request.setSuccessClass(UserModel.class);

		return NetRequestFactory.execute(request);
	}

	public static int getLikerList(String userIds, String time, int pageIndex, int pageSize, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/liker/list"), false, listener);
		// The user ids travel as one string under user_id. Paging uses pageindex and pagesize
		// together with time.
		request.addParameter("user_id", userIds);
		request.addParameter("time", time);
		request.addParameter("pageindex", pageIndex);
		request.addParameter("pagesize", pageSize);
		// This is the only method that calls setSuccessObject. It passes an instance built with
		// the key users and the item class UserModel, which a bare class could not carry.
		request.setSuccessObject(new ContactsResponse("users", UserModel.class));
		return NetRequestFactory.execute(request);
	}

	public static int sendVerifyCode(String countryCode, String phoneNumber, int action, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("service/sms/verifycode"), false, listener);
		request.addParameter("phone_regioncode", countryCode);
		request.addParameter("phone_number", phoneNumber);
		// action is sent exactly as given.
		request.addParameter("action", action);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(ResultResponse.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * Unlike resetPasswordBySms, which passes false and proves the change with a verifycode, this
	 * passes true and sends the current password, both values encoded.
	 */
	public static int resetPassword(String originalPassword, String newPassword, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/resetpwd"), true, listener);
		request.addParameter("password", PasswordEncoder.encode(originalPassword));
		request.addParameter("newpassword", PasswordEncoder.encode(newPassword));
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(ResultResponse.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * The argument order (nickname, snsUserId, snsType) differs from loginBySns (snsType,
	 * snsUserId). All are Strings, so a swapped call still compiles and sends the wrong values.
	 */
	public static int registerBySns(String nickname, String snsUserId, String snsType, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/register_by_sns"), false, listener);
		request.addParameter("nickname", nickname);
		request.addParameter("sns_user_id", snsUserId);
		request.addParameter("snstype", snsType);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * Sends exactly the same four parameters as bindPhone; only the path differs.
	 */
	public static int registerByPhone(String countryCode, String phoneNumber, String newPassword, String verifyCode, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/register_by_phone"), false, listener);
		request.addParameter("phone_regioncode", countryCode);
		request.addParameter("phone_number", phoneNumber);
		request.addParameter("password", PasswordEncoder.encode(newPassword));
		request.addParameter("verifycode", verifyCode);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * No check on email happens here; ForgotPasswordFragment validates the address before calling.
	 */
	public static int forgetPassword(String email, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/forgetpwd"), false, listener);
		request.addParameter("email", email);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(ForgetPasswordResponse.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * The value from username travels under the key username, and the password is encoded.
	 */
	public static int registerByNickname(String username, String password, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/register_by_nickname"), false, listener);
		request.addParameter("password", PasswordEncoder.encode(password));
		request.addParameter("username", username);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	public static int loginByPhone(String countryCode, String phoneNumber, String password, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/login_by_phone"), false, listener);
		request.addParameter("phone_regioncode", countryCode);
		request.addParameter("phone_number", phoneNumber);
		request.addParameter("password", PasswordEncoder.encode(password));
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	public static int bindPhone(String countryCode, String phoneNumber, String newPassword, String verifyCode, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/bind_phone"), false, listener);
		request.addParameter("phone_regioncode", countryCode);
		request.addParameter("phone_number", phoneNumber);
		request.addParameter("password", PasswordEncoder.encode(newPassword));
		request.addParameter("verifycode", verifyCode);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * Sends only login_user_id and no password.
	 */
	public static int loginByGame(String loginUserId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/login_by_game"), false, listener);
		request.addParameter("login_user_id", loginUserId);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	public static int loginByNickname(String username, String password, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/login_by_nickname"), false, listener);
		request.addParameter("password", PasswordEncoder.encode(password));
		request.addParameter("username", username);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	public static int resetPasswordBySms(String countryCode, String phoneNumber, String newPassword, String verifyCode, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/resetpwd_by_sms_verifycode"), false, listener);
		request.addParameter("phone_regioncode", countryCode);
		request.addParameter("phone_number", phoneNumber);
		request.addParameter("newpassword", PasswordEncoder.encode(newPassword));
		request.addParameter("verifycode", verifyCode);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(ResultResponse.class);
		return NetRequestFactory.execute(request);
	}

	/**
	 * Same parameters and reply class as loginRegisterBySns; only the path differs.
	 */
	public static int loginBySns(String snsType, String snsUserId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/login_by_sns"), false, listener);
		request.addParameter("snstype", snsType);
		request.addParameter("sns_user_id", snsUserId);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}

	public static int loginRegisterBySns(String snsType, String snsUserId, KTNetRequestListener listener) {
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("user/account/login_register_by_sns"), false, listener);
		request.addParameter("snstype", snsType);
		request.addParameter("sns_user_id", snsUserId);
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessClass(UserModel.class);
		return NetRequestFactory.execute(request);
	}
}
