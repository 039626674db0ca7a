package com.obdario.api;

/**
 * A server answer: the raw body, a JSON envelope {"status":1,"msg":...}.
 */
public class ApiResponse {
	private final String body;

	public ApiResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
