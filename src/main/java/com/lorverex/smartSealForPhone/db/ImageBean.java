/*
 * Holds one pending image upload row and turns it into an upload name and compressed JPEG bytes.
 * getValue reads the high-quality flag, decodes the file at paths scaled to fit a target box, and
 * writes it as JPEG at quality 75 or 60. The decoded bitmap stays in mBitmap until recycle is
 * called.
 */
package com.lorverex.smartSealForPhone.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorverex.smartSealForPhone.constants.SPConstants;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class ImageBean implements Serializable {
	private int id;
	private String type;//类型
	private String taskId;//任务ID
	private String userId;//用户ID
	private String paths;//文件地址
	private String date;//日期
	private String backId;//任务标志
	private String companyCode;//公司编码
	/**
	 * Set by getValue and kept so that recycle can free it later.
	 */
	private Bitmap mBitmap;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getBackId() {
		return backId;
	}

	public void setBackId(String backId) {
		this.backId = backId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPaths() {
		return paths;
	}

	public void setPaths(String paths) {
		this.paths = paths;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	//生成文件名
	public String getFileName() {
		// Text after the last dot is the extension; with "/a/p.jpg", type "1", task "t", user "u",
		// date "d", back id "b" and code "c", the name is "1_t_u_d_b_c.jpg". With no dot,
		// lastIndexOf gives -1 and the whole path becomes the extension.
		String format = paths.substring(paths.lastIndexOf(".") + 1);
		return type + "_" + taskId + "_" + userId + "_" + date + "_" + backId + "_" + companyCode + "." + format;
	}

	//获取图片流
	public byte[] getValue() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Defaults to true when the flag was never saved.
			boolean highQualityUpload = SPUtil.getBoolean(SPConstants.HQ_UPLOAD, true);
			//图片压缩
			mBitmap = decodeSampledBitmapFromPath(paths, highQualityUpload);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, highQualityUpload ? 75 : 60, baos);
			LogUtil.d("压缩后的图片大小：" + baos.toByteArray().length / 1024 + "KB");
		} catch (Exception e) {
			// Any failure, such as decodeFile returning null, lands here, and the method returns
			// whatever was written, possibly an empty array.
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	//获取缩略图
	private Bitmap decodeSampledBitmapFromPath(String path, boolean highQuality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		//inJustDecodeBounds如果设置为true，当解析Bitmap时，将会返回null，但是可以获取到Bitmap的分辨率，mime类型等参数
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		//缩略图宽高
		int reqWidth = highQuality ? 720 : 540;
		int reqHeight = highQuality ? 1280 : 960;
		if (options.outWidth > options.outHeight) {
			reqWidth = highQuality ? 1280: 960;
			reqHeight = highQuality ? 720 : 540;
		}
		// For a 4000x3000 photo at high quality the box is 1280x720, the ratios round to 3 and 4,
		// and the sample size becomes 4.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The size estimate assumes 2 bytes per pixel, matching the RGB_565 setting below.
		int imageSize = options.outWidth * options.outHeight * 2 / 1024;
		LogUtil.d(String.format(Locale.CHINA, "压缩前的图片大小：%dKB %d %d %d", imageSize, options.inSampleSize, reqWidth, reqHeight));

		//当inJustDecodeBounds设置为false的时候，获取Bitmap对象
		options.inJustDecodeBounds = false;

		// RGB_565 uses 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	//计算inSampleSize的值,压缩比例
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		//宽和高大于reqWidth和reqHeight,缩略图尺寸
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// Downsampling happens only when a side exceeds the box, and rounding can still give 1,
		// e.g. 1400/1280 rounds to 1.
		if (width > reqWidth || height > reqHeight) {
			//宽和高缩小
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			//取较大的
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		//当inSampleSize=1,宽高不变
		//当inSampleSize=2，宽，高各为原来的1/2
		//当inSampleSize=4，宽，高各为原来的1/4
		return inSampleSize;
	}
	/**
	 * Call after the bytes from getValue are no longer needed, since it frees the bitmap that call
	 * decoded.
	 */
	public void recycle() {
		//回收图片
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}


	/**
	 * Always returns the constant "file", whatever the bean holds.
	 */
	public String getName() {
		return "file";
	}
}
