/*
 * Turns a position reply in XML into one CurrentPoint. The result holds the school name and
 * coordinates, a hasData flag, one student coordinate pair, and two lists of timed points under
 * goSchool and backSchool. Listeners registered on element paths fire during one SAX pass. The
 * mobile start creates the result, each list element's start creates its list and its end attaches
 * it, and each item start creates a point that the item end appends. The flag is written from
 * three paths, and its final value depends on document order, as traced at the backSchool hasData
 * listener.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.CurrentPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CurrentPointParser extends AbstractParser<CurrentPoint> {
    /**
     * Working objects shared by the anonymous listeners during a parse. Each is reset only when
     * its start tag appears, so a child listener relies on its parent element having started.
     */
    private CurrentPoint currentpoint;
    private ArrayList<CurrentPoint.PointItem> pointItems;
    private ArrayList<CurrentPoint.BackPointItem> BackPointItems;
    private CurrentPoint.PointItem pointItem;
    private CurrentPoint.BackPointItem backpointItem;
    private String mobile = "mobile";
    private String ret = "ret";
    private String position = "position";
    private String schoolname = "schoolName";
    private String schoolposition = "schoolPosition";
    private String schoolx = "x";
    private String schooly = "y";
    /**
     * These hold the same text as schoolx and schooly, so only the parent path decides which
     * listener receives an x or y element.
     */
    private String studentx = "x";
    private String studenty = "y";
    private String studentposition = "studentPosition";
    private String hasdata = "hasData"; //是否有学生跑步点数据 1：有   0：没有
    private String backschool = "backSchool";
    private String goschool = "goSchool";
    private String item = "item";
    private String time = "time";

    /**
     * Null is returned if the mobile root never appears, and on a parse error.
     */
    @Override
    public CurrentPoint parse(InputStream is) {
        RootElement root = new RootElement(mobile);
        root.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentpoint = new CurrentPoint();
            }

            @Override
            public void end() {

            }
        });

        root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Blank or non-numeric ret or hasData text throws NumberFormatException, which the
                // catches below do not handle.
                currentpoint.setRetCode(Integer.valueOf(body));
            }
        });
        // This listener is empty, and the children registered below fire whether or not it does
        // anything.
        root.getChild(position).setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end() {

            }
        });

        root.getChild(position).getChild(schoolname).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setSchoolname(body);
            }
        });
        root.getChild(position).getChild(schoolposition).setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {

            }

            @Override
            public void end() {

            }
        });
        root.getChild(position).getChild(schoolposition).getChild(schoolx).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setSchoolx(body);
            }
        });
        root.getChild(position).getChild(schoolposition).getChild(schooly).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setSchooly(body);
            }
        });
        // hasData under studentPosition overwrites the flag without any check.
        root.getChild(position).getChild(studentposition).getChild(hasdata).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setisdata(Integer.valueOf(body));
            }
        });
        // studentPosition items have no list, so when there are several item elements each x and y
        // overwrites the one before, and the last pair wins.
        root.getChild(position).getChild(studentposition).getChild(item).getChild(studentx).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setStudentx(body);
            }
        });
        root.getChild(position).getChild(studentposition).getChild(item).getChild(studenty).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setStudenty(body);
            }
        });
        root.getChild(position).getChild(backschool).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                BackPointItems = new ArrayList<CurrentPoint.BackPointItem>();
            }

            @Override
            public void end() {
                // A reply without a backSchool element leaves this list unset on the result, and
                // the same holds for goSchool below.
                currentpoint.setBackPointItems(BackPointItems);

            }
        });
        root.getChild(position).getChild(goschool).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                pointItems = new ArrayList<CurrentPoint.PointItem>();
            }

            @Override
            public void end() {
                currentpoint.setPointItems(pointItems);
            }
        });
        // Like the studentPosition path, goSchool overwrites the flag unconditionally.
        root.getChild(position).getChild(goschool).getChild(hasdata).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentpoint.setisdata(Integer.valueOf(body));
            }
        });
        root.getChild(position).getChild(backschool).getChild(hasdata).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A backSchool value is taken only when the flag is not already 1. With goSchool
                // hasData 1 then backSchool 0, the flag stays 1, and with 0 then 1 it becomes 1.
                // If backSchool comes first, a later goSchool or studentPosition hasData still
                // overwrites it.
                if (currentpoint.getisdata() != 1)
                    currentpoint.setisdata(Integer.valueOf(body));
            }
        });

        // Each backSchool item becomes a new BackPointItem, which is appended to the list made at
        // the backSchool start once its x, y and time have been read.
        root.getChild(position).getChild(backschool).getChild(item).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                backpointItem = new CurrentPoint.BackPointItem();
            }

            @Override
            public void end() {
                BackPointItems.add(backpointItem);
            }
        });
        root.getChild(position).getChild(goschool).getChild(item).setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                pointItem = new CurrentPoint.PointItem();
            }

            @Override
            public void end() {
                pointItems.add(pointItem);
            }
        });
        root.getChild(position).getChild(backschool).getChild(item).getChild(studentx).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                backpointItem.setpointX((body));
            }
        });
        root.getChild(position).getChild(backschool).getChild(item).getChild(studenty).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                backpointItem.setpointY(body);
            }
        });
        root.getChild(position).getChild(backschool).getChild(item).getChild(time).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                backpointItem.setTime(body);
            }
        });
        // schoolx and schooly hold x and y, so goSchool items read the same element names as
        // backSchool items.
        root.getChild(position).getChild(goschool).getChild(item).getChild(schoolx).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                pointItem.setpointX((body));
            }
        });
        root.getChild(position).getChild(goschool).getChild(item).getChild(schooly).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                pointItem.setpointY(body);
            }
        });
        root.getChild(position).getChild(goschool).getChild(item).getChild(time).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                pointItem.setTime(body);
            }
        });

        try {
            // Xml.parse runs all listeners on this thread before returning, so every write to
            // currentpoint is finished by the return below.
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        }
        return currentpoint;
    }
}
