/*
 * Per-path file writer cache that runs each write on an executor and reports the outcome to
 * registered listeners. getInstance keeps one manager per path through a SoftReference map. It
 * creates a new manager once the old one has been collected; otherwise it gives the existing one
 * the executor passed in. writeToFile queues a WriteTask, and the task creates missing parent
 * folders, writes or appends, then notifies each listener of success or failure.
 */
package com.selrator.coreengine.obfuscated;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class FileManager {
    /**
     * Soft references let unused managers be collected; listeners added to a collected manager are
     * lost with it.
     */
    public static Map<String, SoftReference<FileManager>> instances = new HashMap<String, SoftReference<FileManager>>();

    public interface WriteListener {
        public void onWriteComplete(boolean success);
    }

    private final String filePath;

    private List<WriteListener> listeners = null;

    private ExecutorService executor;

    public static FileManager getInstance(String path) {
        return getInstance(path, ExecutorProvider.getFileProcessExecutor());
    }

    public static FileManager getInstance(String path, ExecutorService svc) {
        FileManager manager = null;
        SoftReference<FileManager> reference = instances.get(path);

        if (reference != null)
            manager = reference.get();

        if (manager == null) {
            manager = new FileManager(path, svc);
            instances.put(path, new SoftReference<FileManager>(manager));
        } else {
            // An existing manager takes the latest executor, so a caller passing a different one
            // changes where all later writes for this path run.
            manager.executor = svc;
        }

        return manager;
    }

    public void removeListener(WriteListener l) {
        if (this.listeners != null && this.listeners.size() > 0)
            this.listeners.remove(l);
    }

    public void addListener(WriteListener l) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<WriteListener>();
        }

        this.listeners.add(l);
    }

    /**
     * Returns at once; the write and the listener notification happen later on the executor
     * thread.
     */
    public synchronized void writeToFile(String content, boolean append) {
        executor.execute(new WriteTask(content, append));
    }

    private FileManager(String path, ExecutorService svc) {
        this.filePath = path;
        this.executor = svc;
    }

    private class WriteTask implements Runnable {

        private String content;
        private boolean append;

        WriteTask(String cont, boolean isAppend) {
            this.content = cont;
            this.append = isAppend;
        }

        private void notifyListeners(boolean isSuccess) {
            if (listeners != null && listeners.size() > 0) {
                for (WriteListener l : listeners) {
                    if (l != null)
                        l.onWriteComplete(isSuccess);
                }
            }
        }

        @Override
        public void run() {

            try {
                // An empty path or empty content writes nothing but still falls through to notify
                // success.
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {

                    File outFile = new File(filePath);

                    // if the directory where we are writing to does not exist, let's create it
                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }

                    FileWriter fileWriter = new FileWriter(outFile, append);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(content);
                    // Closing the BufferedWriter flushes it and also closes the FileWriter, so the
                    // second close has no further effect.
                    bufferedWriter.close();
                    fileWriter.close();
                }
            } catch (Exception e) {
                DiagnosticLogger.logDebug("F_MNG", "Exception while writing : " + e.getMessage());
                notifyListeners(false);
                // Returning here keeps a failed write from also reporting success.
                return;
            }

            // notify
            notifyListeners(true);
        }
    }
}
