/*
 * Parses an exam notice reply in XML into an ExamInfo that holds a return code and a list of exam
 * entries. Listeners on element paths run during one SAX pass. The mobile start creates the
 * result, the noteList start creates the list and its end attaches it, and each item start creates
 * an entry. The s2 to s7 text listeners fill that entry before the item end appends it.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.ExamInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 考试信息
 * @ClassName: ExamInfoParser
 */
public class ExamInfoParser extends AbstractParser<ExamInfo> {
    private ExamInfo examInfo;
    private static final String mobile = "mobile";
    private static final String ret = "ret";
    private static final String noteList = "noteList";
    private static final String item = "item";
    private static final String s2 = "s2";
    private static final String s3 = "s3";
    private static final String s4 = "s4";
    private static final String s5 = "s5";
    private static final String s6 = "s6";
    private static final String s7 = "s7";
    /**
     * The working list and entry are shared between listeners. Each is replaced at its start tag
     * and read by the nested listeners until the next one starts.
     */
    private ArrayList<ExamInfo.ExamItem> examItems;
    private ExamInfo.ExamItem examItem;

    @Override
    public ExamInfo parse(InputStream is) {
        RootElement root = new RootElement(mobile);
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                examInfo = new ExamInfo();
            }

            @Override
            public void end() {

            }
        });

        root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Integer.parseInt throws NumberFormatException on blank or non-numeric text,
                // which the catches below do not handle.
                examInfo.setRetCode(Integer.parseInt(body));
            }
        });

        root.getChild(noteList).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                examItems = new ArrayList<ExamInfo.ExamItem>();
            }

            @Override
            public void end() {
                // A reply without a noteList element gives a result that never receives a list.
                examInfo.setExamItems(examItems);
            }
        });
        root.getChild(noteList).getChild(item).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                examItem = new ExamInfo.ExamItem();
            }

            @Override
            public void end() {
                // An item that lacks some s field keeps the entry's default for it, and a repeated
                // field overwrites the earlier value, so the last one wins.
                examItems.add(examItem);
            }
        });
        root.getChild(noteList).getChild(item).getChild(s2).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                examItem.setName(body);
            }
        });
        root.getChild(noteList).getChild(item).getChild(s3).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                examItem.setTime(body);
            }
        });
        root.getChild(noteList).getChild(item).getChild(s4).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                examItem.setCourse(body);
            }
        });
        root.getChild(noteList).getChild(item).getChild(s5).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                examItem.setAddress(body);
            }
        });
        // Listeners are keyed by path, so registering s7 before s6 changes nothing, and document
        // order decides when each one fires.
        root.getChild(noteList).getChild(item).getChild(s7).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                examItem.setType(body);
            }
        });
        root.getChild(noteList).getChild(item).getChild(s6).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                examItem.setMonitor(body);
            }
        });

        // Errors are only printed. The return below may then be a partly filled result, or, if the
        // mobile start was never reached in this call, whatever an earlier call left in the field.
        try {
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return examInfo;
    }

}
