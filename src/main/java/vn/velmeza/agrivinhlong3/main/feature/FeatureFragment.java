/*
 * Builds a tabbed screen whose tabs decide which child fragment fills the contentlist container.
 * initTab adds tab indicators from a custom layout and picks the starting fragment from the user
 * permission in Config. It then installs a listener that maps the selected tab index to a new
 * fragment. Every switch goes through setCurrentFragment, which replaces the container's content
 * in one child transaction.
 */
package vn.velmeza.agrivinhlong3.main.feature;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import config.Config;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.feature.area.AreaFragment;
import vn.velmeza.agrivinhlong3.main.feature.bug.BugFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class FeatureFragment extends Fragment {
    /**
     * Kept as a field so the tab change listener can read the selected index.
     */
    private TabHost tabList;

    public FeatureFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity's title each time this fragment is created.
        getActivity().setTitle("Chức năng");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        initTab(view);

        return view;
    }

    private void initTab(View view) {
        tabList = (TabHost) view.findViewById(R.id.tablist);

        // setup() must run before addTab when the TabHost comes from a layout rather than from a
        // TabActivity.
        tabList.setup();
        // Users with permission 2 only get the bug tab
        if (Config.getInstance().getUserPermision() != 2) {
            setNewTab(getContext(), tabList, "tab1", R.string.tab_area, R.id.tab1);
        }

        setNewTab(getContext(), tabList, "tab2", R.string.tab_bug, R.id.tab2);

        // Starts on the fragment of the first tab that was added, so the shown content and the
        // selected tab agree.
        if (Config.getInstance().getUserPermision() == 2)
            setCurrentFragment(new BugFragment());
        else setCurrentFragment(new AreaFragment());

        tabList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Dispatch uses the tab index, not its tag. With permission 2 only the bug tab
                // exists, at index 0. Otherwise index 0 is the area tab and index 1 the bug tab.
                switch (tabList.getCurrentTab()) {
                    case 0: {

                        if (Config.getInstance().getUserPermision() == 2)
                            setCurrentFragment(new BugFragment());
                        else setCurrentFragment(new AreaFragment());

                        break;
                    }
                    case 1: {

                        setCurrentFragment(new BugFragment());

                        break;
                    }
                }
            }
        });
    }

    /**
     * Replaces whatever is in contentlist. Each tab switch builds a new fragment instance and
     * keeps none from before. The tabs belong to this fragment, so they go with it.
     */
    public void setCurrentFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.contentlist, fragment).commit();
    }

    private void setNewTab(Context context, TabHost tabs, String tag, int title, int contentId) {
        TabHost.TabSpec tabSpec = tabs.newTabSpec(tag);
        // The indicator is inflated with the TabHost's own context, and the content id must name a
        // view inside the TabHost layout.
        tabSpec.setIndicator(getTabIndicator(tabs.getContext(), title));
        tabSpec.setContent(contentId);
        tabs.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, int title) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tab_pickup, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        setupTextCenter(tv);
        tv.setText(title);
        return view;
    }

    private void setupTextCenter(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        // Full height and wrapped width, with centered gravity, keep the label centered vertically
        // inside the indicator.
        textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
