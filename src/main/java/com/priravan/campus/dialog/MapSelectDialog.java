/*
 * Lists two map choices and opens the matching screen when one is tapped. Position 0, the
 * on-campus entry, starts SchoolMapActivity, and any other position, the off-campus entry, starts
 * Mapview. The dialog dismisses itself first, then starts the activity from the context it was
 * built with.
 */
package com.priravan.campus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.campus.BaiduMap.Mapview;
import com.priravan.campus.R;
import com.priravan.campus.schoolMap.SchoolMapActivity;

public class MapSelectDialog extends Dialog {
    ListView listview;
    TextView title;
    private Context mContext;

    public MapSelectDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MapSelectDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_select_dialog);
        listview = (ListView) findViewById(R.id.inschool_or_not);
        // Each entry is bound to the map_type text view inside the row layout. The order of the
        // entries fixes which position opens which activity.
        listview.setAdapter(new ArrayAdapter<String>(mContext,
                R.layout.map_select_dialog_item, R.id.map_type, new String[]{
                "校内地图", "校外地图"}));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                MapSelectDialog.this.dismiss();
                // Tints the tapped row with the selected color as feedback while the next screen
                // opens.
                view.setBackgroundColor(mContext.getResources().getColor(R.color.listview_selected_color));
                if (position == 0) {
                    Intent mapIntent = new Intent(mContext,
                            SchoolMapActivity.class);
                    mContext.startActivity(mapIntent);
                } else {
                    Intent mapIntent = new Intent(mContext, Mapview.class);
                    mContext.startActivity(mapIntent);
                }
            }
        });
    }
}
