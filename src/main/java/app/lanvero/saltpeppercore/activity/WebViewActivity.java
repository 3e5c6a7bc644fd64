/*
 * Shows one web page inside the app. onCreate takes the "title" and "url" extras of the starting
 * intent, titles a toolbar that has an up arrow, and loads the url into a WebView. The up arrow
 * closes the page as the back key does.
 */
package app.lanvero.saltpeppercore.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.lanvero.saltpeppercore.R;

// Shows the page of the "url" extra under a toolbar titled with the "title" extra
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.web_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps pages the user follows inside this WebView rather than
        // passing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
