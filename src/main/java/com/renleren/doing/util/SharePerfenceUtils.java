/*
 * Wraps one SharedPreferences file named logindata, which holds login, profile and location values
 * as strings plus one boolean. A lazily created shared instance is reached through getInstance.
 * Each getter and setter pair maps to a fixed preference key through getValue/setValue or
 * getAutoValue/setAutoValue. The AES key and iv are stored encrypted through AESUtil and decrypted
 * on read.
 */
package com.renleren.doing.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePerfenceUtils {

	/**
	 * Private, so instances come only from getInstance; MODE_PRIVATE limits the file to this app.
	 */
	private SharePerfenceUtils(Context context) {
		sharedPreferences = context.getSharedPreferences("logindata",
				Context.MODE_PRIVATE);
	}

	/**
	 * Created on the first getInstance call and reused afterwards, so the preferences come from
	 * the Context given in that first call.
	 */
	private static SharePerfenceUtils sharePerfenceUtils;

	private SharedPreferences sharedPreferences;

	/**
	 * Once the instance exists, later calls ignore their context argument.
	 */
	public static SharePerfenceUtils getInstance(Context context) {
		if (sharePerfenceUtils == null) {
			sharePerfenceUtils = new SharePerfenceUtils(context);
		}
		return sharePerfenceUtils;
	}

	public String getValue(String key) {
		// A missing key returns an empty string, so callers test for "" to detect an unset value.
		return sharedPreferences.getString(key, "");
	}

	public void setValue(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void setAutoValue(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getAutoValue(String key) {
		// An unset flag reads as false, so auto login stays off until setAutoLogin(true) has been
		// stored.
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * 得到session ， 无则返回空
	 */
	public String getSession() {
		return this.getValue("session");
	}

	public void setSession(String session) {
		this.setValue("session", session);
	}

	public String getPhotoUrl() {
		return this.getValue("photourl");
	}

	public void setPhotoUrl(String photourl) {
		this.setValue("photourl", photourl);
	}

	/**
	 * AES 密钥
	 */
	public String getAes_key() {

		try {
			// The stored text is the ciphertext written by setAes_key. Any decryption exception is
			// printed and turned into null, so callers must handle null here, unlike the plain
			// getters that return "".
			return AESUtil.decryptDES(this.getValue("aes_key"), AESUtil.KEY);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setAes_key(String aes_key) {
		try {
			// On an encryption exception the stack trace is printed and nothing is written, so an
			// earlier stored key stays in place.
			this.setValue("aes_key",
					AESUtil.encryptDES(aes_key, AESUtil.KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * AES iv密钥
	 */
	public String getAes_iv() {

		try {
			// Reverses setAes_iv with the same AESUtil.KEY; a failure returns null.
			return AESUtil.decryptDES(this.getValue("aes_iv"), AESUtil.KEY);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setAes_iv(String aes_iv) {

		try {
			this.setValue("aes_iv", AESUtil.encryptDES(aes_iv, AESUtil.KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getGm_id() {
		return this.getValue("gm_id");
	}

	public void setGm_id(String gm_id) {
		this.setValue("gm_id", gm_id);
	}

	public String getU_id() {
		return this.getValue("u_id");
	}

	public void setU_id(String u_id) {
		this.setValue("u_id", u_id);
	}

	public String getC_time() {
		return this.getValue("c_time");
	}

	public void setC_time(String c_time) {
		this.setValue("c_time", c_time);
	}

	public void setApp_id(String app_id) {
		this.setValue("app_id", app_id);
	}

	public String getApp_id() {
		return this.getValue("app_id");
	}

	public void setNickName(String nickName) {
		this.setValue("nickName", nickName);
	}

	public String getNickName() {
		return this.getValue("nickName");
	}

	public void setAutoLogin(boolean isAuto) {
		this.setAutoValue("isAuto", isAuto);
	}

	public boolean getAutoLogin() {
		return this.getAutoValue("isAuto");
	}

	/**
	 * 生日
	 * 
	 * @param c_baby_time
	 */
	public void setC_baby_time(String c_baby_time) {
		this.setValue("c_baby_time", c_baby_time);
	}

	public String getC_baby_time() {
		return this.getValue("c_baby_time");
	}
	
	/**
	 * 签名
	 * 
	 * @param doing
	 */
	public void setDoing(String doing) {
		this.setValue("doing", doing);
	}

	public String getDoing() {
		return this.getValue("doing");
	}

	public void setInfoProvince(String province) {
		// infoprovince and infocity are keys distinct from province and city further down, so the
		// two pairs keep separate values.
		this.setValue("infoprovince", province);
	}

	public String getInfoProvince() {
		return this.getValue("infoprovince");
	}

	public void setInfoCity(String city) {
		this.setValue("infocity", city);
	}

	public String getInfoCity() {
		return this.getValue("infocity");
	}
	
	public void setSex(String sex) {
		this.setValue("sex", sex);
	}

	public String getSex() {
		return this.getValue("sex");
	}

	public void setIntroduce(String introduce) {
		this.setValue("introduce", introduce);
	}

	public String getIntroduce() {
		return this.getValue("introduce");
	}

	public void setCountry(String country) {
		this.setValue("country", country);
	}

	public String getCountry() {
		return this.getValue("country");
	}

	public void setPassword(String password) {
		this.setValue("password", password);
	}

	public String getPassword() {
		return this.getValue("password");
	}

	public void setLongitude(String longitude) {
		this.setValue("longitude", longitude);
	}

	public String getLongitude() {
		return this.getValue("longitude");
	}

	public void setAtitude(String atitude) {
		// Both methods use the key atitude; renaming it in only one of them would lose stored
		// values.
		this.setValue("atitude", atitude);
	}

	public String getAtitude() {
		return this.getValue("atitude");
	}

	public void setHeadphoto_uploadtoken(String headphoto_uploadtoken) {
		this.setValue("headphoto_uploadtoken", headphoto_uploadtoken);
	}

	public String getHeadphoto_uploadtoken() {
		return this.getValue("headphoto_uploadtoken");
	}

	public void setRecord_uploadtoken(String record_uploadtoken) {
		this.setValue("record_uploadtoken", record_uploadtoken);
	}

	public String getRecord_uploadtoken() {
		return this.getValue("record_uploadtoken");
	}

	public void setSquareSex(String squareSex) {
		this.setValue("squareSex", squareSex);
	}

	public String getSquareSex() {
		return this.getValue("squareSex");
	}
	
	public void setProvince(String province) {
		this.setValue("province", province);
	}

	public String getProvince() {
		return this.getValue("province");
	}
	
	public void setCity(String city) {
		this.setValue("city", city);
	}

	public String getCity() {
		return this.getValue("city");
	}

	public void setAccount(String account){
		this.setValue("account", account);	
	}
	
	public String getAccount(){
		return this.getValue("account");	
	}
	
	public void setAccount_Type(String accoun_type){
		// The key is spelled accoun_type in both methods; it must stay identical in each, or saved
		// values will no longer be found.
		this.setValue("accoun_type", accoun_type);	
	}
	
	public String getAccount_Type(){
		return this.getValue("accoun_type");	
	}
	
	/**
	 * 状态
	 * @param state
	 */
	public void setState(String state) {
		this.setValue("state", state);
	}
	
	public String getState() {
		return this.getValue("state");
	}
	
	/**
	 * 复制的宣言
	 */
	public void setCopy(String copy) {
		this.setValue("copy", copy);
	}
	
	public String getCopy() {
		return this.getValue("copy");
	}
	
	/**
	 * 下载的时间
	 */
	public void setDownload_time(String download_time) {
		this.setValue("download_time", download_time);
	}
	
	public String getDownload_time() {
		return this.getValue("download_time");
	}
	
}
