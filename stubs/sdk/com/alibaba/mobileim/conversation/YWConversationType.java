/*
 * Stand-in for the Alibaba IM SDK's conversation kinds, which no registry serves.
 */
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P, Tribe
}
