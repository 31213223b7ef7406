package com.obbeto.tnguide.xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base class for parsing of XML documents with XmlPullParser.<br>
 * Extend this class and implement the three handling methods.<br>
 * The default methods in this class will call the handler methods.
 * 
 */
public abstract class XmlPullParsingBase {
    /**
     * Created anew by each startParsing call; the handlers read the current event from it.
     */
    protected XmlPullParser parser;

    protected String langCode;

    protected void startParsing(InputStream input) {
        startParsing(input, null);
    }

    protected void startParsing(InputStream input, String langCode) {
        // Kept for the handlers to match language-specific tags. It is null when the one-argument
        // overload is used.
        this.langCode = langCode;

        XmlPullParserFactory factory;
        int eventType = 0;
        try {
            factory = XmlPullParserFactory.newInstance();
            // Without a factory nothing is parsed, and the subclass returns its result as
            // initialised.
            if (factory == null) {
                return;
            }
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            parser.setInput(input, "UTF-8");
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // The END_DOCUMENT event itself never reaches parseTag.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            parseTag(eventType);

            try {
                eventType = parser.next();
            }
            catch (Exception e) {
                // The parser cannot advance after an error, so stop here
                break;
            }
        }
    }
    

    /**
     * Only start tag, end tag and text events reach the handlers. Other event types are ignored.
     */
    protected void parseTag(int eventType) {
        switch (eventType) {
        case XmlPullParser.START_TAG:
            handleStartTag();
            break;
        case XmlPullParser.END_TAG:
            handleEndTag();
            break;
        case XmlPullParser.TEXT:
            handleText();
            break;
        }
    }

    abstract void handleStartTag();
    
    abstract void handleText();

    abstract void handleEndTag();
}
