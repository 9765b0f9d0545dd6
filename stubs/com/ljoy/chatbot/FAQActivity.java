/*
 * Stand-in for the support-chat SDK's FAQ screen (see com.ljoy.chatbot.m.a_2): it shows the same
 * data as the chat screen it leads to.
 */
package com.ljoy.chatbot;

public class FAQActivity extends ChatMainActivity {
}
