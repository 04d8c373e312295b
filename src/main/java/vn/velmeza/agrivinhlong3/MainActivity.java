package vn.velmeza.agrivinhlong3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import config.Config;

import vn.velmeza.agrivinhlong3.main.admin.listuser.ListUserFragment;
import vn.velmeza.agrivinhlong3.main.admin.map.ListVungSXActivity;
import vn.velmeza.agrivinhlong3.main.admin.statistic.FragmentStatistic;
import vn.velmeza.agrivinhlong3.main.feature.FeatureFragment;
import vn.velmeza.agrivinhlong3.main.feature.area.AreaAdapter;
import vn.velmeza.agrivinhlong3.main.feature.area.AreaFragment;
import vn.velmeza.agrivinhlong3.main.feature.chat.ListChatFragment;
import vn.velmeza.agrivinhlong3.main.news.NewActivity;
import vn.velmeza.agrivinhlong3.main.news.NewsFragment;
import vn.velmeza.agrivinhlong3.main.profile.ProfileFragment;

/**
 * Hosts the main screens; the navigation drawer, opened with the home button, switches them.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        // The admin screens are for Admin (0) and Super (3) only.
        int permission = Config.getInstance().getUserPermision();
        boolean admin = permission == 0 || permission == 3;
        navigationView.getMenu().setGroupVisible(R.id.group_admin, admin);
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().getItem(0));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        navigationView.setCheckedItem(item.getItemId());
        switch (item.getItemId()) {
            case R.id.nav_news:
                setCurrentFragment(new NewsFragment());
                return true;
            case R.id.nav_news_htx:
                openNews(0);
                return true;
            case R.id.nav_news_pest:
                openNews(1);
                return true;
            case R.id.nav_news_farming:
                openNews(2);
                return true;
            case R.id.nav_feature:
                setCurrentFragment(new FeatureFragment());
                return true;
            case R.id.nav_chat:
                setCurrentFragment(new ListChatFragment());
                return true;
            case R.id.nav_profile:
                setCurrentFragment(new ProfileFragment());
                return true;
            case R.id.nav_users:
                setCurrentFragment(new ListUserFragment());
                return true;
            case R.id.nav_statistic:
                setCurrentFragment(new FragmentStatistic());
                return true;
            case R.id.nav_area_map:
                startActivity(new Intent(this, ListVungSXActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * One category of news: 0 cooperatives, 1 pest control, 2 farming techniques.
     */
    private void openNews(int category) {
        Intent intent = new Intent(this, NewActivity.class);
        intent.putExtra("caytrong", category);
        startActivity(intent);
    }

    private void setCurrentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile was edited: show it again from what Config now holds.
        if (requestCode == ProfileFragment.REQUEST) {
            setCurrentFragment(new ProfileFragment());
        }
        // An area was handed over: it leaves the list of areas.
        if (requestCode == AreaAdapter.REQUEST_CODE && resultCode == RESULT_OK && data != null
                && AreaFragment.adapter != null) {
            AreaFragment.adapter.remove(data.getIntExtra("pos", 0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
