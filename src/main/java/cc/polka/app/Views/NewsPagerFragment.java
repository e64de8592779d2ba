/*
 * Hosts four category pages, each a NewsList, in a ViewPager tied to action-bar tabs.
 * onViewCreated switches the host's action bar to tab mode, adds one tab per slugs entry and wires
 * two listeners. Selecting a tab moves the pager, and paging selects the matching tab through
 * updateNavigationBar. onDestroyView removes the tabs and restores standard navigation. The pager
 * adapter builds page fragments on demand through getFragmentByIndex, which keeps one NewsList per
 * index.
 */
package cc.polka.app.Views;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.polka.app.R;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsPagerFragment extends SherlockFragment{

    ScreenSlidePagerAdapter mPagerAdapter;
    ViewPager mPager;

    View view;
    /**
     * Holds one NewsList per page index, filled on first request, so a repeated lookup for an
     * index returns the same fragment.
     */
    HashMap<Integer, NewsList> fragments = new HashMap<Integer, NewsList>();

    ActionBar actionBar;

    /**
     * This order sets both the tab order and the page order. Each map's "slug" goes into the
     * NewsList request and its "title" labels the tab.
     */
    ArrayList<HashMap<String, String>> slugs = new ArrayList<HashMap<String, String>>(){{
        add(new HashMap<String, String>(){{
            put("slug", "noticias-apf");
            put("title", "APF");
        }});
        add(new HashMap<String, String>(){{
            put("slug", "seleccion-absoluta");
            put("title", "LA SELECCION");
        }});

        add(new HashMap<String, String>(){{
            put("slug", "primera");
            put("title", "PRIMERA");
        }});

        add(new HashMap<String, String>(){{
            put("slug", "arbitros");
            put("title", "ARBITROS");
        }});

    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.news_pager_fragment, null);

        return this.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = getActivity().getActionBar();

        // Changes the host activity's action bar, which outlives this fragment; its tabs are
        // rebuilt on each onViewCreated and removed in onDestroyView.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle("Multimedia");

        //Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }
        };

        // Clears any tabs left on the shared action bar before adding one per slug, so tabs never
        // pile up.
        actionBar.removeAllTabs();
        for (int i = 0; i < slugs.size(); i++){
            actionBar.addTab(actionBar.newTab().setText(slugs.get(i).get("title")).setTabListener(tabListener));
        }

        // Starts on the first tab; this is set before the page listener exists.
        this.updateNavigationBar(0);

        // Paging selects the tab, and selecting a tab sets the pager item, so both stay on the
        // same index whichever one moves.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNavigationBar(position);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tabs live on the host's action bar: they go with this view and come back in
        // onViewCreated.
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this when its FragmentManager holds no fragment for that page
         * yet.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return getFragmentByIndex(position);
        }

        @Override
        public int getCount() {
            // The page count follows the slugs list, so it matches the tab count.
            return slugs.size();
        }
    }

    private Fragment getFragmentByIndex(Integer index){

        // For example, the first request for index 2 builds the NewsList for "primera" and stores
        // it, and later requests for 2 get that instance back.
        Fragment fragment = fragments.get(index);

        if(fragment == null){
            fragment = new NewsList(slugs.get(index));
            fragments.put(index, (NewsList) fragment);
        }
        return fragment;
    }

    /**
     * Selecting the tab also fires the tab listener, which sets the pager to that same page.
     */
    protected void updateNavigationBar(int page){
        actionBar.setSelectedNavigationItem(page);
    }


}
