/*
 * Finds an image's EXIF orientation or its ImageType by trying an ordered list of
 * ImageHeaderParser on an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder. Each public
 * method wraps its source in an OrientationReader or TypeReader that runs one parser and then
 * rewinds the source. getOrientationInternal and getTypeInternal loop over the parsers through
 * that reader until one gives a real answer. Rewinding after every parser is what lets each later
 * parser read the same bytes from the start. A null stream or buffer gives -1 or UNKNOWN without
 * any parser being called.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * Utility classes for working with file types.
 *
 */
public final class ImageHeaderParserUtils {
  /**
   * Read limit for mark(). A parser that reads past 5 * 1024 * 1024 = 5,242,880 bytes before
   * reset() may no longer be able to reset.
   */
  public static final int MARK_READ_LIMIT = 5 * 1024 * 1024; // 5 MB

  /**
   * Per-parser orientation lookup. Returning -1 means this parser could not read the orientation,
   * so the next parser is tried.
   */
  public interface OrientationReader {
    int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Per-parser type lookup. Returning UNKNOWN means the next parser is tried.
   */
  public interface TypeReader {
    ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  }

  /** Returns the orientation for the image, or -1 if no parser can read it. */
  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // A null stream gives -1 without consulting any parser.
    if (is == null) {
      return -1;
    }

    // Streams without mark support are wrapped so that every parser can reset to the same start.
    final InputStream toUse =
        !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
    // The mark is set once, before any parser runs, so each reset() goes back to this position.
    toUse.mark(MARK_READ_LIMIT);
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(toUse, byteArrayPool);
            } finally {
              // Reset in finally, so the next parser starts at the mark even if this parser threw.
              toUse.reset();
            }
          }
        });
  }

  /** Returns the orientation for the image, or -1 if no parser can read it. */
  @RequiresApi(21)
  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // Has no null check, because the rewinder is required. Each parser gets a fresh stream over
    // the same descriptor.
    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream bufferedIs = null;
            try {
              // A new buffered stream is opened for each parser over the descriptor after it is
              // rewound.
              bufferedIs = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(bufferedIs, byteArrayPool);
            } finally {
              if (bufferedIs != null) {
                // Releasing here runs on both success and exception.
                bufferedIs.release();
              }
              // The descriptor is rewound again so the next parser, or a later reader, starts at
              // the beginning.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /** Returns the orientation for the image, or -1 if no parser can read it. */
  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // A null buffer gives -1 without consulting any parser.
    if (buffer == null) {
      return -1;
    }

    return getOrientationInternal(parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(buffer, byteArrayPool);
            } finally {
              // The buffer is rewound even on exception, so the next parser reads from the start.
              ByteBufferUtil.rewind(buffer);
            }
          }
        });
  }

  /**
   * Returns the orientation for the image.
   *
   * @param parsers The ordered list of {@link ImageHeaderParser}s that should be used to
   *     parse the orientation.
   * @param callback The callback used to extract the orientation.
   */
  public static int getOrientationInternal(
      @NonNull List<ImageHeaderParser> parsers,
      OrientationReader callback)
      throws IOException {
    // Parsers are tried in list order and the first result other than -1 wins. An empty list gives
    // -1. An exception from a parser stops the loop and propagates.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = callback.getOrientationAndRewind(parser);

      if (orientation != -1) {
        return orientation;
      }
    }

    return -1;
  }

  @NonNull
  @RequiresApi(21)
  public static ImageType getType(
      @NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // Works like the descriptor-based getOrientation: it opens a new buffered stream per parser,
    // releases it in finally, and rewinds the descriptor both before and after the parser reads.
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream bufferedIs = null;
            try {
              bufferedIs = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getType(bufferedIs);
            } finally {
              if (bufferedIs != null) {
                bufferedIs.release();
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  @NonNull
  public static ImageType getType(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // A null stream gives UNKNOWN without consulting any parser.
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    // Wrapped and marked the same way as in getOrientation, so reset() in the reader returns every
    // parser to this one mark.
    final InputStream toUse =
        !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
    toUse.mark(MARK_READ_LIMIT);
    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(toUse);
            } finally {
              toUse.reset();
            }
          }
        });
  }

  @NonNull
  public static ImageType getType(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) throws IOException {
    // A null buffer gives UNKNOWN. For a non-null buffer, each parser's reads are undone by
    // ByteBufferUtil.rewind in finally.
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }

    return getTypeInternal(parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(buffer);
            } finally {
              ByteBufferUtil.rewind(buffer);
            }
          }
        });
  }

  @NonNull
  public static ImageType getTypeInternal(@NonNull List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
    // Same order rules as getOrientationInternal. The first type that is not UNKNOWN wins, and an empty list gives
    // UNKNOWN.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageType type = callback.getTypeAndRewind(parser);
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageType.UNKNOWN;
  }

}
