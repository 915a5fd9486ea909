/*
 * Copies the native libraries for one ABI out of an APK into libDir. ABIs are tried in
 * Build.SUPPORTED_ABIS order, which starts with the device's preferred one. The first ABI with at
 * least one matching entry wins, and if none match nothing is written. libDir must already exist,
 * or opening an output file throws.
 */
package binding;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 从 APK 中解出首个支持的 ABI 下的 so 文件
 */
public class NativeLibExtractor {

    public static void extractNativeLibs(File apk, File libDir) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                boolean found = false;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Only .so files directly under lib/<abi>/ count. For example,
                    // "lib/arm64-v8a/libfoo.so" matches and is written as libfoo.so, while a file
                    // in a deeper folder is skipped.
                    if (name.startsWith(prefix) && name.endsWith(".so") && name.indexOf('/', prefix.length()) < 0) {
                        found = true;
                        try (InputStream in = zip.getInputStream(entry);
                             OutputStream out = new FileOutputStream(new File(libDir, name.substring(prefix.length())))) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                    }
                }
                // This is checked only after the whole archive has been scanned, so every library
                // of the chosen ABI is copied before returning.
                if (found) {
                    return;
                }
            }
        }
    }
}
