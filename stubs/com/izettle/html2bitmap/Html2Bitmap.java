// Stand-in for html2bitmap (com.izettle.html2bitmap), which is not served here. The real library
// renders HTML in a WebView; this plain stand-in draws the text of the content, line by line, on a
// white bitmap of the asked width.
package com.izettle.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.izettle.html2bitmap.content.WebViewContent;

import java.util.ArrayList;
import java.util.List;

public class Html2Bitmap {
    private static final float TEXT_SIZE_PX = 16f;

    private final Context context;
    private final WebViewContent content;
    private final int bitmapWidth;
    private final int textZoom;

    private Html2Bitmap(Builder builder) {
        context = builder.context;
        content = builder.content;
        bitmapWidth = builder.bitmapWidth;
        textZoom = builder.textZoom;
    }

    /** The rendered content, or null when there is no context, content or width. */
    public Bitmap getBitmap() {
        if (context == null || content == null || bitmapWidth <= 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Every line uses this one size, scaled by the text zoom, so 100 gives 16 px. CSS font
        // sizes and styles are ignored, unlike in the library's WebView rendering.
        paint.setTextSize(TEXT_SIZE_PX * textZoom / 100f);
        float lineHeight = paint.getFontSpacing();
        List<String> lines = new ArrayList<>();
        for (String line : text(content.getHtml()).split("\n", -1)) {
            do {
                int count = Math.max(1, paint.breakText(line, true, bitmapWidth, null));
                lines.add(line.substring(0, Math.min(count, line.length())));
                line = line.substring(Math.min(count, line.length()));
            } while (!line.isEmpty());
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, Math.max(1, Math.round(lineHeight * lines.size())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), 0, lineHeight * (i + 1) - paint.descent(), paint);
        }
        return bitmap;
    }

    /** The text of the HTML: line breaks where blocks end, no tags, the common entities decoded. */
    static String text(String html) {
        return html.replaceAll("(?is)<(style|script|head)\\b.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|tr|li|h[1-6]|pre)>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                .replaceAll("\n+\\z", "");
    }

    public static class Builder {
        private Context context;
        private WebViewContent content;
        private int bitmapWidth;
        private int textZoom = 100;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContent(WebViewContent content) {
            this.content = content;
            return this;
        }

        public Builder setBitmapWidth(int bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            return this;
        }

        public Builder setTextZoom(int textZoom) {
            this.textZoom = textZoom;
            return this;
        }

        /** The stand-in renders at once: the delays, the timeout and strict mode change nothing. */
        public Builder setMeasureDelay(int measureDelay) {
            return this;
        }

        public Builder setScreenshotDelay(int screenshotDelay) {
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            return this;
        }

        public Builder setTimeout(long timeout) {
            return this;
        }

        public Html2Bitmap build() {
            return new Html2Bitmap(this);
        }
    }
}
