// Stand-in for html2bitmap (com.izettle.html2bitmap), which is not served here. The real library
// renders HTML in a WebView; this plain stand-in draws the text of the content, line by line, on a
// white bitmap of the asked width.
package com.izettle.html2bitmap.content;

/** The content to render. */
public abstract class WebViewContent {
    public static WebViewContent html(String html) {
        return new WebViewContent() {
            @Override
            public String getHtml() {
                return html;
            }
        };
    }

    public abstract String getHtml();
}
