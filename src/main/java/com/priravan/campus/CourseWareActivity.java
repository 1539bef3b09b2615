/*
 * Lists courseware fetched from the server and opens a download screen for the tapped entry.
 * onCreate wires the same child header and navigation drawer as the child-info screen, attaches an
 * adapter with no list, then starts GetCoursewareTask. That task shows a loading dialog, fetches
 * and parses the list off the UI thread, and fills the adapter only when the reply carries ret
 * code 1. The dialog is hidden after every fetch, whether or not it succeeded. A preference
 * listener, live from onCreate to onDestroy, keeps the header name in step with
 * current_child_position.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.priravan.campus.adapter.CoursewareListAdapter;
import com.priravan.campus.parsers.CourseWareParser;
import com.priravan.campus.task.TaskResult;
import com.priravan.campus.types.CourseWareList;
import com.priravan.campus.utils.HttpApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CourseWareActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences mPref = SNSApplication.mPref;

    ListView lvCourseware;
    /**
     * The fetch task; onCreate creates and starts it once.
     */
    AsyncTask<Void, Void, TaskResult> task;
    /**
     * Parsed server reply, written in doInBackground and read in onPostExecute after the
     * background step ends.
     */
    CourseWareList courseWareList;
    /**
     * Backs lvCourseware; its list is replaced only after a successful fetch.
     */
    CoursewareListAdapter adapter;

    RelativeLayout headLayout;
    GroupDialog groupDialog;
    ProgressBar progressBar;
    TextView tvCurrentGroup;
    ImageView ivIndicator;
    String[] childNames;

    SlidingDrawer slidingDrawer;
    ImageView ivHandler;

    // Item GridView
    GridView slidingGrid;
    SlidingAdapter slidingAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courseware_list);
        // Keeps the header name in step when the current child is changed from another screen.
        mPref.registerOnSharedPreferenceChangeListener(this);

        setupHead();
        setupSlidingDrawer();

        lvCourseware = (ListView) findViewById(R.id.lvCourseList);

        // The adapter starts with a null list, so the list view is empty until a fetch succeeds
        // and stays that way if it fails.
        adapter = new CoursewareListAdapter(this);
        adapter.setList(null);
        lvCourseware.setAdapter(adapter);

        // Started after the adapter is attached, so onPostExecute has an adapter to fill.
        task = new GetCoursewareTask();
        task.execute();

        // Tapping a row passes that row's CourseWare to DownloadActivity as a Parcelable extra
        // under the key courseware. Unlike the drawer targets, this screen is not finished, so
        // back returns here.
        lvCourseware.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CourseWareActivity.this, DownloadActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("courseware", (CourseWareList.CourseWare) adapter.getItem(position));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }


    /**
     * onPreExecute runs on the UI thread and shows the loading dialog, doInBackground builds and
     * sends the request, and onPostExecute applies the result back on the UI thread.
     */
    private class GetCoursewareTask extends AsyncTask<Void, Void, TaskResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            // Query parameters for a GET request: mod=student and act=courseware, plus the token
            // taken from SNSApplication.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mod", "student"));
            nameValuePairs.add(new BasicNameValuePair("act", "courseware"));
            nameValuePairs.add(new BasicNameValuePair("token", SNSApplication.getToken()));

            try {
                // HttpApi builds the GET from the pairs and runs it with retries; the returned
                // stream goes straight to CourseWareParser.
                InputStream in = HttpApi.executeHttpRequestWithRetry(HttpApi.createHttpGet(nameValuePairs));
                courseWareList = new CourseWareParser().parse(in);

                // Success needs both a parsed object and ret code 1. Any other code, a null parse,
                // or an exception thrown while requesting or parsing ends in the null result
                // below.
                if (courseWareList != null && courseWareList.getRetCode() == 1) {
                    return TaskResult.OK;
                }
               
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result marks failure; onPostExecute treats every result other than OK the
            // same way.
            return null;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            super.onPostExecute(result);
            // On any result other than OK the adapter keeps its current list, which on this screen
            // is the initial null one.
            if (result == TaskResult.OK) {
                adapter.setList(courseWareList.getCourseWares());
            }
            // Dismissed on success and failure alike, matching the show in onPreExecute.
            dismissProgressDialog();
        }
    }


    // #############ProgressDialog############
    private Dialog mProgressDialog;

    /**
     * Creates the LoadingDialog on first use and reuses that same instance on later calls.
     */
    private Dialog showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.show();
        return mProgressDialog;
    }

    private void dismissProgressDialog() {
        // Dialog.dismiss can throw IllegalArgumentException when its window is no longer attached,
        // for example once the activity has gone; that exception is swallowed here.
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    // #############ProgressDialog############


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so preference writes after this screen is gone no longer touch
        // tvCurrentGroup.
        mPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the child position key matters; other keys, and a null key, fail the equals test
        // and are ignored.
        if ("current_child_position".equals(key)) {

            tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
        }
    }

    /**
     * Fills the header from SNSApplication and makes the whole header clickable; each click builds
     * a new GroupDialog over childNames.
     */
    private void setupHead() {
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);

        childNames = SNSApplication.getChildNames();

        ivIndicator = (ImageView) findViewById(R.id.group_indicator);
        tvCurrentGroup = (TextView) findViewById(R.id.current_group);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        tvCurrentGroup.setText(SNSApplication.getCurrentChildName());

        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog =
                        new GroupDialog(CourseWareActivity.this, R.style.Theme_FloatingDialog_List,
                                        childNames);

                groupDialog.setOnItemSelectedListener(new SNSActivity.GroupDialogOnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int groupPosition) {
                        // store current child preference
                        SharedPreferences mPref =
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // Only a changed position is committed to the default preferences. For
                        // example, if the current position is 0 and 2 is picked, 2 is written, and
                        // the header is then set from SNSApplication.getCurrentChildName rather
                        // than from childNames.
                        if (SNSApplication.getCurrentPosition() != groupPosition) {
                            SharedPreferences.Editor editor = mPref.edit();
                            editor.putInt("current_child_position", groupPosition);
                            editor.commit();
                        }
                        // show current child name and dismiss dialog
                        tvCurrentGroup.setText(SNSApplication.getCurrentChildName());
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
                        // Closing without a choice also dismisses the dialog and leaves the stored
                        // position as it was.
                        groupDialog.dismiss();
                    }
                });

                groupDialog.show();
            }
        });
    }

    /**
     * A tap on the drawer grid highlights the cell, and for positions 0 to 3 it also opens home,
     * profile, system settings or about and finishes this screen.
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
                // setFocus stores the cell and notifyDataSetChanged redraws the grid so the
                // highlight moves.
                slidingAdaper.setFocus(position);
                slidingAdaper.notifyDataSetChanged();

                switch (position) {
                    case 0:
                        Intent homeIntent = new Intent(getApplicationContext(), SNSActivity.class);
                        startActivity(homeIntent);
                        finish();
                        break;
                    case 1:
                        Intent profileIntent =
                                new Intent(getApplicationContext(), ProfileActivity.class);
                        startActivity(profileIntent);
                        finish();
                        break;
                    case 2:
                        Intent settingsIntent =
                                new Intent(getApplicationContext(), SystemSettingsActivity.class);
                        startActivity(settingsIntent);
                        finish();
                        break;
                    case 3:
                        Intent moreIntent =
                                new Intent(getApplicationContext(), AboutActivity.class);
                        startActivity(moreIntent);
                        finish();
                        break;
                    // Positions beyond 3 only move the highlight and start nothing.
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
            public void onNothingSelected(AdapterView<?> parent) {}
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
}
