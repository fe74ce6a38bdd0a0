/*
 * Multi-item rich media payload: one first entry set directly, plus an ordered list of further
 * entries appended one at a time.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MutiRichMediaBlob extends BaseChatBlob  implements Serializable {

    private RichMediaBlob firstRichMedia;
    private List<RichMediaBlob> otherRichMedias = new ArrayList<RichMediaBlob>();


    public MutiRichMediaBlob(){
    }

    public void setFirstRichMedia(final RichMediaBlob blob){
        this.firstRichMedia = blob;
    }

    public RichMediaBlob getFirstRichMedia(){
        return this.firstRichMedia;
    }

    /**
     * Null blobs are ignored.
     */
    public void addOtherRichMedias(final RichMediaBlob blob){
        if(blob != null){
            this.otherRichMedias.add(blob);
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<RichMediaBlob> getOtherRichMedias(){
        return this.otherRichMedias;
    }

}
