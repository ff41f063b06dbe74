// Stand-in for the PDF viewer library's PDFView: a plain stand-in for the renderer, it checks the asset
// is a PDF and shows the asset's name and size as text (no pages are drawn).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PDFView extends TextView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String name) {
        return new Configurator(name);
    }

    public class Configurator {
        private final String name;
        private OnErrorListener onErrorListener;

        private Configurator(String name) {
            this.name = name;
        }

        // Display options of the renderer; no pages are drawn here.
        public Configurator a(boolean value) {
            return this;
        }

        public Configurator d(boolean value) {
            return this;
        }

        public Configurator e(boolean value) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        /** Loads the asset. */
        public void load() {
            try (InputStream in = getContext().getAssets().open(name)) {
                byte[] head = new byte[4];
                byte[] buf = new byte[8192];
                int size = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (size < 4) {
                        System.arraycopy(buf, 0, head, size, Math.min(4 - size, n));
                    }
                    size += n;
                }
                if (!new String(head, StandardCharsets.US_ASCII).equals("%PDF")) {
                    throw new IOException(name + " is not a PDF");
                }
                setText(name + "\n" + size + " bytes");
            } catch (IOException e) {
                onErrorListener.onError(e);
            }
        }
    }
}
