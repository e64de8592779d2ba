// Stand-in for AndroidTouchGallery's UrlPagerAdapter, which no registry serves: one page a URL,
// each an ImageView that Picasso fills from that URL.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> resources;

    public UrlPagerAdapter(Context context, List<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The library's adapter gives each page a zoomable touch image view that loads its URL;
        // here the page is a plain ImageView.
        ImageView image = new ImageView(context);
        image.setTag(resources.get(position));
        Picasso.with(context).load(resources.get(position)).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
