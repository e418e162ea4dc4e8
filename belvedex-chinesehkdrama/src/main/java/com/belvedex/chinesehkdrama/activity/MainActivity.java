/*
 * Builds the main screen, a toolbar with no title above a tab strip tied to a ViewPager. The
 * number of pages and their labels come from category_title_array, and a position switch picks the
 * fragment for each page. The options menu starts the search, bookmark or history screen with a
 * fade transition.
 */
package com.belvedex.chinesehkdrama.activity;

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

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.fragment.ChineseDramaCanFragment;
import com.belvedex.chinesehkdrama.fragment.ChineseDramaEnFragment;
import com.belvedex.chinesehkdrama.fragment.HKDramaFragment;
import com.belvedex.chinesehkdrama.fragment.HKVarietyFragment;
import com.belvedex.chinesehkdrama.fragment.TaiwaneseDramaCanFragment;
import com.belvedex.chinesehkdrama.fragment.TaiwaneseDramaEnFragment;

/**
 * The category tabs, one fragment per entry of category_channel_array in the same order. The
 * toolbar holds the logo the shown tab sets and opens search, bookmarks and history.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null only because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final String[] titles = getResources().getStringArray(R.array.category_title_array);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Every page stays attached, so a tab reached by a tap also sets its logo when shown.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 4 each map to their own fragment, and every position from 5 up
                // falls to the default. With six titles each page is distinct; with eight, pages
                // 5, 6 and 7 would all be TaiwaneseDramaCanFragment.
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
                // The titles array alone sets the page count. The switch above does not limit it.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab labels are indexed by page position, so titles[0] labels the
                // HKVarietyFragment page.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchResultActivity.class));
                break;
            case R.id.action_bookmark:
                startActivity(new Intent(this, BookmarkActivity.class));
                break;
            case R.id.action_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            default:
                // Any other item, including ones the superclass handles, skips the fade below.
                return super.onOptionsItemSelected(item);
        }
        // Reached only after one of the three screens was started, so each such start fades in and
        // out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }
}
