/*
 * Pairs a log file with a name and an enabled flag; the flag starts true and changes only through
 * setEnabled.
 */
package com.selrator.coreengine.obfuscated;

import java.io.File;

public class LogFileEntry {
    private File file;
    private boolean enabled = true;
    private String name;

    public LogFileEntry(File file, String name) {
        this.file = file;
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setEnabled(boolean item) {
        enabled = item;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
