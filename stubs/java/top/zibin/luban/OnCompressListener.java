// Stand-in for the Luban image-compression library's OnCompressListener: only the members this SDK calls.
package top.zibin.luban;

import java.io.File;

/** Callbacks of one compression, all delivered on the main thread. */
public interface OnCompressListener {
    /** Compression is about to start. */
    void onStart();

    /** The compressed file (or the original one, when it was below the ignore size). */
    void onSuccess(File file);

    /** The image could not be read or written. */
    void onError(Throwable e);
}
