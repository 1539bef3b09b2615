/*
 * Reads a reply to a microblog action, made up of a return code, a description and a message id,
 * from an XML mobile element into a DealWeibo. It uses android.sax listeners during one SAX pass.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.DealWeibo;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * des：文字描述
 * 处理微博返回的消息，一个是否成功，一个是对应的微博消息的id
 */
public class DealWeiBoParser extends AbstractParser<DealWeibo> {
    private DealWeibo dealweibo;

    @Override
    public DealWeibo parse(InputStream is) {
        RootElement root = new RootElement(mobile);
        root.setElementListener(new ElementListener() {

            @Override
            public void start(Attributes attributes) {
                dealweibo = new DealWeibo();
            }

            @Override
            public void end() {
            }
        });
        root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Integer.valueOf throws NumberFormatException on non-numeric ret or id text, and
                // nothing here catches it.
                dealweibo.setRetCode(Integer.valueOf(body));
            }
        });

        root.getChild(des).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                dealweibo.setDes(body);

            }
        });
        root.getChild(id).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                dealweibo.setId(Integer.valueOf(body));
            }
        });
        // Errors are printed and swallowed, so the caller may get a partly filled object. If the
        // mobile start was never reached in this call, the caller gets null on first use, or
        // otherwise the object left by an earlier call.
        try {
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return dealweibo;
    }

    private String mobile = "mobile";
    private String ret = "ret";
    private String des = "des";
    private String id = "id";
}
