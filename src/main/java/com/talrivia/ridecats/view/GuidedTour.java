package com.talrivia.ridecats.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.utilities.Utilities;

/**
 * The guided tour opened from Help: the tour image (set by the layout) and one page of text at a
 * time from R.array.guided_tour_pages, in the stored language. Next goes to the following page,
 * after the last back to the first; close ends the tour.
 */
public class GuidedTour extends AppCompatActivity implements View.OnClickListener {

    private String[] pages;
    private int currentPage = 0;
    private TextView pageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setLanguage(this);
        setContentView(R.layout.activity_guided_tour);

        pageText = (TextView) findViewById(R.id.tour_page_text);
        findViewById(R.id.tour_next).setOnClickListener(this);
        findViewById(R.id.tour_close).setOnClickListener(this);

        pages = getResources().getStringArray(R.array.guided_tour_pages);
        showPage(0);
    }

    private void showPage(int page) {
        currentPage = page;
        pageText.setText(pages[page]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tour_next:
                showPage((currentPage + 1) % pages.length);
                break;
            case R.id.tour_close:
                finish();
                break;
        }
    }
}
