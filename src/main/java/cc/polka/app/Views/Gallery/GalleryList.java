/*
 * Shows a list of gallery posts fetched as one JSON array and opens a photo viewer for the tapped
 * post. onViewCreated builds the adapter, onViewStateRestored calls getGalleries, and the response
 * reaches the adapter through onComplete and setResponse. Each row is filled in
 * onAdapterCreatedView from its post object. A click fetches the post's attachment link, keeps the
 * result in galleries keyed by that link, and passes it as a JSON string to GalleryPhoto.
 */
package cc.polka.app.Views.Gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.polka.app.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import polka.adapters.PLKListViewAdapter;
import polka.etc.Commons;
import polka.net.PLKJSONRequest;
import polka.ui.dialogs.PLKAlert;

public class GalleryList extends SherlockListFragment implements PLKListViewAdapter.Listener,PLKJSONRequest.Listener {

    PLKListViewAdapter adapter;
    View view;
    /**
     * Holds the last successful list response; the field belongs to the fragment, so it survives
     * view recreation and spares a second request.
     */
    JSONArray responseCache;
    /**
     * Maps each attachment link to the array it returned, so a gallery opened again is shown
     * without a new request.
     */
    JSONObject galleries = new JSONObject();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes setResponse skip a response that arrives after the view is gone.
        view = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.news_container,null);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getActivity().getActionBar().setTitle("Multimedia");

        this.adapter = new PLKListViewAdapter(this.getActivity(), R.layout.gallery_cell, this);
        this.setListAdapter(this.adapter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs on every view restore; once responseCache is set, this refills the list from it
        // instead of requesting again.
        this.getGalleries();
    }

    protected void getGalleries() {

        if(responseCache != null) {
            setResponse(responseCache);
        } else {
            PLKJSONRequest.request(Commons._URL_GATEWAY + "posts/?_embed&status=publish&format=standard&per_page=30&orderby=date&order=desc&filter[category_name]=galeria", this);
        }
    }

    @Override
    public void onAdapterCreateView(int position, View row, Object o) {

    }

    @Override
    public void onAdapterCreatedView(int position, View row, Object o) {

        ImageView image = (ImageView)row.findViewById(R.id.image);
        TextView titulo = (TextView)row.findViewById(R.id.titulo);

        JSONObject json = (JSONObject)o;
        // Stays null if any step of the path below is missing.
        String source_url = null;

        try {
            // Walks the first featured media item down to the size entry named here; a missing key
            // at any level throws and skips the title too.
            source_url = json.getJSONObject("_embedded")
                    .getJSONArray("wp:featuredmedia")
                    .getJSONObject(0)
                    .getJSONObject("media_details")
                    .getJSONObject("sizes")
                    .getJSONObject("td_324x400").getString("source_url");

            titulo.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Picasso.with(getActivity()).load(source_url).into(image);

    }

    @Override
    public void onComplete(JSONArray response) {

        // A null response is treated as a failed request; responseCache is left unchanged, so the
        // next call requests again.
        if (response == null) {
            PLKAlert.alertViewWithTitle(getActivity(), "Error", "Error inesperado");
        } else {
            // Cached before the view check in setResponse, so the data is kept even if the view is
            // already gone.
            responseCache = response;
            setResponse(response);
        }

    }

    private void setResponse(JSONArray response) {

        // view is null between onDestroyView and the next onCreateView; the adapter is then left
        // untouched.
        if(this.view != null) {

            this.adapter.clear();

            for(int i = 0; i < response.length(); i++) {

                try {
                    // These run inside the loop, so with an empty array the list stays hidden and
                    // the loading panel stays shown.
                    this.getListView().setVisibility(View.VISIBLE);
                    this.view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    this.adapter.add(response.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Refreshes the list once after all rows are added, rather than after each add.
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final JSONObject item = (JSONObject)this.adapter.getItem(position);


        try {

            // Only the first attachment link is used; that URL is both the request and the cache
            // key.
            final String url = item.getJSONObject("_links")
                    .getJSONArray("wp:attachment")
                    .getJSONObject(0)
                    .getString("href");


            if(galleries.has(url)) {
                this.showGallery(galleries.getJSONArray(url));
            } else {

                // The loader stays up until the callback below hides it, on success and on failure
                // alike.
                PLKAlert.loaderShow(getActivity());

                PLKJSONRequest.request(url, new PLKJSONRequest.Listener() {
                    @Override
                    public void onComplete(JSONArray response) {
                        PLKAlert.loaderHide();

                        if(response == null) {
                            PLKAlert.alertViewErrorWithMessage(getActivity(), "Lo sentimos, ha ocurrido un error cargando la galería.");
                        } else {

                            try {
                                galleries.put(url, response);
                                showGallery(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showGallery(JSONArray json) {

        Intent intent = new Intent(getActivity(), GalleryPhoto.class);
        // The array goes as a string extra; GalleryPhoto parses it back under the same key.
        intent.putExtra("json", json.toString());
        startActivity(intent);
    }
}
