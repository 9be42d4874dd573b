package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

public final class ZipEntryOutputStream extends BufferedOutputStream {
    final ZipOutputStream zipStream;
    ZipEntryOutputStream(ZipOutputStream zipStream) {
        super(zipStream, 52718592);
        this.zipStream = zipStream;
    }

    @Override
    public void close() throws IOException {
        // Flushes first so buffered bytes land in the current entry before closeEntry ends it; the zip stream
        // stays open for the next entry.
        flush();
        zipStream.closeEntry();
    }
}
