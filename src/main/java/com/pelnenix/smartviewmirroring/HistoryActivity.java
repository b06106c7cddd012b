package com.pelnenix.smartviewmirroring;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring._Utils.HistoryAdapter;

import java.util.ArrayList;

/**
 * Shows the stored list named by the "key" extra (BrowserActivity.Options HISTORY or FAVORITES).
 * Tapping a row or its link area loads that URL in the browser's WebView and returns to the
 * browser; the delete area removes the row from the list and from TinyDB.
 */
public class HistoryActivity extends AppCompatActivity implements HistoryAdapter.ItemClickListener,
        HistoryAdapter.LinkLayoutClickListener, HistoryAdapter.RemoveClickListener {

    private String key;
    private TinyDB tinyDB;
    private ArrayList<LinksAdapter.BrowserLink> data;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        key = getIntent().getStringExtra("key");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(key);

        tinyDB = new TinyDB(this);
        data = new ArrayList<>();
        for (Object link : tinyDB.getListObject(key, LinksAdapter.BrowserLink.class)) {
            data.add((LinksAdapter.BrowserLink) link);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this, data);
        adapter.setClickListener(this);
        adapter.setLinkLayoutClickListener(this);
        adapter.setRemoveClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        openLink(position);
    }

    @Override
    public void onLinkLayoutClick(View view, int position) {
        openLink(position);
    }

    private void openLink(int position) {
        // NO_POSITION while the row is being removed
        if (position == RecyclerView.NO_POSITION) return;
        BrowserActivity.webView.loadUrl(data.get(position).getUrl());
        finish();
    }

    @Override
    public void onRemoveClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) return;
        data.remove(position);
        tinyDB.putListObject(key, new ArrayList<Object>(data));
        adapter.notifyItemRemoved(position);
    }
}
