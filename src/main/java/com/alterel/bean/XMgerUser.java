/*
 * Facade over the Configs singleton for the signed-in user's profile: each getter reads and each
 * setter saves straight through Configs, so the private fields play no part in them. Numeric
 * values (id, sex, age) are stored as integers and returned as strings, so setters for them parse
 * their input first. toString, by contrast, prints only the local fields, and of those only sex is
 * ever assigned.
 */
package com.alterel.bean;

import com.alterel.constans.Configs;

public class XMgerUser {

	private String nickName;
	private String userId;
	private String sex;
	private String age;
	private String phoneNum;
	private String headIconUri;
	private String location;

	public String getNickName() {
		return Configs.getInstance().getUserNick();
	}

	public void setNickName(String nickName) {
		Configs.getInstance().saveUserNick(nickName);
	}

	public String getUserId() {
		// Appending "" turns the stored value into its string form, e.g. 42 becomes "42".
		return Configs.getInstance().getUserId() + "";
	}

	public void setUserId(String userId) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric input such as
		// "abc", so nothing is saved in that case.
		Configs.getInstance().saveUserId(Integer.parseInt(userId));
	}

	public String getSex() {
		return Configs.getInstance().getSex() + "";
	}

	public void setSex(String sex) {
		Configs.getInstance().saveSex(Integer.parseInt(sex));
		// Assigned after the save, so if parseInt throws, neither Configs nor this field changes;
		// this is the only local field kept current.
		this.sex = sex;
	}

	public String getAge() {
		return Configs.getInstance().getAge() + "";
	}

	public void setAge(String age) {
		Configs.getInstance().saveAge(Integer.parseInt(age));
	}

	public String getPhoneNum() {
		return Configs.getInstance().getPhoneNum();
	}

	public void setPhoneNum(String phoneNum) {
		Configs.getInstance().savePhoneNum(phoneNum);
	}

	public String getHeadIconUri() {
		return Configs.getInstance().getHeadUrl();
	}

	public void setHeadIconUri(String headIconUri) {
		Configs.getInstance().saveHeadUrl(headIconUri);
	}

	public String getLocation() {
		return Configs.getInstance().getLocation();
	}

	public void setLocation(String location) {
		Configs.getInstance().saveLocation(location);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("user=[");
		buffer.append("nickName:" + nickName + ", ");
		buffer.append("userId:" + userId + ", ");
		buffer.append("sex:" + sex + ", ");
		buffer.append("age:" + age + "]");
		return buffer.toString();
	}

}
