/*
 * Reads a course-file list reply in XML into a CourseWareList. It attaches android.sax listeners
 * to a tree of element paths and then runs one SAX pass over the stream. The mobile start listener
 * creates the result and the coursewarelist start listener creates the list. Each item start
 * creates an entry, the S5 to S9 text listeners fill it, and the item end appends it. These
 * objects live in fields that the anonymous listeners share, so each step relies on its enclosing
 * element having started first, which XML nesting guarantees.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.CourseWareList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 课件列表解析类
 * @ClassName: CourseWareParser
 */
public class CourseWareParser extends AbstractParser<CourseWareList> {
    /**
     * Shared by the listeners within one parse call. Parse replaces each object when the matching
     * start tag is seen, so a reused parser keeps the previous call's objects until then.
     */
    private CourseWareList courseWareList;
    private ArrayList<CourseWareList.CourseWare> courseWares;
    private CourseWareList.CourseWare courseWare;

    /**
     * Builds the result from a mobile root that holds ret and a coursewarelist of item entries.
     * Null is returned if the mobile root never appears, and on IOException or SAXException.
     */
    @Override
    public CourseWareList parse(InputStream is) {
        // getChild returns the same child for a repeated name, so each chain below adds a listener
        // to one shared path rather than building a new branch.
        RootElement root = new RootElement(mobile);
        root.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                courseWareList = new CourseWareList();
            }

            @Override
            public void end() {

            }
        });
        root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Integer.valueOf throws NumberFormatException on blank or non-numeric text, and
                // neither catch below handles it, so the exception leaves parse.
                courseWareList.setRetCode(Integer.valueOf(body));
            }

        });

        root.getChild(coursewarelistStr).setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                courseWares = new ArrayList<CourseWareList.CourseWare>();
            }

            @Override
            public void end() {
                // The list reaches the result only at the closing tag, so a reply with no
                // coursewarelist element gives a result that never receives a list.
                courseWareList.setCourseWares(courseWares);
            }
        });
        root.getChild(coursewarelistStr).getChild(itemStr).setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                courseWare = new CourseWareList.CourseWare();
            }

            @Override
            public void end() {
                // Appending at the end tag means the entry already holds every S field that was
                // read. A missing field keeps the entry's default, and a repeated field overwrites
                // the earlier value.
                courseWares.add(courseWare);
            }
        });
        root.getChild(coursewarelistStr).getChild(itemStr).getChild(S5).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                courseWare.setName(body);
            }

        });
        root.getChild(coursewarelistStr).getChild(itemStr).getChild(S6).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                courseWare.setDownloadUrl(body);
            }

        });
        root.getChild(coursewarelistStr).getChild(itemStr).getChild(S7).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                courseWare.setSuffix(body);
            }

        });
        root.getChild(coursewarelistStr).getChild(itemStr).getChild(S8).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Text such as 2048 becomes 2048L bytes, and non-numeric text throws as described
                // for ret.
                courseWare.setSize(Long.parseLong(body));
            }

        });
        root.getChild(coursewarelistStr).getChild(itemStr).getChild(S9).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                courseWare.setUploadTimeMills(Long.parseLong(body));
            }

        });

        try {
            // Xml.parse runs every listener on this thread before it returns, so all writes to
            // courseWareList are done by the return below.
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        }
        return courseWareList;
    }

    private static final String mobile = "mobile";
    private static final String ret = "ret";

    private static final String coursewarelistStr = "coursewarelist";
    private static final String itemStr = "item";
    private static final String S1 = "S1";
    private static final String S5 = "S5";//课件名称
    private static final String S6 = "S6";//课件下载路径
    private static final String S7 = "S7";//课件格式,即文件后缀名
    private static final String S8 = "S8";//大小 （字节）
    private static final String S9 = "S9";//1970年到现在的毫秒数
}
