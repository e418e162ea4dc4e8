/*
 * Sets up the main screen: a toolbar with no title, a ViewPager of category fragments under a
 * TabLayout, and an options menu that opens the search, bookmark or history screen with a fade.
 * The number of tabs and their titles come from category_title_array, while getItem picks the
 * fragment class by index.
 */
package com.galnevia.koreandrama.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.fragment.KoreanDramaCanFragment;
import com.galnevia.koreandrama.fragment.KoreanDramaEnFragment;
import com.galnevia.koreandrama.fragment.KoreanVarietyFragment;

/**
 * Hosts the category fragments as tabs. The fragments set the toolbar's logo_white and hide
 * main_loading_view once their first page has loaded.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Relies on the toolbar from the line above being the support action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The length of this array sets the tab count. For example, three titles give positions 0
        // to 2.
        final String[] titles = getResources().getStringArray(R.array.category_title_array);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // getItem runs only when the fragment manager holds no fragment for a position, so each
        // call must return a new instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each fragment reads its channel from category_channel_array at its own index.
                switch (position) {
                    case 0:
                        return new KoreanVarietyFragment();
                    case 1:
                        return new KoreanDramaEnFragment();
                    // Any position from 2 up gets a KoreanDramaCanFragment, so extra titles add
                    // more tabs of that type.
                    default:
                        return new KoreanDramaCanFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // position always lies between 0 and titles.length - 1, because getCount returns
                // that length.
                return titles[position];
            }
        });
        // Keeps every tab's view: KoreanVarietyFragment sets its logo whenever its view is created,
        // so re-creating it beside another tab would show the wrong logo.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.action_search:
                screen = SearchResultActivity.class;
                break;
            case R.id.action_bookmark:
                screen = BookmarkActivity.class;
                break;
            case R.id.action_history:
                screen = HistoryActivity.class;
                break;
            default:
                // Unknown ids go to the superclass and start no activity.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        // Placed right after startActivity so the fade applies to that transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }
}
