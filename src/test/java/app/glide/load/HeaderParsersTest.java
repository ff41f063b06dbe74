/*
 * Drives ImageHeaderParserUtils with three canned parsers and a counting stream, showing that the
 * first answer other than -1 or UNKNOWN wins, that later parsers are skipped, that each parser
 * starts at the stream's first byte, and that null inputs short-circuit.
 */
package app.glide.load;

import static com.bumptech.glide.load.ImageHeaderParser.ImageType.*;
import static org.junit.Assert.*;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderParsersTest {
    /**
     * Real LruArrayPool, lending the buffers RecyclableBufferedInputStream uses when the helpers
     * wrap the unmarkable stream.
     */
    private final ArrayPool pool = new LruArrayPool();
    /**
     * First byte each parser saw, in call order, shared by every call in the test.
     */
    private final List<Integer> reads = new ArrayList<>();

    // Logs the first byte read, gives a fixed answer.
    private ImageHeaderParser parser(final int orientation, final ImageHeaderParser.ImageType type) {
        return new ImageHeaderParser() {
            public ImageType getType(InputStream is) throws IOException {
                reads.add(is.read());
                return type;
            }

            public ImageType getType(ByteBuffer bb) {
                reads.add((int) bb.get(0));
                return type;
            }

            public int getOrientation(InputStream is, ArrayPool p) throws IOException {
                reads.add(is.read());
                return orientation;
            }

            public int getOrientation(ByteBuffer bb, ArrayPool p) {
                // No helper called in this test reaches this overload, so it returns a constant.
                return 0;
            }
        };
    }

    // Not markable: the helpers must buffer it to rewind it.
    private static InputStream stream() {
        return new InputStream() {
            // Each read yields the next number from 7 upward, so a parser not rewound to the start
            // would log 8 or more.
            int next = 7;

            @Override
            public int read() {
                return next++;
            }
        };
    }

    @Test
    public void firstKnownAnswerWinsAndEachParserReadsFromTheStart() throws Exception {
        List<ImageHeaderParser> parsers = Arrays.asList(parser(-1, UNKNOWN), parser(6, PNG), parser(3, JPEG));
        // Parser one answers -1 and parser two answers 6, so 6 is returned and the third parser is
        // never asked.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, stream(), pool));
        assertEquals(PNG, ImageHeaderParserUtils.getType(parsers, stream(), pool));
        assertEquals(PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(new byte[] {7})));
        // Six 7s: orientation, stream type and buffer type each ask parsers one and two, and each
        // reset put the stream back to its first byte.
        assertEquals(Arrays.asList(7, 7, 7, 7, 7, 7), reads);

        // The casts pick the overloads, since a bare null would be ambiguous; each returns without
        // asking any parser.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
        assertEquals(UNKNOWN, ImageHeaderParserUtils.getType(parsers, (ByteBuffer) null));
    }
}
