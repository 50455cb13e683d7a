/*
 * Checks that ImageHeaderParserUtils asks its parsers in list order and takes the first real
 * answer, for both orientation and image type. It does this for three kinds of source: a stream
 * that cannot be marked, a ParcelFileDescriptorRewinder over a temp file, and a ByteBuffer. SILENT
 * comes first to show that an UNKNOWN or -1 answer passes control on. LATE comes last to show that
 * no parser after the first answerer is asked. A second test shows that a null source or an empty
 * parser list gives -1 and UNKNOWN.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.tordarel.fmate.example.Example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTypesTest {

    /** A PNG signature and IHDR chunk, colour type 2 (truecolour, no alpha). */
    static byte[] png() {
        return new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n',
                0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0, 0, 0, 0};
    }

    /** Answers nothing, so the next parser is asked. */
    static final ImageHeaderParser SILENT = new ImageHeaderParser() {
        public ImageType getType(InputStream is) { return ImageType.UNKNOWN; }
        public ImageType getType(ByteBuffer bb) { return ImageType.UNKNOWN; }
        public int getOrientation(InputStream is, ArrayPool pool) { return -1; }
        public int getOrientation(ByteBuffer bb, ArrayPool pool) { return -1; }
    };

    /** Would answer GIF and 3 if it were ever asked. */
    static final ImageHeaderParser LATE = new ImageHeaderParser() {
        public ImageType getType(InputStream is) { return ImageType.GIF; }
        public ImageType getType(ByteBuffer bb) { return ImageType.GIF; }
        public int getOrientation(InputStream is, ArrayPool pool) { return 3; }
        public int getOrientation(ByteBuffer bb, ArrayPool pool) { return 3; }
    };

    /**
     * Because markSupported returns false, the stream offers no mark and reset for rewinding
     * between parsers.
     */
    static InputStream unmarkable(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    /**
     * The bytes go to a temp file opened read-only, so the parsers read through a file descriptor
     * rather than from memory.
     */
    static ParcelFileDescriptorRewinder rewinder(byte[] data) throws Exception {
        File file = File.createTempFile("image", ".bin");
        Files.write(file.toPath(), data);
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void firstParserWithAnAnswerWinsForEverySource() throws Exception {
        // The order is SILENT, default, LATE: a result of GIF or 3 would mean the default parser's
        // answer had been passed over.
        List<ImageHeaderParser> parsers = Arrays.asList(SILENT, new DefaultImageHeaderParser(), LATE);
        ArrayPool pool = new LruArrayPool();
        byte[] jpeg = Example.jpegWithOrientation6();

        // The 6 comes from the default parser reading the Example JPEG after SILENT's -1 was
        // skipped.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, unmarkable(jpeg), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, rewinder(jpeg), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(jpeg), pool));

        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, unmarkable(png()), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, rewinder(png()), pool));
        // The ByteBuffer form of getType takes no ArrayPool.
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(png())));
        assertEquals(ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(jpeg)));
    }

    @Test
    public void missingSourceOrNoParserGivesNoAnswer() throws Exception {
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        ArrayPool pool = new LruArrayPool();
        // The casts pick the overload; each null source gives -1 or UNKNOWN.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (ByteBuffer) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, null));

        // With no parsers, even a readable image yields -1 and UNKNOWN.
        List<ImageHeaderParser> none = Collections.emptyList();
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(none, ByteBuffer.wrap(Example.jpegWithOrientation6()), pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(none, unmarkable(png()), pool));
    }
}
