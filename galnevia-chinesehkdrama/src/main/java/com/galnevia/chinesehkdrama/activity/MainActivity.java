/*
 * Builds the main screen's tabbed pager and sends toolbar menu choices to other activities.
 * onCreate gives the pager an adapter that makes one fragment per position and takes tab labels
 * from category_title_array, then links the tab strip to the pager. onCreateOptionsMenu inflates
 * the items whose ids onOptionsItemSelected uses to pick a screen.
 */
package com.galnevia.chinesehkdrama.activity;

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

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.fragment.ChineseDramaCanFragment;
import com.galnevia.chinesehkdrama.fragment.ChineseDramaEnFragment;
import com.galnevia.chinesehkdrama.fragment.HKDramaFragment;
import com.galnevia.chinesehkdrama.fragment.HKVarietyFragment;
import com.galnevia.chinesehkdrama.fragment.TaiwaneseDramaCanFragment;
import com.galnevia.chinesehkdrama.fragment.TaiwaneseDramaEnFragment;

/**
 * Main screen: the category tabs, each a page of the pager in the order of
 * category_channel_array, and a toolbar that opens search, bookmarks and history. The fragments
 * set the toolbar's logo_white and hide main_loading_view.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only the title text is hidden. getSupportActionBar is non-null here because
        // setSupportActionBar ran just before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The length of this array sets the page count, so it must stay in step with the cases in
        // getItem.
        final String[] titles = getResources().getStringArray(R.array.category_title_array);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 4 each get their own fragment, and every higher position falls to
                // the default. With six titles, position 5 gets TaiwaneseDramaCanFragment; a
                // seventh title would get that fragment again.
                switch (position) {
                    case 0:
                        return new HKVarietyFragment();
                    case 1:
                        return new HKDramaFragment();
                    case 2:
                        return new ChineseDramaEnFragment();
                    case 3:
                        return new ChineseDramaCanFragment();
                    case 4:
                        return new TaiwaneseDramaEnFragment();
                    default:
                        return new TaiwaneseDramaCanFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // getCount uses the same array, so position is always a valid index here.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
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
                // Any other id, such as the home button, goes to the superclass and no screen is
                // started.
                return super.onOptionsItemSelected(item);
        }
        // Each choice opens a new activity with no extras. The fade must follow startActivity to
        // replace the default transition for that start.
        startActivity(new Intent(this, screen));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }
}
