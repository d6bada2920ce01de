/* Stand-in for xUtils 2's RequestParams, which no registry serves: the body parameters of a form. */
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
	private final StringBuilder body = new StringBuilder();

	public void addBodyParameter(final String name, final String value) {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	/** The parameters as an application/x-www-form-urlencoded body. */
	public byte[] toFormBody() {
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}
}
