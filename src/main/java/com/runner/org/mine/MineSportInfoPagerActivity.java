/*
 * Shows the details of one run, passed in the launching intent, as four pager pages with a row of
 * four tab titles and a sliding cursor image under them. onCreate reads the Sport first and then
 * builds the header, the cursor, the titles and the pager, in that order. The first page is a
 * MineSportInfoFragment; the other three are WebFragments that load a server page keyed by the
 * run's sportId. Tapping a title moves the pager. The page-change listener then animates the
 * cursor, recolours the titles and shows the share button only on the first page, whose fragment
 * does the sharing.
 */
package com.runner.org.mine;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.runner.org.ActivityCollector;
import com.runner.org.R;
import com.runner.org.entity.Sport;
import com.runner.org.mine.sportinfo.MineSportInfoFragment;
import com.runner.org.mine.sportinfo.WebFragment;
import com.runner.org.sport.SportDBManager;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步信息详情，有四个页面
 *
 */
public class MineSportInfoPagerActivity extends BaseActivity {
    /**
     * Base addresses for the three web pages; InitViewPager appends sport.getSportId() to each, so
     * the id follows directly after sportId=.
     */
    public static final String
            URL1 = "http://www.runner.example:8080/app/shortsDiary/sportFullInfo?sportId=",
            URL2 = "http://www.runner.example:8080/app/shortsDiary/sportSpeed?sportId=",
            URL3 = "http://www.runner.example:8080/app/shortsDiary/sportAlt?sportId=";

    /**
     * Cursor image under the tabs, moved by a TranslateAnimation in onPageSelected.
     */
    private ImageView imageView;
    /**
     * Left margin in pixels that centres the cursor bitmap inside one tab slot; set in
     * InitImageView.
     */
    private int offset = 0;
    /**
     * Page selected last, used as the start point of the next cursor animation.
     */
    private int currIndex = 0;
    /**
     * Width in pixels of the tab_selected_bg bitmap.
     */
    private int bmpW;
    private TextView title1, title2, title3, title4;
    private int selectedColor, unSelectedColor;
    /**
     * Number of pages and tabs; used both to split the screen width and as the pager's offscreen
     * limit.
     */
    private static final int pageSize = 4;
    private List<Fragment> fragments;
    private MyViewPager viewPager;
    /**
     * Tab labels, applied in order to tab_1 through tab_4.
     */
    String[] titles = {"轨迹", "详情", "配速", "图表"};
    int[] titleCode = {0, 1, 2, 3};

    /**
     * Kept so the share button can call share() on the first page.
     */
    MineSportInfoFragment mineSportInfoFragment;

    Sport sport;
    SportDBManager manager;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_info_pager);
        // getBundle must run before initView, because the pages are built from sport, manager and
        // gson.
        getBundle();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void getBundle() {
        // Needs an extras Bundle holding a Serializable under "sport", as
        // MineSportRecord.onItemClick supplies; with no extras, getExtras() returns null and this
        // line throws.
        sport = (Sport) getIntent().getExtras().getSerializable("sport");
        manager = new SportDBManager(this);
        gson = new Gson();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        initHead_image(this);
        titleText.setText("详情");
        title_right_image.setImageResource(R.mipmap.share_btn);

        // The fragment is only created later, in InitViewPager, so the reference is null-checked.
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mineSportInfoFragment != null) {
                    mineSportInfoFragment.share();
                }
            }
        });
        // The colours are read before InitTextView, which applies them to the titles.
        selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
        unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
        // InitImageView must run before InitViewPager, because MyOnPageChangeListener reads offset
        // and bmpW in its field initialisers when it is constructed.
        InitImageView();
        InitTextView();
        InitViewPager();

    }

    /**
     * Index 0 shows the share button and 1 hides it; any other value leaves it unchanged.
     */
    private void showShare(int index) {
        switch (index) {
            case 0:
                title_right_image.setVisibility(View.VISIBLE);
                break;
            case 1:
                title_right_image.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void InitViewPager() {
        viewPager = (MyViewPager) findViewById(R.id.vPager);
        viewPager.setNoScroll(true);
        fragments = new ArrayList<>();
        // Page 0 is the native summary, and pages 1 to 3 load URL1, URL2 and URL3 for this run,
        // matching the order of the tab titles.
        mineSportInfoFragment = new MineSportInfoFragment(this, commomUtil, sport, manager, gson);
        fragments.add(mineSportInfoFragment);
        fragments.add(new WebFragment(this, commomUtil, URL1 + sport.getSportId()));
        fragments.add(new WebFragment(this, commomUtil, URL2 + sport.getSportId()));
        fragments.add(new WebFragment(this, commomUtil, URL3 + sport.getSportId()));
        //ViewPager设置适配器
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        // With a limit of 4 and four pages, every page is kept once created, so switching tabs
        // does not rebuild the WebFragments.
        viewPager.setOffscreenPageLimit(pageSize);
        viewPager.setCurrentItem(0);//设置当前item为第0个
        //ViewPager设置页面切换监听
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitTextView() {
        title1 = (TextView) findViewById(R.id.tab_1);
        title2 = (TextView) findViewById(R.id.tab_2);
        title3 = (TextView) findViewById(R.id.tab_3);
        title4 = (TextView) findViewById(R.id.tab_4);

        // The first tab starts highlighted to match setCurrentItem(0).
        title1.setTextColor(selectedColor);
        title2.setTextColor(unSelectedColor);
        title3.setTextColor(unSelectedColor);
        title4.setTextColor(unSelectedColor);

        title1.setText(titles[0]);
        title2.setText(titles[1]);
        title3.setText(titles[2]);
        title4.setText(titles[3]);

        // Each listener keeps its tab position and moves the pager there.
        title1.setOnClickListener(new MyOnClickListener(0));
        title2.setOnClickListener(new MyOnClickListener(1));
        title3.setOnClickListener(new MyOnClickListener(2));
        title4.setOnClickListener(new MyOnClickListener(3));
    }

    private void InitImageView() {
        imageView = (ImageView) findViewById(R.id.cursor);
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_selected_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Centres the cursor in the first of four equal slots. With a 1080 px screen and a 200 px
        // bitmap, 1080 / 4 = 270, minus 200 is 70, and halved gives 35. Integer division
        // truncates.
        offset = (screenW / pageSize - bmpW) / 2;
        Matrix matrix = new Matrix();
        // Places the cursor at offset before any page change happens.
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);
    }

    class myPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list; otherwise position must be inside the list.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are supplied because the tab row is made of separate TextViews.
            return null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between neighbouring cursor positions, which is one slot width: with offset 35
         * and bmpW 200 this is 35 * 2 + 200 = 270. It is computed once, when the listener is
         * built.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;

        @Override
        public void onPageScrollStateChanged(int index) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Slides from the old tab to the new one; going from page 0 to page 2 with one = 270
            // moves from x 0 to x 540. currIndex is read here before being overwritten on the next
            // line.
            Animation animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);
            currIndex = index;
            // Keeps the cursor at its end position after the 300 ms animation instead of letting
            // it return.
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageView.startAnimation(animation);
            // Highlights the selected title and sets the other three to the unselected colour.
            switch (index) {
                case 0:
                    title1.setTextColor(selectedColor);
                    title2.setTextColor(unSelectedColor);
                    title3.setTextColor(unSelectedColor);
                    title4.setTextColor(unSelectedColor);
                    break;
                case 1:
                    title2.setTextColor(selectedColor);
                    title1.setTextColor(unSelectedColor);
                    title3.setTextColor(unSelectedColor);
                    title4.setTextColor(unSelectedColor);
                    break;
                case 2:
                    title3.setTextColor(selectedColor);
                    title1.setTextColor(unSelectedColor);
                    title2.setTextColor(unSelectedColor);
                    title4.setTextColor(unSelectedColor);
                    break;
                case 3:
                    title4.setTextColor(selectedColor);
                    title1.setTextColor(unSelectedColor);
                    title2.setTextColor(unSelectedColor);
                    title3.setTextColor(unSelectedColor);
                    break;

            }
            // The share button belongs to the first page only.
            if (index == 0)
                showShare(0);
            else
                showShare(1);
        }

    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // Recolours the titles at once; when the page actually changes, onPageSelected then
            // sets all four colours.
            switch (index) {
                case 0:
                    title1.setTextColor(selectedColor);
                    title2.setTextColor(unSelectedColor);
                    title3.setTextColor(unSelectedColor);
                    break;
                case 1:
                    title2.setTextColor(selectedColor);
                    title1.setTextColor(unSelectedColor);
                    title3.setTextColor(unSelectedColor);
                    break;
                case 2:
                    title3.setTextColor(selectedColor);
                    title1.setTextColor(unSelectedColor);
                    title2.setTextColor(unSelectedColor);
                    break;

            }
            // Fires MyOnPageChangeListener when index differs from the current page, which moves
            // the cursor and updates the share button.
            viewPager.setCurrentItem(index);
        }

    }
}
