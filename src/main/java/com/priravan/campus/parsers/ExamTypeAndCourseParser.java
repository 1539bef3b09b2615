/*
 * Parses an XML reply into an ExamTypeAndCourse that holds a return code and a list of id and name
 * pairs. During one SAX pass the mobile start creates the result, and the score start creates the
 * list that its end attaches. Each item start creates an ItemType, and the item end appends it
 * once s1 and s2 have been read.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.ExamTypeAndCourse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExamTypeAndCourseParser extends AbstractParser<ExamTypeAndCourse> {
    private ExamTypeAndCourse examTypeAndCourse;
    private static final String mobile = "mobile";
    private static final String ret = "ret";
    private static final String score = "score";
    private static final String item = "item";
    private static final String s1 = "s1";
    private static final String s2 = "s2";
    /**
     * Shared by the listeners and replaced only at the matching start tag, so these values persist
     * between parse calls on one instance.
     */
    private ArrayList<ExamTypeAndCourse.ItemType> items;
    private ExamTypeAndCourse.ItemType itemtype;


    @Override
    public ExamTypeAndCourse parse(InputStream is) {
        RootElement root = new RootElement(mobile);
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                examTypeAndCourse = new ExamTypeAndCourse();
            }

            @Override
            public void end() {

            }
        });

        root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Non-numeric ret text throws NumberFormatException, which is not one of the
                // exceptions caught below.
                examTypeAndCourse.setRetCode(Integer.parseInt(body));
            }
        });
        root.getChild(score).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                items = new ArrayList<ExamTypeAndCourse.ItemType>();
            }

            @Override
            public void end() {
                // A reply without a score element gives a result that never receives a list.
                examTypeAndCourse.setItemlist(items);
            }
        });
        root.getChild(score).getChild(item).setElementListener(
                new ElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        itemtype = new ExamTypeAndCourse.ItemType();
                    }

                    @Override
                    public void end() {
                        items.add(itemtype);
                    }
                });
        root.getChild(score).getChild(item).getChild(s1).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The id is kept as text and is not parsed as a number here.
                itemtype.setId(body);
            }
        });
        root.getChild(score).getChild(item).getChild(s2).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                itemtype.setName(body);
            }
        });

        // Failures are printed and parsing stops, yet the method still returns the field. That
        // field is partly built after a mid-document error, or holds an earlier call's object if
        // the mobile start was never reached.
        try {
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return examTypeAndCourse;
    }

}
