package com.braranor.cocovoice.dao.model.sns.blobdata;

/**
 * Payload of a text topic (datatype 2); the text itself is the topic's content.
 */
public class TextBlob extends BaseBlob {

    private static final long serialVersionUID = 1L;
}
