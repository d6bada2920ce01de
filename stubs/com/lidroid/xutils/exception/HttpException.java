/* Stand-in for xUtils 2's HttpException, which no registry serves: a request that failed. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(final String message) {
		super(message);
	}
}
