/*
 * Holds the existence-check reply that FilefoxUpload parses from JSON with Gson, and the same
 * object is serialized back to JSON as the upload result when the file is already on the server.
 */
package com.syvozo.server.filefoxlib.data;

public class ServerCheckHashResp {
	
	/**
	 * Gson builds this class through its no-argument constructor, so a reply without an isExist
	 * field keeps false and reads as not found.
	 */
	private boolean isExist = false;
	private String id;
	private int transStatus;
	public boolean getIsExist() {
		return isExist;
	}
	public void setIsExist(boolean refIsExist) {
		isExist = refIsExist;
	}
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
	
	/**
	 * Starts as an empty string rather than null.
	 */
	private String path = "";
	private String detail;
	private int page;
	private int type;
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
	public void setPage(int page) {
		this.page = page;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	
}
