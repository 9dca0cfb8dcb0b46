/*
 * Query sent to ask whether the server already holds a file: the file's MD5 hash and a status
 * callback address, serialized to JSON by Gson.
 */
package com.syvozo.server.filefoxlib.data;

public class ClientCheckHash {

	private String hash;
	private String statusCallbackUrl;
	public String getHash() {
		return hash;
	}
	public void setHash(String refHash) {
		hash = refHash;
	}
	public String getStatusCallbackUrl() {
		return statusCallbackUrl;
	}
	public void setStatusCallbackUrl(String statusCallbackUrl) {
		this.statusCallbackUrl = statusCallbackUrl;
	}
	
	
	
}
