/*
 * Holds one transcoding feedback record as a plain bean with a getter and a setter per field and
 * no logic of its own. Fields missing from the parsed JSON keep the Java defaults, null for
 * strings and 0 for ints, so a 0 here cannot be told apart from an absent value.
 */
package com.syvozo.server.filefoxlib.data;

/**
 * Gson fills this from the transcoding feedback that the server posts to statusCallbackUrl, by
 * field name.
 */
public class FeedbackResult {

	private String id;
	private int transStatus;
	private String path;
	private String detail;
	private int page;
	private int type;
	public String getId() {
		return id;
	}
	public void setId(String refId) {
		id = refId;
	}
	public int getTransStatus() {
		return transStatus;
	}
	public void setTransStatus(int refTransStatus) {
		transStatus = refTransStatus;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String refPath) {
		path = refPath;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String refDetail) {
		detail = refDetail;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int refPage) {
		page = refPage;
	}
	public int getType() {
		return type;
	}
	public void setType(int refType) {
		type = refType;
	}
	
}
