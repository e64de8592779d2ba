/*
 * Shows one news post passed in through Intent extras. onCreate reads the title, HTML body, image
 * URL, link and timestamp, writes them into the layout and loads the image with Picasso. The
 * action-bar share item sends the title, body and link to a chooser. NewsList starts this activity
 * with exactly the keys read here.
 */
package cc.polka.app.Views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cc.polka.app.R;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;

import polka.utils.PLKString;

public class NewsExtendedView extends SherlockActivity{

    Long fecha;
    String foto_ext,cuerpo_ext, titulo_ext, url, autor;
    int news_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.news_extended_view);

        // Defaults to 0 when the sender put no id.
        news_id = getIntent().getIntExtra("news_id", 0);

        // The other fields are filled only when a title extra is present; otherwise they keep
        // their null defaults.
        if(getIntent().getStringExtra("titulo") != null){
            Log.d("el titulo es: ", getIntent().getStringExtra("titulo"));
            titulo_ext = getIntent().getStringExtra("titulo");
            cuerpo_ext = getIntent().getStringExtra("cuerpo");
            foto_ext = getIntent().getStringExtra("foto");
            url = getIntent().getStringExtra("url");
            // A missing timestamp reads as 0.
            fecha = getIntent().getLongExtra("fecha", 0);
        }

        // The title and body arrive as HTML from the feed, so they pass through Html.fromHtml
        // instead of being shown raw.
        this.getActionBar().setTitle(Html.fromHtml(titulo_ext));

        ImageView picture = (ImageView) this.findViewById(R.id.image_news_extended);
        TextView title = (TextView) this.findViewById(R.id.title_news_extended);
        TextView body = (TextView) this.findViewById(R.id.body_news_extended);
        TextView date = (TextView) this.findViewById(R.id.fecha);

        date.setText(PLKString.getTimeAgo(fecha, this));
        title.setText(Html.fromHtml(titulo_ext));
        body.setText(Html.fromHtml(cuerpo_ext));

        Picasso.with(this).load(foto_ext).into(picture);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.news_extended_view, menu);
        return true;
    }

    public void shareIt() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The subject carries the post title, EXTRA_TITLE the HTML body and EXTRA_TEXT the link,
        // so apps that read only EXTRA_TEXT share just the URL.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, titulo_ext);
        sendIntent.putExtra(Intent.EXTRA_TITLE, cuerpo_ext);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Compartir"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ans;
        switch (item.getItemId()) {
            // Returning true marks the share item as handled; every other item falls through to
            // the superclass.
            case R.id.share:
                shareIt();
                ans = true;
                break;
            default:
                ans = super.onOptionsItemSelected(item);
        }
        return ans;
    }
}
