package com.braranor.cocovoice.filepicker;

import java.util.List;

/**
 * Interface for listening which resources has been selected
 */
public interface SelectionListener {
    public void onMultiSelectStart();

    /**
     * Paths of every selected file, in no set order. The list is empty just before
     * onMultiSelectEnd.
     */
    public void onSelectionChanged(List<String> selection);

    public void onMultiSelectEnd();
}
