/*
 * One seal-use record shown to an auditor. It holds who operated, where (longitude, latitude and a
 * place name), the status and result, the upload times, the linked document picture ids and a
 * selection flag for the UI. Fields are private with plain getters and setters. Coordinates are
 * doubles, isChecked is a boolean, and everything else is a String.
 */
package com.lorverex.smartSealForPhone.bean;

public class AuditorSealRecordsBean {

    /**
     * sealRecordId : 19
     * sealApplyId : 71
     * operator : user2
     * longtitude : 110.000000
     * latitude : 30.000000
     * locationName : 示例市: 示例路1号
     * status : 2
     * sealDocPic : 5
     * result : 用章
     * resultUploadTime : 2019-05-27 14:52:23
     * picUploadTime : 2019-05-27 14:52:12
     * docmentPicId : 4,5,6
     * isChecked : true
     * sealRecordsPicPath :
     */

    private String sealRecordId;
    private String sealApplyId;
    private String operator;
    /**
     * Coordinates are primitive doubles that read 0.0 when never set, so (0, 0) cannot be told
     * apart from a missing location.
     */
    private double longtitude;
    private double latitude;
    /**
     * Text for display only; nothing here derives it from the coordinates or checks it against
     * them.
     */
    private String locationName;
    private String status;
    private String sealDocPic;
    private String result;
    private String resultUploadTime;
    private String picUploadTime;
    /**
     * Comma-separated ids; for example, "4,5,6" split on "," gives the three ids 4, 5 and 6 as
     * strings.
     */
    private String docmentPicId;
    /**
     * The accessors are isChecked and setChecked, so bean tools see a property named checked, not
     * isChecked; as a primitive it reads false when never set.
     */
    private boolean isChecked;
    private String sealRecordsPicPath;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getSealRecordId() {
        return sealRecordId;
    }

    public void setSealRecordId(String sealRecordId) {
        this.sealRecordId = sealRecordId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSealDocPic() {
        return sealDocPic;
    }

    public void setSealDocPic(String sealDocPic) {
        this.sealDocPic = sealDocPic;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultUploadTime() {
        return resultUploadTime;
    }

    public void setResultUploadTime(String resultUploadTime) {
        this.resultUploadTime = resultUploadTime;
    }

    public Object getDocmentPicId() {
        return docmentPicId;
    }

    public void setDocmentPicId(String docmentPicId) {
        this.docmentPicId = docmentPicId;
    }

    public String getPicUploadTime() {
        return picUploadTime;
    }

    public void setPicUploadTime(String picUploadTime) {
        this.picUploadTime = picUploadTime;
    }

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Stays null until its setter is called, and the sample shows it can also be empty, so check
     * for both before using it as a path.
     */
    public String getSealRecordsPicPath() {
        return sealRecordsPicPath;
    }

    public void setSealRecordsPicPath(String sealRecordsPicPath) {
        this.sealRecordsPicPath = sealRecordsPicPath;
    }
}
