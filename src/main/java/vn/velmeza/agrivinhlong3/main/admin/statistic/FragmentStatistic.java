/*
 * Shows a two-tab TabHost whose selection swaps the fragment in the activity's contentlist
 * container: the first tab shows ListFarmerFragment and the second FragmentBug. onCreateView
 * inflates the layout and hands it to initTab, which calls setup() before adding tabs built by
 * setNewTab and getTabIndicator. Each tab switch also writes the static ListVungSXFragment.isView
 * flag, true on the first tab and false on the second.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.admin.map.ListVungSXFragment;
import vn.velmeza.agrivinhlong3.main.admin.statistic.bug.FragmentBug;
import vn.velmeza.agrivinhlong3.main.admin.statistic.farmer.ListFarmerFragment;

public class FragmentStatistic extends Fragment {
    private TabHost tabList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);
        initTab(view);
        return view;
    }

    private void initTab(View view){
        tabList =  view.findViewById(R.id.tablist);
        // A TabHost found by id rather than hosted by a TabActivity needs setup() before addTab
        // can be called.
        tabList.setup();
        setNewTab(getActivity(), tabList, "tab1", R.string.tab_area_statistic, R.id.tab1);
        setNewTab(getActivity(), tabList, "tab2", R.string.tab_bug_statistic, R.id.tab2);
        // The first tab is current once added, and the listener is attached only afterwards, so
        // this call places its fragment without any change event.
        setCurrentFragment( new ListFarmerFragment());
        tabList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab index, not tabId, picks the fragment; a new instance is created on every
                // switch, so the replaced fragment's state is not carried over.
                switch (tabList.getCurrentTab()){
                    case 0: setCurrentFragment( new ListFarmerFragment()); ListVungSXFragment.isView = true; break;
                    case 1: setCurrentFragment( new FragmentBug()); ListVungSXFragment.isView = false;   break;
                }
            }
        });
    }

    /**
     * Uses the activity's fragment manager, so contentlist is looked up in the activity's view
     * hierarchy; commit() schedules the replace to run later on the main thread.
     */
    public void setCurrentFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentlist, fragment).commit();
    }

    private void setNewTab(Context context, TabHost tabHost, String tag, int title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, int title) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tab_pickup, null);
        TextView tv =  view.findViewById(R.id.title);
        setupTextCenter(tv);
        tv.setText( title);
        return view;
    }

    private void setupTextCenter(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        textView.getLayoutParams().height = ViewPager.LayoutParams.MATCH_PARENT;
        textView.getLayoutParams().width = ViewPager.LayoutParams.WRAP_CONTENT;
    }
}
