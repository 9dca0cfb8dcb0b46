/*
 * Upload settings that Gson turns into JSON, which is then URL-encoded into the query of the
 * multipart upload request: the file hash, the type code, the transcoding flag, the status
 * callback address and the feedback flag.
 */
package com.syvozo.server.filefoxlib.data;

public class UploadToServer {

	private String hash;
	/**
	 * Filled from getFileType: 1 image, 2 document, 3 audio or video, 0 anything else.
	 */
	private int usingType;
	public String getHash() {
		return hash;
	}
	public void setHash(String refHash) {
		hash = refHash;
	}
	public int getUsingType() {
		return usingType;
	}

	/**
	 * Starts false, but uploadFileToServer always sets it to true before sending.
	 */
	private boolean needTrans = false;
	private String statusCallbackUrl;
	private boolean needTransFeedback;
	
	public boolean getNeedTrans() {
		return needTrans;
	}
	public void setNeedTrans(boolean refNeedTrans) {
		needTrans = refNeedTrans;
	}
	public void setUsingType(int refUsingType) {
		usingType = refUsingType;
	}
	public String getStatusCallbackUrl() {
		return statusCallbackUrl;
	}
	public void setStatusCallbackUrl(String statusCallbackUrl) {
		this.statusCallbackUrl = statusCallbackUrl;
	}
	public boolean isNeedTransFeedback() {
		return needTransFeedback;
	}
	public void setNeedTransFeedback(boolean needTransFeedback) {
		this.needTransFeedback = needTransFeedback;
	}
	
}
