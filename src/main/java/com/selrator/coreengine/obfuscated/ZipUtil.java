/*
 * Builds a zip archive from a folder tree. zipFolder stores its arguments in static fields, opens
 * the output stream and hands the work to addFolderToZip. That method walks the folder recursively
 * and copies each file into its own entry in 2048-byte chunks. zipFolder is synchronized because
 * the static fields are shared between calls.
 */
package com.selrator.coreengine.obfuscated;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    static int baseIndex;
    static String sourceFolder;
    static String zipPath;

    /***
     * @param sourceFolder    : source folder to be zipped
     * @param baseIndex       : basicIndex to create file path
     * @param zout2           : zouput stream to be added
     */
    public static void addFolderToZip(String sourceFolder,int baseIndex,ZipOutputStream zout2) throws IOException {
        FileInputStream in = null;
        try {
            File rootFolder = new File(sourceFolder);
            // list returns null when the path is not a readable directory; the loop then throws,
            // and the exception is logged and rethrown as IOException.
            String[] files = rootFolder.list();

            byte[] buffer = new byte[2048];
            int len;
            for (String file : files) {
                File source = new File(rootFolder, file);
                if (!source.isDirectory()) {
                    in = new FileInputStream(source);
                    // Only the file's own name is used, with its first baseIndex characters
                    // dropped.
                    zout2.putNextEntry(new ZipEntry(source.getName().substring(baseIndex)));
                    while ((len = in.read(buffer)) != -1) {
                        zout2.write(buffer, 0, len);
                    }
                    zout2.flush();
                    zout2.closeEntry();
                    // Each file's stream is closed when its entry is done. in still points at the
                    // closed stream, and the finally block closes it again without effect.
                    in.close();
                } else {
                    // The recursive call passes the same stream and baseIndex, so nested files go
                    // into the same archive.
                    addFolderToZip(source.getPath(), baseIndex, zout2);
                }
            }
        }catch (Exception e){
            DiagnosticLogger.logTaggedWithData("ZM", "createZip", "Exception :" +e.getLocalizedMessage());
            if (in != null) {
                in.close();
            }
            // The original exception is kept as the cause of the IOException.
            throw new IOException(e);
        }finally {
            if (in != null){
                try{
                in.close();
                }catch (Exception e){
                    DiagnosticLogger.logTaggedWithData("ZM", "createZip", "Exception :" +e.getLocalizedMessage());
                }
            }
        }
    }

    /***
     * @param source    : source folder to be zipped
     * @param zipPath   : zip path to zip a source folder
     * @return          : return true if zip file created successfully otherwise return false
     */
    public synchronized static boolean zipFolder(String source, String zipPath ) {
                ZipUtil.sourceFolder = source;
                ZipUtil.zipPath = zipPath;
        try {
            FileOutputStream dest = new FileOutputStream(ZipUtil.zipPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            // baseIndex is read from the static field; if never assigned it is 0, so names are
            // kept whole.
            addFolderToZip(sourceFolder, baseIndex, out);
            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // file stream beneath it.
            out.close();
            return true;
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("ZM", "zipFolder", "Exception : "+e.getLocalizedMessage());
            // Any failure, including one rethrown by addFolderToZip, is logged and turned into
            // false.
            return false;
        }
    }
}
