/*
 * Lists, through AdapterUserBug, the UserBug records passed in as a JSON "user" extra, with the
 * title taken from the "ten" extra; BugStatisticAdapter starts it with both extras.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.bug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.UserBug;

public class ActivityPesticide extends AppCompatActivity {
    private List<UserBug> userBugList;
    private RecyclerView listPesticide;
    private AdapterUserBug adapterUserBug;
    /**
     * Gson needs the full generic type to build UserBug elements instead of raw maps, so it is
     * captured once through an anonymous TypeToken.
     */
    private static Type typeBug = new TypeToken<List<UserBug>>(){}.getType();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle( getIntent().getStringExtra("ten"));
        getSupportActionBar().setDisplayHomeAsUpEnabled( true);
        setContentView( R.layout.activity_pesticide);
        userBugList = new Gson().fromJson( getIntent().getStringExtra("user"), typeBug);
        listPesticide =  findViewById( R.id.listpesticide);
        listPesticide.setLayoutManager( new LinearLayoutManager( this));
        adapterUserBug = new AdapterUserBug( this, userBugList);
        listPesticide.setAdapter( adapterUserBug);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like the back button; the call still falls through
        // to super afterwards.
        if( item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected( item);
    }
}
