/*
 * Plain data holder for one stored alarm row: seven String fields, each read and written through
 * its own getter and setter with no checks. Every field stays null until its setter is called, and
 * any value, an empty one included, is kept exactly as given.
 */
package com.lorverex.smartSealForPhone.db;

/**
 * 本地预警表 (local) 中的一行。没能及时上报的预警先存在这里，之后由 UpWarnInfo 逐条上报，成功后按 processId 删除。
 */
public class WarnBean {
	private String processFlag;//预警类型标志
	private String processId;//流程ID
	private String alarmMsg;//预警信息
	/**
	 * Coordinates are stored as text exactly as supplied; nothing here parses them or checks their
	 * range.
	 */
	private String latitude;//纬度
	private String longitude;//经度
	private String alarmLocation;//预警地点
	private String companyCode;//公司编码

	public String getProcessFlag() {
		return processFlag;
	}

	public void setProcessFlag(String processFlag) {
		this.processFlag = processFlag;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getAlarmMsg() {
		return alarmMsg;
	}

	public void setAlarmMsg(String alarmMsg) {
		this.alarmMsg = alarmMsg;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAlarmLocation() {
		return alarmLocation;
	}

	public void setAlarmLocation(String alarmLocation) {
		this.alarmLocation = alarmLocation;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
}
