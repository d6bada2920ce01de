/* Stand-in for Baidu mobile stat's SendStrategyEnum (an analytics service that can't be had here). */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
