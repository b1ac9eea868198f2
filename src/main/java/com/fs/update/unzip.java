/*
 * Extracts every entry of a zip archive into a folder and creates directories as needed. It
 * rejects any entry whose resolved path falls outside that folder. The archive is always closed,
 * even when an entry fails partway.
 */
package com.fs.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压更新包
 */
public class unzip {

    //把 zipFile 的每一项解压到 folderPath 下
    public static void upZipFile(File zipFile, String folderPath) throws Exception {
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File f = new File(folderPath, entry.getName());
                // Canonical paths resolve ".." and links. An entry named "../x" therefore resolves
                // beside folderPath, fails this prefix test and aborts the whole extraction. The
                // added separator also rejects a sibling folder such as "www2" when the target is
                // "www".
                if (!f.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
                    throw new Exception("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so the parent folders are
                // made here as well.
                f.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int c;
                while ((c = in.read(buf)) > 0) {
                    out.write(buf, 0, c);
                }
                in.close();
                out.close();
            }
        } finally {
            zf.close();
        }
    }
}
