/*
 * Holds the outcome of one connector call: a status code, compared against OK, and the reply text
 * that callers parse as JSON.
 */
package com.lanrilix.android.logic.imservice;

public class Response {
	public static final int OK = 0;
	public static final int FAILED = -1;
	
	private int statusCode;
	private String responseEntity;
	
	public String getEntity() {
		return responseEntity;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setEntity(String responseEntity) {
		this.responseEntity = responseEntity;
	}

}
