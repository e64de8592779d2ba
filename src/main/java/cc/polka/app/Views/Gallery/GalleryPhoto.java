/*
 * Rebuilds the array passed as the "json" extra, takes each element's source_url, and shows those
 * images in a swipeable pager. A parse error, or an element without source_url, stops the build,
 * and the pager then gets no adapter.
 */
package cc.polka.app.Views.Gallery;

import android.os.Bundle;

import cc.polka.app.R;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryPhoto extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_photo);
        this.getActionBar().setTitle("Galería");

        try {

            JSONArray json  = new JSONArray(this.getIntent().getStringExtra("json"));
            List<String> images = new ArrayList<String>();

            for(int i=0;i < json.length(); i++){
                images.add(json.getJSONObject(i).getString("source_url"));
            }

            UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, images);
            GalleryViewPager mViewPager = (GalleryViewPager)findViewById(R.id.viewer);
            // Setting the limit to the image count keeps every page alive, so swiping back does
            // not reload any image.
            mViewPager.setOffscreenPageLimit(images.size());
            mViewPager.setAdapter(pagerAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
