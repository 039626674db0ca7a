/*
 * Stand-in for the Alibaba IM SDK's conversation body, which no registry serves: who a
 * conversation is with (YWP2PConversationBody or YWTribeConversationBody).
 */
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
