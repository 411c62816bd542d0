/*
 * Reads layer definitions from an XML stream into LMLayerInfo objects and writes a list of them
 * back out as XML. parse() takes the stream from the loaded data source, sets up a UTF-8 pull
 * parser and hands it to parse(XmlPullParser), which walks the events and keeps the current layer,
 * params map and entry as state between them. serialize builds XML from a list with Android's
 * XmlSerializer.
 */
package com.alibaba.layermanager.parser;

import android.util.Xml;

import com.alibaba.layermanager.bean.LMLayerInfo;
import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.load.datasource.LMInputStreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LMXmlLayerParser extends LMBaseLayerParser {
    private List<LMLayerInfo> plugins = new ArrayList<LMLayerInfo>();
    private LMLayerInfo plugin = null;

    public LMXmlLayerParser(){

    }

    @Override
    public List<LMLayerInfo> parse() throws LMLayerConfigException {
        // With no data source loaded this returns null rather than an empty list.
        if(null != mDataSource){
            // Assumes the loaded data source is an LMInputStreamSource.
            LMInputStreamSource inputStream = (LMInputStreamSource) mDataSource;
            XmlPullParser parser;
            // Any exception from reading or parsing, including a NumberFormatException from a bad
            // priority, is rethrown as LMLayerConfigException with its message.
            try {
                InputStream in = inputStream.data();
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, "UTF-8");
                plugins = parse(parser);
                return plugins;
            } catch (Exception e) {
                throw new LMLayerConfigException(e.getMessage());
            }
        }
        return null;
    }

    public String serialize(List<LMLayerInfo> settings) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        // Produces a layers element with one layer element per list item, the id as a layerid
        // attribute and classname and priority as child elements; the string concatenation turns a
        // null id into the text "null".
        serializer.startTag("", "layers");
        Iterator<LMLayerInfo> iterator = settings.iterator();
        while (iterator.hasNext()){
            LMLayerInfo layerInfo = iterator.next();
            serializer.startTag("", "layer");
            serializer.attribute("", "layerid",
                    "" + layerInfo.getPluginId() );
            serializer.startTag("", "classname");
            serializer.text(layerInfo.getViewClass());
            serializer.endTag("", "classname");
            serializer.startTag("", "priority");
            serializer.text("" + layerInfo.getPriority());
            serializer.endTag("", "priority");
            serializer.endTag("", "layer");
        }
        serializer.endTag("", "layers");
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * Example: a layer element with layerid a, priority 2 and a params element holding one entry
     * with key k and text v yields one LMLayerInfo with id a, priority 2 and params k=v.
     */
    public List<LMLayerInfo> parse(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int type;
        String name;
        // Depth at entry; the loop stops at the END_TAG that closes this depth, so a parser
        // positioned inside a document reads just that element.
        int depth = parser.getDepth();
        HashMap<String, String> map = null;
        String entryKey = null;
        String entryValue = null;

        // starts with the parser's current event, then advances
        for (type = parser.getEventType();
                (type != XmlPullParser.END_DOCUMENT)
                && ((type != XmlPullParser.END_TAG) || (parser.getDepth() > depth));
                type = parser.next()) {

            name = parser.getName();
            switch (type) {
                case XmlPullParser.TEXT:
                    // Text is kept only inside an entry, so whitespace between other tags is
                    // ignored.
                    if (null != entryKey) {
                        entryValue = parser.getText();
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    // Starting at the document start discards any layers left from an earlier
                    // parse.
                    plugins = new ArrayList<LMLayerInfo>();
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("layer")) {
                        // map is still null here when the layer had no params element.
                        plugin.setParams(map);
                        plugins.add(plugin);

                        map = null; // must be place before the map created
                        plugin = null;
                    } else if (parser.getName().equals("entry")) {
                        // An entry with no text stores a null value under its key.
                        map.put(entryKey, entryValue);
                        entryKey = entryValue = null;
                    }
                    break;
                case XmlPullParser.START_TAG:
                    if (name.equals("layer")) {
                        plugin = new LMLayerInfo();
                    } else if (name.equals("layerid")) {
                        // layerid, classname and priority read their value by stepping one event,
                        // so the text must follow the start tag directly.
                        parser.next();
                        plugin.setPluginId(parser.getText());
                    } else if (name.equals("classname")) {
                        parser.next();
                        plugin.setViewClass(parser.getText());
                    } else if (name.equals("priority")) {
                        parser.next();
                        plugin.setPriority(Integer.parseInt(parser.getText()));
                    } else if (name.equals("params")) {
                        map = new HashMap<String, String>();
                    } else if (parser.getName().equals("entry")) {
                        entryKey = parser.getAttributeValue(null, "key");
                        if (null == entryKey) {
                            // An entry without a key attribute abandons the whole parse and yields
                            // null.
                            return null;
                        }
                    }
                default:
                    break;
            }
        }

        return plugins;
    }

}
