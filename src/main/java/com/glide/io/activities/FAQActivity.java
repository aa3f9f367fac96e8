/*
 * Renders one FAQ section from the "faqSection" extra. The section name becomes the title, and
 * each entry becomes a bold question line followed by its answer, appended to layout_faq_contents
 * in list order.
 */
package com.glide.io.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.Help;
import com.glide.io.models.SectionContents;

import java.io.IOException;

/**
 * One section of the FAQ (extra "faqSection": the Help JSON): its questions and their answers.
 */
public class FAQActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setUpActionBar();
        Help help;
        try {
            help = LoganSquare.parse(getIntent().getStringExtra("faqSection"), Help.class);
        } catch (IOException | RuntimeException e) {
            finish();
            return;
        }
        setTitle(help.getSection());
        LinearLayout contents = findViewById(R.id.layout_faq_contents);
        // A section without contents keeps its title over an empty list.
        if (help.getSectionContents() == null) {
            return;
        }
        for (SectionContents item : help.getSectionContents()) {
            TextView question = new TextView(this);
            question.setText(item.getTitle());
            question.setTypeface(question.getTypeface(), Typeface.BOLD);
            // Raw pixels, not dp: 24 above each question and 8 below.
            question.setPadding(0, 24, 0, 8);
            TextView answer = new TextView(this);
            answer.setText(item.getContent());
            contents.addView(question);
            contents.addView(answer);
        }
    }
}
