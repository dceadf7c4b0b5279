/*
 * Decides at launch between the intro and the home screen. onCreate asks PrefManager whether this
 * is the first launch; if it is not, it forwards at once, before any layout is inflated. Otherwise
 * a pager shows the slides from the intro_slides string array. The skip button, and next on the
 * last slide, both run launchHomeScreen, which clears the flag, opens MainActivity and finishes
 * this activity, so back does not return to the intro.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.IntroSlider;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * The launcher. On the first launch it shows the intro slides; once they are skipped or read it
 * stores that in PrefManager and opens the home screen, which later launches open directly.
 */
public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Button btnNext;
    private String[] slides;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking for first time launch - before calling setContentView()
        prefManager = new PrefManager(this);
        // Returning here skips setContentView and all view setup, so the listeners below exist
        // only when the intro is actually shown.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);

        slides = getResources().getStringArray(R.array.intro_slides);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnNext = (Button) findViewById(R.id.btn_next);
        Button btnSkip = (Button) findViewById(R.id.btn_skip);

        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last slide turns next into start.
                btnNext.setText(position == slides.length - 1 ? R.string.intro_start : R.string.intro_next);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index of the slide after the current one. With three slides, pressing next on
                // index 2 gives 3, which is not below the length, so the home screen opens instead
                // of paging.
                int current = viewPager.getCurrentItem() + 1;
                if (current < slides.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    private void launchHomeScreen() {
        // The flag is stored before leaving, so skipping counts the same as reading every slide.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * One page a slide, each a centred text.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Builds a new centred TextView for each page, in opaque white at 24 scaled pixels. It
            // is added to the pager and the view itself is returned as the page key.
            TextView view = new TextView(WelcomeActivity.this);
            view.setText(slides[position]);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFFFFFFFF);
            view.setTextSize(24);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return slides.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // Identity is the match because instantiateItem returns the view as its key;
            // destroyItem relies on the same to remove it.
            return view == obj;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
