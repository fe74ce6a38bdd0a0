package com.hp.hpl.sparta;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * <p>Methods to parse XML strings or streams into a Document
 * or to feed them as events to a {@link ParseHandler}.
 *
 * <p>Reader based methods optionally accept an encoding which is passed on
 * together with the reader.
 *
 */
public class Parser
{
    /**
     * Parse a string of XML characters.
     *
     * @param url the XML text to parse
     * @return the Document compiled from the characters of <b>url</b>
     * @exception ParseException if the text has a syntax error.
     * @exception IOException if IO failed
     */
    public static Document parse(String url)
	throws ParseException,
	       IOException
    {
	// The argument is the XML text itself, not a location, and it is parsed in memory as
	// characters. A null argument throws NullPointerException here, before any parsing starts.
	return parse(url.toCharArray());
    }

    
    /**
     * Parse a stream.
     *
     * @param systemId the URL that the InputStream is associated with
     * @param stream (see above)
     * @return the Document compiled from <b>stream</b>
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>stream</b> has a syntax error
     */
    public static Document parse(String systemId, InputStream stream)
	throws ParseException,
	       IOException
    {
	// Each call makes a new handler, so Documents from separate calls never share state. The
	// result is read back from this same instance after the constructor returns.
	BuildDocument handler = new BuildDocument();
	// The log and the reported encoding are both passed as null here. Only systemId and stream
	// come from the caller.
	new ParseByteStream(systemId, stream, null/*parseLog*/, null/*reportedEncoding*/, handler);
	return handler.getDocument();
    }

    
    /**
     * Parse a stream.
     *
     * @param systemId the URL that the InputStream is associated with
     * @param stream (see above)
     * @param parseLog (can be null)
     * @return the Document compiled from <b>stream</b>
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>stream</b> has a syntax error
     */
    public static Document parse(String systemId, InputStream stream, ParseLog parseLog)
	throws ParseException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	// This is the same as the two-argument stream form except that parseLog is passed through, and
	// it may be null.
	new ParseByteStream(systemId, stream, parseLog, null/*reportedEncoding*/, handler);
	return handler.getDocument();
    }

    
    /**
     * Parse a stream.
     *
     * @param systemId the URL that the InputStream is associated with
     * @param stream (see above)
     * @param parseLog (can be null)
     * @param reportedEncoding the encoding that was reported by the source (may be null)
     * @return the Document compiled from <b>stream</b>
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>stream</b> has a syntax error
     */
    public static Document parse(String systemId, InputStream stream, ParseLog parseLog, String reportedEncoding)
	throws ParseException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	// Passing a null reportedEncoding makes this call identical to the three-argument stream form.
	new ParseByteStream(systemId, stream, parseLog, reportedEncoding, handler);
	return handler.getDocument();
    }

    
    /**
     * Parse a Reader.
     *
     * @param systemId the URL that the Reader is associated with
     * @param reader (see above)
     * @return the Document compiled from <b>reader</b>
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>reader</b> has a syntax error
     */
    public static Document parse(String systemId, Reader reader)
	throws ParseException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	// Reader input goes to i, while InputStream input goes to h. Keep the pairing when adding
	// overloads.
	new ParseCharStream(systemId, reader, null/*parseLog*/, null/*reportedEncoding*/, handler);
	return handler.getDocument();
    }

    
    /**
     * Parse a Reader.
     *
     * @param systemId the URL that the Reader is associated with
     * @param reader (see above)
     * @param parseLog (can be null)
     * @return the Document compiled from <b>reader</b>
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>reader</b> has a syntax error
     */
    public static Document parse(String systemId, Reader reader, ParseLog parseLog)
	throws ParseException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	new ParseCharStream(systemId, reader, parseLog, null/*reportedEncoding*/, handler);
	return handler.getDocument();
    }

    
    /**
     * Parse a Reader.
     *
     * @param systemId the URL that the Reader is associated with
     * @param reader (see above)
     * @param parseLog (can be null)
     * @param reportedEncoding the encoding that was reported by the source (may be null)
     * @return the Document compiled from <b>reader</b>
     * @exception IOException IO failed
     * @exception EncodingMismatchException <b>reader</b>'s encoding does not match
     * <b>reportedEncoding</b>
     * @exception ParseException if the contents of <b>reader</b> has a syntax error
     */
    public static Document parse(String systemId,
				 Reader reader,
				 ParseLog parseLog,
				 String reportedEncoding)
	throws ParseException,
	       EncodingMismatchException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	// Only this overload and its handler twin declare EncodingMismatchException.
	new ParseCharStream(systemId, reader, parseLog, reportedEncoding, handler);
	return handler.getDocument();
    }

  
    /**
     * Parse an array of bytes.
     *
     * @param bytes (see above)
     * @return the Document compiled from <b>bytes</b>
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>bytes</b> have a syntax error
     */
    public static Document parse(byte[] bytes)
	throws ParseException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	// In-memory input has no real location, so a fixed systemId is supplied. Bytes take the
	// InputStream path and chars take the Reader path.
	new ParseByteStream("file:anonymous-string", new ByteArrayInputStream(bytes), null/*parseLog*/, null/*reportedEncoding*/, handler);
	return handler.getDocument();
    }


    /**
     * Parse an array of characters
    */
    public static Document parse(char[] chars)
	throws ParseException,
	       IOException
    {
	BuildDocument handler = new BuildDocument();
	// This uses the same fixed systemId as the byte form, so the systemId cannot tell a char
	// source from a byte source.
	new ParseCharStream("file:anonymous-string", chars, null/*parseLog*/, null/*reportedEncoding*/, handler);
	return handler.getDocument();
    }

    /**
     * Parse a string of XML characters.
     *
     * @param url the XML text to parse
     * @param handler receives the parse events
     * @exception ParseException if the text has a syntax error.
     * @exception IOException if IO failed
     */
    public static void parse(String url, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	// As with the Document form, the string is the XML text, and null throws before parsing.
	parse(url.toCharArray(), handler);
    }

    
    /**
     * Parse a stream.
     *
     * @param systemId the URL that the InputStream is associated with
     * @param stream (see above)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>stream</b> has a syntax error
     */
    public static void parse(String systemId, InputStream stream, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	// The event forms return nothing, so results reach the caller only through handler.
	new ParseByteStream(systemId, stream, null/*parseLog*/, null/*reportedEncoding*/, handler);
    }

    
    /**
     * Parse a stream.
     *
     * @param systemId the URL that the InputStream is associated with
     * @param stream (see above)
     * @param parseLog (can be null)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>stream</b> has a syntax error
     */
    public static void parse(String systemId, InputStream stream, ParseLog parseLog, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	new ParseByteStream(systemId, stream, parseLog, null/*reportedEncoding*/, handler);
    }

    
    /**
     * Parse a stream.
     *
     * @param systemId the URL that the InputStream is associated with
     * @param stream (see above)
     * @param parseLog (can be null)
     * @param reportedEncoding the encoding that was reported by the source (may be null)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>stream</b> has a syntax error
     */
    public static void parse(String systemId, InputStream stream, ParseLog parseLog, String reportedEncoding, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	new ParseByteStream(systemId, stream, parseLog, reportedEncoding, handler);
    }

    
    /**
     * Parse a Reader.
     *
     * @param systemId the URL that the Reader is associated with
     * @param reader (see above)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>reader</b> has a syntax error
     */
    public static void parse(String systemId, Reader reader, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	new ParseCharStream(systemId, reader, null/*parseLog*/, null/*reportedEncoding*/, handler);
    }

    
    /**
     * Parse a Reader.
     *
     * @param systemId the URL that the Reader is associated with
     * @param reader (see above)
     * @param parseLog (can be null)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>reader</b> has a syntax error
     */
    public static void parse(String systemId, Reader reader, ParseLog parseLog, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	new ParseCharStream(systemId, reader, parseLog, null/*reportedEncoding*/, handler);
    }

    
    /**
     * Parse a Reader.
     *
     * @param systemId the URL that the Reader is associated with
     * @param reader (see above)
     * @param parseLog (can be null)
     * @param reportedEncoding the encoding that was reported by the source (may be null)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception EncodingMismatchException <b>reader</b>'s encoding does not match
     * <b>reportedEncoding</b>
     * @exception ParseException if the contents of <b>reader</b> has a syntax error
     */
    public static void parse(String systemId,
				 Reader reader,
				 ParseLog parseLog,
				 String reportedEncoding,
				 ParseHandler handler)
	throws ParseException,
	       EncodingMismatchException,
	       IOException
    {
	// This is identical to the four-argument Reader form when reportedEncoding is null.
	new ParseCharStream(systemId, reader, parseLog, reportedEncoding, handler);
    }

  
    /**
     * Parse an array of bytes.
     *
     * @param bytes (see above)
     * @param handler receives the parse events
     * @exception IOException IO failed
     * @exception ParseException if the contents of <b>bytes</b> have a syntax error
     */
    public static void parse(byte[] bytes, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	new ParseByteStream("file:anonymous-string", new ByteArrayInputStream(bytes), null/*parseLog*/, null/*reportedEncoding*/, handler);
    }


    /**
     * Parse an array of characters
     * @param chars chars
     * @param handler handler
     */
    public static void parse(char[] chars, ParseHandler handler)
	throws ParseException,
	       IOException
    {
	new ParseCharStream("file:anonymous-string", chars, null/*parseLog*/, null/*reportedEncoding*/, handler);
    }
  

}
