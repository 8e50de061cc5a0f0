/*
 * Builds the background picker: onCreate fills mDataset with the drawable ids from
 * CommonMethods.loadBGArrayData and shows them through BackgroundRecyclerAdapter in a vertical
 * RecyclerView.
 */
package elvevik.pipcallerid.pipcallerscreen.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import elvevik.pipcallerid.pipcallerscreen.Adapter.BackgroundRecyclerAdapter;
import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;

/**
 * Lists the call screens' backgrounds; a tap on one makes it the chosen background.
 */
public class ChangeBackgroundActivity extends AppCompatActivity {

    private ArrayList<Integer> mDataset = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // The list is filled before the adapter is made; its positions 0 to 3 hold bg_1 to bg_4,
        // so position 2 is bg_3.
        CommonMethods.loadBGArrayData(mDataset);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BackgroundRecyclerAdapter(mDataset));
    }
}
