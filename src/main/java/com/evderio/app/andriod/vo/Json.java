package com.evderio.app.andriod.vo;

/**
 * The server's reply: state 1 (data holds the result) or -1 (error holds the reason).
 */
public class Json {
	private Integer state;
	private Object data;
	private String error;

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
