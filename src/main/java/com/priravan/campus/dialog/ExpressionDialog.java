/*
 * Presents 105 emoticons on three swipeable grid pages of 35 each and reports the tapped one to a
 * callback as a bracketed face name. onCreate fills each page's grid from buildExpressionsList,
 * which looks up drawables named h000 to h104 by reflection on R.drawable. Click handling reads
 * the shared expressionList field, so that list must match the page on screen. It holds page 0
 * after setup and is rebuilt by the page-change listener on every swipe.
 */
package com.priravan.campus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.priravan.campus.R;
import com.priravan.campus.adapter.ExpressionAdapter;
import com.priravan.campus.utils.TextUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class ExpressionDialog extends Dialog {
    /**
     * 表情list
     */
    private List<Map<String, Object>> expressionList;
    private SwipeView swipeView;
    private GridView gridView1, gridView2, gridView3;
    /**
     * Indexed by page number, so index 0 is the first page and matches the page value passed to
     * buildExpressionsList.
     */
    private GridView[] gridViews;
    private ExpressionAdapter expressionAdapter;
    private Context context;
    /**
     * Found with the same id as swipeView, so both fields refer to one view; only this field gets
     * the page control and the listener.
     */
    private SwipeView mSwipeView;
    /**
     * 回调接口
     */
    private Callbackinterface callback;

    public ExpressionDialog(Context context, int defStyle,
                            Callbackinterface callback) {
        super(context, defStyle);
        this.context = context;
        this.callback = callback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expression);

        swipeView = (SwipeView) findViewById(R.id.swipe_view);
        gridView1 = (GridView) findViewById(R.id.expression_grew_1);
        gridView2 = (GridView) findViewById(R.id.expression_grew_2);
        gridView3 = (GridView) findViewById(R.id.expression_grew_3);

        gridViews = new GridView[]{gridView1, gridView2, gridView3};

        mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
        PageControl mPageControl = (PageControl) findViewById(R.id.page_control);
        mSwipeView.setPageControl(mPageControl);
        mPageControl.setActiveDrawable(context.getResources().getDrawable(R.drawable.flip_current));
        mPageControl.setInactiveDrawable(context.getResources().getDrawable(R.drawable.flip_other));
        mSwipeView.smoothScrollToPage(0);
        /**
         * 一共105个表情
         */
        for (int page = 2; page >= 0; page--) {
            // The loop runs from page 2 down to 0, so the last list left in expressionList is page
            // 0's, which matches the page shown after smoothScrollToPage(0).
            expressionList = buildExpressionsList(page);
            expressionAdapter = new ExpressionAdapter(context, expressionList);
            gridViews[page].setAdapter(expressionAdapter);
        }

        gridView1.setOnItemClickListener(new GridItemClickListener());
        gridView2.setOnItemClickListener(new GridItemClickListener());
        gridView3.setOnItemClickListener(new GridItemClickListener());
        mSwipeView.setOnPageChangedListener(new SwipePageChangedListener());
    }

    /**
     * 创建表情list
     */
    private List<Map<String, Object>> buildExpressionsList(int page) {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        int count = 0;
        DecimalFormat df = new DecimalFormat("000");
        // The page picks the first index: 0, 35 or 70. Any other value leaves it at 0 and builds
        // page 0's items.
        switch (page) {
            case 0:
                count = 0;
                break;
            case 1:
                count = 35;
                break;
            case 2:
                count = 70;
                break;
            default:
                break;
        }
        // Each page covers 35 consecutive indices; for example, page 1 runs from 35 to 69.
        int countLength = count + 35;
        while (count < countLength) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            // The 000 pattern pads with zeros, so index 35 becomes h035 and index 7 becomes h007.
            String drawableName = "h" + df.format(count);
            int drawableId = 0;

            try {
                // Reads the static int field of that name from the generated R.drawable class. If
                // the lookup throws, the exception is printed and drawableId stays 0.
                drawableId = R.drawable.class.getDeclaredField(drawableName).getInt(R.drawable.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            Drawable drawable = context.getResources().getDrawable(drawableId);
            // The drawableId key holds the resource name, not the int id; the click listener uses
            // that name to find the face name.
            listItem.put("drawableId", drawableName);
            listItem.put("drawable", drawable);
            listItems.add(listItem);
            count++;
        }
        return listItems;
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent,// The AdapterView where
                // the click happened
                                View view,// The view within the AdapterView that was clicked
                                int position,// The position of the view in the adapter
                                long id// The row id of the item that was clicked
        ) {
            // position indexes expressionList, so the result is correct only while that list
            // belongs to the page whose grid was tapped.
            String drawableId = (String) expressionList.get(position).get("drawableId");
            // Maps a resource name such as h035 to its face name through TextUtil, then wraps it
            // in square brackets before passing it to the callback together with this dialog.
            String expressionStr = TextUtil.drawableIdToFaceName.get(drawableId);
            expressionStr = "[" + expressionStr + "]";
            callback.callbackfun(ExpressionDialog.this, expressionStr);
        }

    }

    private class SwipePageChangedListener implements SwipeView.OnPageChangedListener {
        @Override
        public void onPageChanged(int oldPage, int newPage) {
            Log.i("SwipePageChangedListener:", "old page: " + oldPage + "new page " + newPage);
            // Rebuilding here keeps expressionList in step with the visible grid, so clicks
            // resolve to the emoticon the user sees.
            expressionList = buildExpressionsList(newPage);
        }
    }

    /**
     * The caller implements this to receive the bracketed face text; the dialog is passed along so
     * the caller can dismiss it.
     */
    public interface Callbackinterface {
        public void callbackfun(ExpressionDialog dialog, String str);
    }
}
