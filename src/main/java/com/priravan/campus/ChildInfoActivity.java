/*
 * Shows a screen for the selected child: a header naming that child, a fixed four-row text list,
 * and a sliding drawer whose grid jumps to the app's other main screens. onCreate wires the header
 * and the drawer before it fills the list. The activity listens to shared preferences from
 * onCreate until onDestroy, so the header follows the current_child_position key. Tapping the
 * header opens a GroupDialog of child names, and choosing one writes the new position to
 * preferences. The menu key toggles the drawer and the back key finishes the screen.
 */
package com.priravan.campus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildInfoActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{
    
    
    /**
     * Preferences object held by SNSApplication; this activity registers its change listener on it
     * in onCreate and removes it in onDestroy.
     */
    SharedPreferences mPref = SNSApplication.mPref;
    
    
    RelativeLayout headLayout;
    GroupDialog groupDialog;
    ProgressBar progressBar;
    TextView tvCurrentGroup;
    ImageView ivIndicator;
    /**
     * Names offered in the header dialog, indexed by the same position that is stored under
     * current_child_position.
     */
    String[] childNames;
    
    SlidingDrawer slidingDrawer;
    ImageView ivHandler;
    
    // Item GridView  
    GridView slidingGrid;
    /**
     * Adapter for the drawer grid; setFocus records which cell is drawn as highlighted.
     */
    SlidingAdapter slidingAdaper;
    
    
    
    // ListView
    ListView listView;
    /**
     * Fixed labels for the four list rows; each becomes one map under the key the SimpleAdapter
     * binds to the row's text view.
     */
    String[] content = new String[] {
        "任课老师对孩子的评价", 
        "孩子的培养计划",
        "同学读ta的印象",
        "学生参加比赛的情况"
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_info);
        // Registered before setupHead fills the header; the matching unregister call is in
        // onDestroy.
        mPref.registerOnSharedPreferenceChangeListener(this);
        setupHead();
        setupSlidingDrawer();
        
        listView = (ListView) findViewById(R.id.child_info_listview);
        List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();
        // One map per label: SimpleAdapter copies the value under each from-key into the view with
        // the matching id, so the key put here must equal the one in the from array below.
        for (int i = 0; i < content.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("child_info_listview_item_text", content[i]);
            listItems.add(listItem);
        }
        SimpleAdapter listAdapter = new SimpleAdapter(this, listItems, R.layout.child_info_listview_item, 
            new String[] {"child_info_listview_item_text"}, 
            new int[] {R.id.child_info_listview_item_text});
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so preference writes made after this screen is gone no longer reach
        // its header view.
        mPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the child position key matters; other keys, and a null key, fail the equals test
        // and are ignored.
        if("current_child_position".equals(key)) {
            
            tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
        }
    }
    
    
    /**
     * A tap on the drawer grid highlights the cell, and for positions 0 to 3 it also starts home,
     * profile, system settings or about and finishes this activity; any other position only moves
     * the highlight.
     */
    private void setupSlidingDrawer() {
        
        // Sliding Drawer
        slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        ivHandler = (ImageView) findViewById(R.id.iv_sliding_handle);
        
        // Item GridView  
        slidingGrid = (GridView) findViewById(R.id.sliding_gridview);
        slidingAdaper = new SlidingAdapter(this);
        slidingGrid.setAdapter(slidingAdaper);
        slidingGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setFocus stores the chosen cell and notifyDataSetChanged makes the grid redraw
                // so the new highlight shows.
                slidingAdaper.setFocus(position);
                slidingAdaper.notifyDataSetChanged();
                
                switch (position) {
                    case 0:
                        Intent homeIntent = new Intent(getApplicationContext(), SNSActivity.class);
                        startActivity(homeIntent);
                        finish();
                        break;
                    case 1:
                        Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                        startActivity(profileIntent);
                        finish();
                        break;
                    case 2:
                        Intent settingsIntent = new Intent(getApplicationContext(), SystemSettingsActivity.class);
                        startActivity(settingsIntent);
                        finish();
                        break;
                    case 3:
                        Intent moreIntent = new Intent(getApplicationContext(), AboutActivity.class);
                        startActivity(moreIntent);
                        finish();
                        break;
                    default:
                        break;
                }
            }

        });
        
        // Keyboard or trackball selection only moves the highlight; it never navigates.
        slidingGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                slidingAdaper.setFocus(position);
                slidingAdaper.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // The handle image follows the drawer state: handle_down while open, handle while closed.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ivHandler.setImageResource(R.drawable.handle_down);
            }
        });
        
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                ivHandler.setImageResource(R.drawable.handle);   
            }
        });
        
        
    }
    
    /**
     * Menu toggles the drawer and a first back press finishes; both return true to consume the
     * key. Back events with a repeat count above 0, and all other keys, go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingDrawer.animateToggle();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        
        return true;
    }
    
    /**
     * Fills the header from SNSApplication and makes the whole header clickable; each click builds
     * a new GroupDialog over childNames.
     */
    private void setupHead() {
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        
        childNames = SNSApplication.getChildNames();
        
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ivIndicator = (ImageView) findViewById(R.id.group_indicator);
        tvCurrentGroup = (TextView) findViewById(R.id.current_group);
        tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog = new GroupDialog(ChildInfoActivity.this, R.style.Theme_FloatingDialog_List, childNames);
                
               
                groupDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {
                    
                    @Override
                    public void onItemSelected(int groupPosition) {
                        // store current child preference
                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The write goes to the default shared preferences fetched just above, and
                        // only when the position differs. So if the current position is 1, tapping
                        // 1 leaves preferences untouched, while tapping 2 commits 2. In both cases
                        // the header text is then set straight from childNames.
                        if(SNSApplication.getCurrentPosition() != groupPosition) {
                            SharedPreferences.Editor editor = mPref.edit();
                            editor.putInt("current_child_position", groupPosition);
                            // commit writes the value before returning; its boolean result is not
                            // checked.
                            editor.commit();
                        }
                        // show selected child name and dismiss dialog
                        tvCurrentGroup.setText(childNames[groupPosition]);
                        groupDialog.dismiss();
                    }

                    @Override
                    public void onOpen() {
                        // The arrow points up while the dialog is open and back down when it
                        // closes.
                        ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_up);
                    }

                    @Override
                    public void onClose() {
                        ivIndicator.setImageResource(R.drawable.grouplist_title_arrow_down);
                        // onClose also dismisses the dialog, so closing without a choice leaves
                        // the stored position unchanged.
                        groupDialog.dismiss();
                    }
                });
                
                groupDialog.show();
            }
        });
    }
    
}
