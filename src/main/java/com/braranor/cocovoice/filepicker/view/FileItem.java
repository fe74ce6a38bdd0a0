package com.braranor.cocovoice.filepicker.view;

import java.io.File;

/**
 * One row of the file picker: a storage root, a directory, a file, or ".." (file null).
 */
public class FileItem {
    public File file;
    public String name;
    /** Second line: size, "Folder" or a path. */
    public String info;
    /** Icon; 0 for a file, which shows its extension (or its picture) instead. */
    public int iconRes;
    public String extension;
    /** Set for pictures, which show a thumbnail. */
    public File imageFile;
    public boolean checked;
}
