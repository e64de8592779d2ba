/*
 * Lists the posts of one category, fetched as JSON from the site's REST endpoint, with the newest
 * in a list header and the rest as rows. When the view state is restored, requestByCategories
 * either replays the cached response or requests the category. responseData then fills the adapter
 * and setHeaderData binds the header. The adapter calls back into onAdapterCreatedView to bind
 * each row, and both a header click and a row click open NewsExtendedView with the same set of
 * extras. The cached response is held by the fragment, so it outlives the view and spares a
 * refetch when the view comes back.
 */
package cc.polka.app.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.polka.app.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import polka.adapters.PLKListViewAdapter;
import polka.etc.Commons;
import polka.net.PLKJSONRequest;
import polka.ui.dialogs.PLKAlert;
import polka.utils.PLKString;

/**
 * Lint is silenced because the fragment takes a constructor argument; that constructor also puts
 * slug in the arguments, so a fragment that the system recreates through the empty constructor
 * gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class NewsList extends SherlockListFragment implements PLKListViewAdapter.Listener{

    /**
     * view is set to null in onDestroyView; responseData checks it so it never draws into a view
     * that is gone.
     */
    View view, header;
    PLKListViewAdapter adapter;

    /**
     * Holds a "slug" key naming the category, used in the request filter, and may hold a "title".
     */
    protected HashMap<String, String> slug;
    protected int page, limit;

    /**
     * Last non-null response; it is set in the request callback and replayed by
     * requestByCategories.
     */
    JSONArray responseCache;

    public NewsList(){
        this.page = 1;
        this.limit = 25;
    }

    /**
     * Copies slug into the arguments as a new HashMap. onCreate reads it back, which also covers a
     * fragment the system rebuilds through the empty constructor.
     */
    public NewsList(HashMap<String, String> slug){
        this();
        this.slug = slug;
        Bundle arguments = new Bundle();
        arguments.putSerializable("slug", new HashMap<String, String>(slug));
        this.setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by the slug constructor; the field is replaced by the argument
        // copy on both creation paths.
        this.slug = (HashMap<String, String>) getArguments().getSerializable("slug");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.view = inflater.inflate(R.layout.news_container, null);
        return this.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list stays hidden, with the loading panel showing, until responseData has data to
        // show.
        this.getListView().setVisibility(View.GONE);


        adapter = new PLKListViewAdapter(getActivity(), R.layout.news_cell, this);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is added before setListAdapter, which older ListView versions require.
        // Passing false takes the list's layout params without attaching the header yet.
        header = inflater.inflate(R.layout.news_header_view, this.getListView(), false);
        this.getListView().addHeaderView(header);
        setListAdapter(adapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.view = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after each view creation, so coming back to this fragment reloads from the cache or
        // from the network.
        this.requestByCategories();
    }

    public void requestByCategories(){

        // Only maps with more than three entries use their own title; the two-entry maps built by
        // NewsPagerFragment get "Noticias".
        if(slug.size() > 3){
            this.getActivity().getActionBar().setTitle(slug.get("title"));
        } else {
            this.getActivity().getActionBar().setTitle("Noticias");
        }
        // Empties the rows at once so items from an earlier view don't show while loading.
        adapter.clear();

        if(responseCache != null){
            this.responseData(responseCache);
            return;
        }

        // Asks for up to 30 published standard-format posts in the category, newest first. _embed
        // brings featured media inline for the image lookups below.
        String url = Commons._URL_GATEWAY
                + "posts/?"
                + "_embed&"
                + "status=publish&"
                + "format=standard&"
                + "per_page=" + 30 + "&"
                + "orderby=date&"
                + "order=desc&"
                + "filter[category_name]=" + this.slug.get("slug");

        PLKJSONRequest.request(url, new PLKJSONRequest.Listener() {
            @Override
            public void onComplete(JSONArray response) {
                // A null response means the request failed. Nothing is cached, so the next
                // requestByCategories tries again.
                if (response == null) {
                    PLKAlert.alertViewErrorWithMessage(getActivity(), "Hay un error con tu conexión de internet. Intenta nuevamente.");
                    return;
                }

                // Cached before rendering, so the data is kept even when the view is already gone
                // and responseData skips drawing.
                responseCache = response;

                responseData(response);
            }
        });
    }

    private void responseData(final JSONArray response){

        // With no view nothing is drawn, but the cache still holds the data for the next view.
        if(view != null){
            try{

                getListView().setVisibility(View.VISIBLE);
                view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                // Cleared again because both requestByCategories and the callback reach here, and
                // rows must not be added twice.
                adapter.clear();

                // The first item is shown in the header, the rest in the list
                for(int i = 1; i < response.length(); i ++){
                    // With 30 posts, index 0 goes to the header and indexes 1 to 29 become 29
                    // rows. An empty array gives no rows, and the header lookups then throw and
                    // are caught, so the header is left unbound.
                    JSONObject item = response.getJSONObject(i);
                    adapter.add(item);
                }

                adapter.notifyDataSetChanged();

                //Header

                setHeaderData(response);

            } catch(Exception e){
                // A JSON error stops rendering at that point; rows added before it stay in the
                // adapter.
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the first post into the header. The click listener sits outside the try, so it is
     * attached even if binding failed partway.
     */
    private void setHeaderData(final JSONArray response){

        //Header
        try{

            TextView title = (TextView) header.findViewById(R.id.texto_slider);
            TextView tiempo = (TextView) header.findViewById(R.id.fecha_header);
            ImageView picture_header = (ImageView) header.findViewById(R.id.image_header);

            title.setText(Html.fromHtml(response.getJSONObject(0).getJSONObject("title").getString("rendered")));

            // The pattern has no zone field and no zone is set on the format, so the feed's date
            // is read as wall-clock time in the device's default time zone.
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date formated_date = date_format.parse(response.getJSONObject(0).get("date").toString());
                long when = formated_date.getTime();
                tiempo.setText(PLKString.getTimeAgo(when, getActivity()));
            } catch (ParseException e) {
                e.printStackTrace();
            }



            // Walks from _embedded to the first featured media and then to its td_324x400 size. A
            // post without that size throws, and the header image is not loaded.
            String source_url = response.getJSONObject(0).getJSONObject("_embedded").getJSONArray("wp:featuredmedia")
                    .getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes").getJSONObject("td_324x400").getString("source_url");
            Picasso.with(getActivity()).load(source_url).into(picture_header);

        }catch (Exception e){
            e.printStackTrace();
        }

        header.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The post is read at click time from the array this listener captured, not when
                // the header is bound.
                Intent extended_news = new Intent(getActivity(), NewsExtendedView.class);

                try{
                    JSONObject item = response.getJSONObject(0);

                    String titulo_ext;
                    String url;
                    String cuerpo_ext;
                    String foto_ext;
                    // Stays null when the date fails to parse.
                    Long fecha = null;

                    titulo_ext = item.getJSONObject("title").getString("rendered");
                    url = item.getString("link");
                    cuerpo_ext = item.getJSONObject("content").getString("rendered");
                    foto_ext = item.getJSONObject("_embedded").getJSONArray("wp:featuredmedia")
                            .getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes").getJSONObject("td_324x400").getString("source_url");

                    SimpleDateFormat utc_date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        Date fa = utc_date.parse(item.get("date").toString());
                        fecha = fa.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // These keys match the ones NewsExtendedView reads. A JSON error in any lookup
                    // above skips startActivity entirely.
                    extended_news.putExtra("news_id", item.getInt("id"));
                    extended_news.putExtra("titulo", titulo_ext);
                    extended_news.putExtra("cuerpo", cuerpo_ext);
                    extended_news.putExtra("foto", foto_ext);
                    extended_news.putExtra("url", url);
                    extended_news.putExtra("fecha", fecha);

                    startActivity(extended_news);

                }catch (JSONException e){
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Left empty; rows are bound only after they are created, in onAdapterCreatedView.
     */
    @Override
    public void onAdapterCreateView(int position, View row, Object item) {

    }

    @Override
    public void onAdapterCreatedView(int position, View row, Object item) {

        // Each row is bound in the same order as the header: title, then time, then image.
        TextView title = (TextView) row.findViewById(R.id.titulo);
        TextView tiempo = (TextView) row.findViewById(R.id.fecha_news);
        ImageView picture = (ImageView) row.findViewById(R.id.picture);

        // The adapter passes back the JSONObjects that responseData added.
        JSONObject value = (JSONObject) item;
        try {
            title.setText(Html.fromHtml(value.getJSONObject("title").getString("rendered")));

            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date formated_date = date_format.parse(value.get("date").toString());
                long when = formated_date.getTime();
                tiempo.setText(PLKString.getTimeAgo(when, getActivity()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Uses the same image path as the header; a post lacking that size throws, so this
            // call loads no image for the row.
            String source_url = value.getJSONObject("_embedded").getJSONArray("wp:featuredmedia")
                    .getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes").getJSONObject("td_324x400").getString("source_url");
            Picasso.with(getActivity()).load(source_url).into(picture);
            Log.d("la imagen: ", source_url);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The list header takes position 0
        JSONObject item = (JSONObject) adapter.getItem(position - 1);
        // Builds the same extras as the header click; a failing lookup means no activity is
        // started.
        Intent extended_news = new Intent(getActivity(), NewsExtendedView.class);
        try{
            String titulo_ext;
            String url;
            String cuerpo_ext;
            String foto_ext;
            Long fecha = null;

            titulo_ext = item.getJSONObject("title").getString("rendered");
            url = item.getString("link");
            cuerpo_ext = item.getJSONObject("content").getString("rendered");
            foto_ext = item.getJSONObject("_embedded").getJSONArray("wp:featuredmedia")
                    .getJSONObject(0).getJSONObject("media_details").getJSONObject("sizes").getJSONObject("td_324x400").getString("source_url");

            SimpleDateFormat utc_date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date fa = utc_date.parse(item.get("date").toString());
                fecha = fa.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            extended_news.putExtra("news_id", item.getInt("id"));
            extended_news.putExtra("titulo", titulo_ext);
            extended_news.putExtra("cuerpo", cuerpo_ext);
            extended_news.putExtra("foto", foto_ext);
            extended_news.putExtra("url", url);
            extended_news.putExtra("fecha", fecha);
            startActivity(extended_news);

        }catch (JSONException e){
            e.printStackTrace();
        }


    }
}
