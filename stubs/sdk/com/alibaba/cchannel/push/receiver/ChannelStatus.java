/*
 * Stand-in for the Alibaba cloud push channel state, which no registry serves.
 */
package com.alibaba.cchannel.push.receiver;

public enum ChannelStatus {
	CONNECTED, DISCONNECTED
}
