/*
 * Shows a fixed list of twelve FAQ entries and a contact row that opens an email composer.
 * onCreate sets up the toolbar, builds the entries and hands them to FaqAdapter. The contact row's
 * click builds a mailto intent and always shows a chooser.
 */
package com.pelnenix.smartviewmirroring;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring.Class.Faq;
import com.pelnenix.smartviewmirroring.adapter.FaqAdapter;

public class FaqActivity extends AppCompatActivity {
    private LinearLayout ll_contactus;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        this.toolbar = findViewById(R.id.toolbar);
        this.recyclerView = findViewById(R.id.recycler);
        this.ll_contactus = findViewById(R.id.ll_contactus);
        setSupportActionBar(this.toolbar);
        // The title color is set on the toolbar after it becomes the action bar, so setTitle below
        // shows in white.
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("FAQ");
        // Each entry pairs a question with a plain string; the strings are text, not resource ids.
        Faq[] faqs = {new Faq("Question 1 ?", "android.R.drawable.ic_dialog_email"), new Faq("Question 2 ?", "android.R.drawable.ic_dialog_info"), new Faq("Question 3 ?", "android.R.drawable.ic_delete"), new Faq("Question 4 ?", "android.R.drawable.ic_dialog_dialer"), new Faq("Question 5 ?", "android.R.drawable.ic_dialog_alert"), new Faq("Question 6 ?", "android.R.drawable.ic_dialog_map"), new Faq("Question 7 ?", "android.R.drawable.ic_dialog_email"), new Faq("Question 8 ?", "android.R.drawable.ic_dialog_info"), new Faq("Question 9 ?", "android.R.drawable.ic_delete"), new Faq("Question 10 ?", "android.R.drawable.ic_dialog_dialer"), new Faq("Question 11 ?", "android.R.drawable.ic_dialog_alert"), new Faq("Question 12 ?", "android.R.drawable.ic_dialog_map")};
        // The adapter gets the application context, not this activity.
        FaqAdapter faqAdapter = new FaqAdapter(faqs, getApplicationContext());
        // The list never changes size after this, so a fixed size is declared.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(faqAdapter);
        this.ll_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the targets to apps that handle mailto,
                // and the subject and body extras prefill the message.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@app.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
                intent.putExtra(Intent.EXTRA_TEXT, "Contact Message here");
                // createChooser shows the app list on each tap instead of reusing a default app.
                FaqActivity.this.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });
    }
}
