package ak.im.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File writing.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Writes data to path, replacing the file and creating missing folders.
     */
    public static void saveFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create folder " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
