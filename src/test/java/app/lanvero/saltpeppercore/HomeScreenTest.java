/*
 * Builds HomeActivity under Robolectric and checks its starting layout: the toolbar shows tab 1's
 * title, and the tab bar holds four tabs whose custom views are text icons drawn in the Font
 * Awesome font. It also checks that the pager has four pages and that the ad view is gone.
 */
package app.lanvero.saltpeppercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.lanvero.saltpeppercore.activity.HomeActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import util.FontUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsTitledToolbarAndFourIconTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals(home.getString(R.string.tab1_title), toolbar.getTitle().toString());

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        int[] icons = {R.string.tab_icon_1, R.string.tab_icon_2, R.string.tab_icon_3, R.string.tab_icon_4};
        for (int i = 0; i < 4; i++) {
            TextView icon = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(home.getString(icons[i]), icon.getText().toString());
            // assertSame holds only because FontUtils caches each typeface by asset path, so the
            // activity must load its font through FontUtils with this same path.
            assertSame(FontUtils.getTypeface(home, "fonts/fontawesome-webfont.ttf"), icon.getTypeface());
        }
        assertEquals(4, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.ad_view).getVisibility());
    }
}
