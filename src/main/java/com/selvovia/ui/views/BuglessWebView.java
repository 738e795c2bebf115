/*
 * Passes markup to the platform WebView after percent-escaping three characters, so a caller can
 * use loadData without escaping them first.
 */
package com.selvovia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/*
 * WebView that escapes '%', '#' and '\'' in the data passed to loadData,
 * since those characters would otherwise be misinterpreted.
 */
public class BuglessWebView extends WebView {
    public BuglessWebView(Context context) {
        super(context);
    }

    public BuglessWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BuglessWebView(Context context, AttributeSet attributeSet, int defStyles) {
        super(context, attributeSet, defStyles);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Only data is rewritten; mimeType and encoding go through unchanged, and data must be
        // non-null because solveBug reads its length.
        super.loadData(solveBug(data), mimeType, encoding);
    }

    /**
     * Copies data one char at a time, so "50% #1" becomes "50%25 %231"; an existing escape such as
     * "%20" becomes "%2520", since every '%' is rewritten.
     */
    private String solveBug(String data) {
        // The 100 spare chars hold up to 50 escapes, each adding two chars, before the builder has
        // to grow.
        StringBuilder sb = new StringBuilder(data.length()+100);

        char[] dataChars = data.toCharArray();
        for(int i=0; i<dataChars.length; i++) {
            char ch = data.charAt(i);
            switch (ch){
                case '%':
                    sb.append("%25");
                    break;
                case '#':
                    sb.append("%23");
                    break;
                case '\'':
                    sb.append("%27");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }

        return sb.toString();
    }
}
