/*
 * Finds an image's orientation or type by asking each parser in a list in turn and taking the
 * first answer that is not "unknown", which is -1 for orientation and ImageType.UNKNOWN for type.
 * The public overloads differ only in their source: a ParcelFileDescriptor rewinder, an
 * InputStream or a ByteBuffer. Each overload wraps one parser's read in a small reader callback,
 * and getOrientationInternal or getTypeInternal runs the loop over the parsers. A stream is marked
 * once and reset after every parser, so the next parser starts where the first did. A descriptor
 * gets a fresh buffered stream per parser and is rewound before and after each read.
 */
package app.glide.load;

import com.bumptech.glide.load.ImageHeaderParser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Callback that runs one parser against the caller's source; getOrientationInternal treats a
     * -1 result as no answer and moves on to the next parser.
     */
    private interface OrientationReader {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Callback that runs one parser against the caller's source; getTypeInternal treats UNKNOWN as
     * no answer and moves on to the next parser.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets its own RecyclableBufferedInputStream opened on the rewound descriptor, so
     * one parser's reads never shift where the next one starts. The stream is closed whether the
     * parser returns or throws.
     */
    @RequiresApi(21)
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                int orientation;
                try {
                    // rewindAndGet runs before the stream is opened, so this parser reads from the
                    // start of the file.
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(inputStream, byteArrayPool);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e11) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // inputStream cannot be null here, because reaching this line means the
                // constructor and the parser call both completed.
                try {
                    inputStream.close();
                } catch (IOException e10) {
                }
                // Rewinding after the read leaves the descriptor at its start for the next parser
                // or for the caller.
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream returns -1 without calling any parser. Otherwise the stream is back at its
     * mark, the position at call time, when this returns, because every parser's read is followed
     * by a reset.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final ArrayPool byteArrayPool) throws IOException {
        InputStream inputStream2 = inputStream;
        if (inputStream == null) {
            return -1;
        }
        // Streams that cannot mark are wrapped in RecyclableBufferedInputStream so mark() and
        // reset() below are usable.
        if (!inputStream.markSupported()) {
            inputStream2 = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Mark the stream so every parser can rewind it to the start.
        inputStream2.mark(5242880);
        final InputStream markedStream = inputStream2;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    // reset is in finally, so even a parser that throws leaves the stream at the
                    // mark before the exception propagates.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Asks the parsers in list order and stops at the first result that is not -1. For example,
     * results of -1, 6 and 3 give 6, and the third parser is never called. An empty list, or every
     * parser answering -1, gives -1, and an IOException from any reader ends the search at once.
     */
    private static int getOrientationInternal(@NonNull List<ImageHeaderParser> list, OrientationReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = reader.a(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Same pattern as getOrientation() over a descriptor, but each parser reports an image type instead of an orientation.
     */
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    // This getType call takes only the stream; here the ArrayPool serves only the
                    // buffered stream's buffer.
                    type = imageHeaderParser.getType(inputStream);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e11) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    inputStream.close();
                } catch (IOException e10) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * A null stream returns UNKNOWN without calling any parser. Otherwise this uses the same
     * mark-then-reset-per-parser scheme as the stream getOrientation.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream inputStream2 = inputStream;
        if (!inputStream.markSupported()) {
            inputStream2 = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Mark the stream so every parser can rewind it to the start.
        inputStream2.mark(5242880);
        final InputStream markedStream = inputStream2;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Returns the first type that is not UNKNOWN, in list order. For example, results UNKNOWN then
     * X return X and skip any later parsers. An empty list returns UNKNOWN.
     */
    @NonNull
    private static ImageHeaderParser.ImageType getTypeInternal(@NonNull List<ImageHeaderParser> list, TypeReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = reader.a(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The same buffer object is handed to each parser in turn. A null buffer returns UNKNOWN
     * before any parser runs.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }
}
