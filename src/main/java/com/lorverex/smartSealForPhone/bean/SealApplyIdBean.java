/*
 * Wraps the one id the server returns for a newly created seal application, kept as a string.
 */
package com.lorverex.smartSealForPhone.bean;

/**
 * 提交用印申请 (/api/v1/seal/apply) 的返回，申请人照片和文件图片按这个 id 存库后上传。
 */
public class SealApplyIdBean {

    /**
     * sealApplyId : 71  新建的申请id
     */

    private String sealApplyId;

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }
}
