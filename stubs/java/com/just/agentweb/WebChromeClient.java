package com.just.agentweb;

/**
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb, not served): the page's title,
 * progress and dialogs reach the screen through Android's own WebChromeClient.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
