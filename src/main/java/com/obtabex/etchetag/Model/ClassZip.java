package com.obtabex.etchetag.Model;

/**
 * One server data file of the zip table. Status: 0 to download, 1 imported, 2 acknowledged,
 * 3 rejected.
 */
public class ClassZip {

    private long id;
    private String filename;
    private int status;
    private String dateUpdate;

    public void setId(long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Format "yyyyMMdd HH:mm".
     */
    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }
}
