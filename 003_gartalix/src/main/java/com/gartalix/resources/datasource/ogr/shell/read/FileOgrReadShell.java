/*
 * Read shell over a single file: load opens it with the configured driver and records whether that
 * succeeded.
 */
package com.gartalix.resources.datasource.ogr.shell.read;

import java.io.IOException;

public class FileOgrReadShell extends AbstractOgrReadShell{
    @Override
    public void close() {
        ds.FlushCache();
        ds.delete();
    }

    protected String file;

    public FileOgrReadShell(String file) {
        this.file = file;
    }

    @Override
    public synchronized void load() throws IOException {
        // Cleared first, so a failed open leaves the shell marked as not loaded.
        this.loaded = false;
        this.ds = this.driver.Open(this.file);
        // A null result from Open is the only failure signal checked here, and it is turned into
        // an IOException naming the file.
        if (this.ds == null) {
            throw new IOException("文件 " + this.file + "不存在或不是合法的fgdb文件格式");
        } else {
            this.loaded = true;
        }
    }
}
