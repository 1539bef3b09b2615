/*
 * Reads the school name and the school's x and y coordinates from an XML position reply into a
 * HistoryPoint. It uses android.sax listeners that run during one SAX pass after the mobile start
 * creates the result.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.HistoryPoint;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HistoryPointParser extends AbstractParser<HistoryPoint> {
    /**
     * Built by the mobile start listener and returned at the end, and the field keeps the last
     * result between calls.
     */
    private HistoryPoint historypoint;
    private String mobile = "mobile";
    private String ret = "ret";
    private String position = "position";
    private String SchoolName = "schoolName";
    private String SchoolePosition = "schoolPosition";

    @Override
    public HistoryPoint parse(InputStream is) {
        RootElement root = new RootElement(mobile);
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                historypoint = new HistoryPoint();
            }

            @Override
            public void end() {

            }
        });
        root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The return code is passed on as raw text, and nothing here parses it as a
                // number.
                historypoint.setRetCode(body);
            }
        });
        // This listener does nothing, and the position children registered below fire on their
        // own.
        root.getChild(position).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end() {

            }
        });
        root.getChild(position).getChild(SchoolName).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                historypoint.setSchoolname(body);
            }
        });
        // Elements with no registered listener, at any depth, are skipped by the SAX pass, so only
        // these paths are read.
        root.getChild(position).getChild(SchoolePosition).getChild("x").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The coordinates stay strings exactly as sent.
                historypoint.setSchoolx(body);
            }
        });
        root.getChild(position).getChild(SchoolePosition).getChild("y").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                historypoint.setSchooly(body);
            }
        });

        // Parse errors are printed and give null, as does a reply whose mobile root never appears.
        try {
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        }
        // A document that lacks position or its children still returns the result, with those
        // fields left at their defaults.
        return historypoint;
    }
}
