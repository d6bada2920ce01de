/* Stand-in for xUtils 2's ResponseInfo, which no registry serves: the body of a successful response. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(final T result) {
		this.result = result;
	}
}
