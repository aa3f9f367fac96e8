/*
 * Parses the announcement JSON passed in the intent and records it as opened, both for the running
 * session and in stored preferences. It then gives the "pages" array to a ViewPager, whose adapter
 * builds one InAppMessagePageFragment per page from that page's fields. Parsing comes first, so
 * content that fails to parse closes the screen before anything is marked as opened.
 */
package com.glide.io.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.io.R;
import com.glide.io.fragments.InAppMessagePageFragment;
import com.glide.io.models.SessionData;
import com.glide.io.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import me.relex.circleindicator.CircleIndicator;

/**
 * Shows an in-app announcement (extra "content": the JSON of this app version's message: "id", "showOnlyOneTime",
 * "pages" of "title"/"description"/"imageUrl") as swipeable pages, and remembers it as opened.
 */
public class InAppMessageActivity extends BaseAppCompatActivity {

    public static final String PARAM_CONTENT = "content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tutorial_page);
        JSONObject content;
        try {
            content = new JSONObject(getIntent().getStringExtra(PARAM_CONTENT));
        } catch (Exception e) {
            finish();
            return;
        }
        SessionData.getInstance().setInAppMessageOpened();
        // Nothing checks savedInstanceState, so the message is marked again each time the activity
        // is recreated, for example after a rotation.
        PreferenceHelper.getInstance().setInAppMessageOpened(content.optString("id"));
        // A missing or non-array "pages" value gives an empty array, so the pager shows no pages
        // instead of failing.
        JSONArray pages = content.optJSONArray("pages") != null ? content.optJSONArray("pages") : new JSONArray();

        ViewPager pager = findViewById(R.id.vp_tutorial);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the
        // state adapter may drop offscreen pages and rebuild them through getItem.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                JSONObject page = pages.optJSONObject(position);
                Bundle args = new Bundle();
                args.putInt(InAppMessagePageFragment.ARG_POSITION, position);
                // Only the final index is flagged as last: with three pages, position 2 equals 3 -
                // 1.
                args.putBoolean(InAppMessagePageFragment.ARG_IS_LAST, position == pages.length() - 1);
                args.putString(InAppMessagePageFragment.ARG_TITLE, page.optString("title"));
                args.putString(InAppMessagePageFragment.ARG_DESCRIPTION, page.optString("description"));
                args.putString(InAppMessagePageFragment.ARG_IMAGE_URL, page.optString("imageUrl"));
                Fragment fragment = new InAppMessagePageFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.length();
            }
        });
        ((CircleIndicator) findViewById(R.id.ci_tutorial)).setViewPager(pager);
    }
}
