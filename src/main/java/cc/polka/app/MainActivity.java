/*
 * Runs the main screen, a navigation drawer beside a content frame that shows one fragment at a
 * time. onCreate builds the news pager, gallery and position screens, shows the news pager first,
 * and wires the drawer toggle and four social buttons that open a native app or fall back to a web
 * page. onPostCreate fills the drawer list with header and item rows, and onItemClick maps each
 * row position to a fragment swap through changeFragmentView or to a new activity. Category lists
 * are built lazily from the slugs table and cached in fragments, and Back returns to the news
 * pager before leaving the activity.
 */
package cc.polka.app;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.polka.app.Views.Gallery.GalleryList;
import cc.polka.app.Views.NewsList;
import cc.polka.app.Views.NewsPagerFragment;
import cc.polka.app.Views.PositionsTable.PositionWebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import polka.adapters.PLKListViewAdapter;
import polka.etc.Commons;

public class MainActivity extends SherlockFragmentActivity implements DrawerLayout.DrawerListener, AdapterView.OnItemClickListener {
    /**
     * Set by every changeFragmentView call; onBackPressed compares it by identity with
     * newsPagerFragment to decide whether Back leaves the activity.
     */
    Fragment currentFragment;
    DrawerLayout drawer;
    /**
     * Holds the data map of the drawer row most recently bound by the adapter listener in
     * onPostCreate.
     */
    HashMap<String, Object> hash;
    ListView menu_list;
    RelativeLayout menu;
    ActionBarDrawerToggle drawer_toggle;
    NewsList newsList;

    GalleryList galleryList;
    PositionWebView positionWebView;

    /**
     * Cache of category NewsList fragments keyed by slugs index, filled on first use by
     * getFragmentByIndex so each category is built once.
     */
    HashMap<Integer, Fragment> fragments;

    /**
     * Ordered category table; getFragmentByIndex passes the map at a given index, with its "slug"
     * and "title" keys, to a new NewsList.
     */
    ArrayList<HashMap<String, String>> slugs;

    NewsPagerFragment newsPagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_main);
	Commons.init();

	drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	drawer.setDrawerListener(this);
	drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	menu = (RelativeLayout) findViewById(R.id.menu);
	menu_list = (ListView) findViewById(R.id.menu_list);

	newsPagerFragment = new NewsPagerFragment();
	galleryList = new GalleryList();
	positionWebView = new PositionWebView();

	// Runs before fragments is created; this is fine because only getFragmentByIndex reads that
	// map, and it is reached only from drawer clicks.
	changeFragmentView(newsPagerFragment, false);

	fragments = new HashMap<Integer, Fragment>();

	slugs = new ArrayList<HashMap<String, String>>() {{
	    add(new HashMap<String, String>() {
		{
		    put("slug", "seleccion-juvenil");
		    put("title", "NOTICIAS");
		}
	    });
	    add(new HashMap<String, String>() {
		{
		    put("slug", "ascenso");
		    put("title", "LA SELECCION");
		}
	    });
	    add(new HashMap<String, String>() {
		{
		    put("slug", "futsal");
		    put("title", "PRIMERA DIVISION");
		}
	    });
	    add(new HashMap<String, String>() {
		{

		    put("slug", "juveniles");
		    put("title", "PRIMERA DIVISION");
		}
	    });
	    add(new HashMap<String, String>() {
		{
		    put("slug", "seleccion-femenina");
		    put("title", "PRIMERA DIVISION");
		}
	    });
	    add(new HashMap<String, String>() {
		{
		    put("slug", "arbitros");
		    put("title", "PRIMERA DIVISION");
		}
	    });
	}};


	drawer_toggle = new ActionBarDrawerToggle(
		this, /* host Activity */
		drawer, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
	) {
	    public void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
	    }

	    public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	    }
	};

	// setDrawerListener keeps a single listener, so this replaces the activity set earlier and
	// drawer events go straight to the toggle.
	drawer.setDrawerListener(drawer_toggle);

	// Shows the home button, which onOptionsItemSelected uses to open and close the drawer.
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);
	getSupportActionBar().setDisplayUseLogoEnabled(true);

	Button fb = (Button) findViewById(R.id.facebook);
	final Button tw = (Button) findViewById(R.id.twitter);
	final Button in = (Button) findViewById(R.id.instagram);
	final Button yt = (Button) findViewById(R.id.youtube);


	tw.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleClub")));
		}
		catch (Exception e) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleClub")));
		}
	    }
	});

	fb.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View view) {
		// getOpenFacebookIntent already starts the activity
		getOpenFacebookIntent(MainActivity.this);
	    }
	});

	in.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		// The "_u" path combined with setPackage targets the Instagram app; if it is not
		// installed, startActivity throws ActivityNotFoundException and the plain profile URL
		// opens in any handler instead.
		Uri uri = Uri.parse("http://instagram.com/_u/exampleclub");
		Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		appIntent.setPackage("com.instagram.android");

		try {
		    startActivity(appIntent);
		} catch (ActivityNotFoundException e) {
		    startActivity(new Intent(Intent.ACTION_VIEW,
			    Uri.parse("http://instagram.com/exampleclub")));
		}

	    }
	});

	yt.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		Uri uri = Uri.parse("https://www.youtube.com/channel/ExampleClubTV");
		Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Restricting the intent to the YouTube package makes startActivity fail when the app is
		// missing, which triggers the web fallback below.
		appIntent.setPackage("com.google.android.youtube");

		try {
		    startActivity(appIntent);
		} catch (ActivityNotFoundException e) {
		    startActivity(new Intent(Intent.ACTION_VIEW,
			    Uri.parse("http://youtube.com/ExampleClubTV")));
		}

	    }
	});
    }

    /**
     * Chooses a Facebook page intent and also starts it; the returned intent is only
     * informational. getPackageInfo throws when the Facebook app is absent, and the catch then
     * switches to the https page URL, so the app URI is only used when the package exists.
     */
    public static Intent getOpenFacebookIntent(Context context) {
	Intent intent;
	try {
	    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	} catch (Exception e) {
	    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/pages/exampleclub/100000000000001"));
	}
	context.startActivity(intent);
	return intent;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getSupportMenuInflater().inflate(R.menu.menu_main, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Only the home button is handled here; it toggles the drawer panel, and every item still
	// falls through to the superclass.
	if (item.getItemId() == android.R.id.home) {
	    if (drawer.isDrawerOpen(menu)) {
		drawer.closeDrawer(menu);
	    } else {
		drawer.openDrawer(menu);
	    }
	}

	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Pass any configuration change to the drawer toggle
	drawer_toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
	// The four drawer callbacks forward to the toggle so its indicator tracks the drawer as it
	// slides, opens, closes and changes state.
	drawer_toggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
	drawer_toggle.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
	drawer_toggle.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
	drawer_toggle.onDrawerStateChanged(newState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Positions are rows of the adapter filled in onPostCreate. Positions 0 and 4 are the
	// "Secciones" and "Categorías" headers and are not handled. From case 5 on, a position p loads
	// the subcategory at slugs index p - 5.
	switch (position) {
	case 1:
	    changeFragmentView(newsPagerFragment, false);
	    break;

	case 2:
	    startActivity(new Intent(MainActivity.this, PositionWebView.class));
	    break;

	case 3:
	    changeFragmentView(galleryList, false);
	    break;

	    // Subcategorias, empiezan en el indice 5
	case 5:
	    // Example: the first tap on position 5 creates a NewsList for slug "seleccion-juvenil" and
	    // caches it at index 0; later taps reuse that instance.
	    changeFragmentView(getFragmentByIndex(0), false);
	    break;
	case 6:
	    changeFragmentView(getFragmentByIndex(1), false);
	    break;
	case 7:
	    changeFragmentView(getFragmentByIndex(2), false);
	    break;
	case 8:
	    changeFragmentView(getFragmentByIndex(3), false);
	    break;
	case 9:
	    changeFragmentView(getFragmentByIndex(4), false);
	    break;

	}
    }

    /**
     * Returns the cached NewsList for a slugs index, or builds one from slugs.get(index), stores
     * it and returns it. The index must lie within slugs, which holds six entries.
     */
    private Fragment getFragmentByIndex(Integer index) {
	Fragment fragment;
	if ((fragment = fragments.get(index)) != null) {
	    return fragment;
	} else {
	    fragment = new NewsList(slugs.get(index));
	    fragments.put(index, fragment);
	    return fragment;
	}
    }

    public void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Runs after state restore so the drawer indicator matches whether the drawer is already open.
	drawer_toggle.syncState();

	PLKListViewAdapter adapter = new PLKListViewAdapter(this, R.layout.menu_view, new PLKListViewAdapter.Listener() {

	    @Override
	    public void onAdapterCreateView(int position, View row, Object obj) {
	    }

	    @Override
	    public void onAdapterCreatedView(int position, View row, Object obj) {
		// Each row object is one of the maps added below; "kind" 0 marks a header row and any
		// other value marks a clickable item.
		hash = (HashMap<String, Object>) obj;
		int kind = (Integer) hash.get("kind");
		LinearLayout menuitem = (LinearLayout) row.findViewById(R.id.menuitem);
		LinearLayout menutitle = (LinearLayout) row.findViewById(R.id.menutitle);

		// Both branches set both visibilities, so a row shows exactly one of the two layouts
		// whatever state its view held before; headers write to text2, items to text.
		if (kind == 0) {
		    menuitem.setVisibility(View.GONE);
		    menutitle.setVisibility(View.VISIBLE);
		    TextView text = (TextView) row.findViewById(R.id.text2);
		    text.setText(hash.get("text").toString());
		}
		else {
		    menuitem.setVisibility(View.VISIBLE);
		    menutitle.setVisibility(View.GONE);
		    TextView text = (TextView) row.findViewById(R.id.text);
		    text.setText(hash.get("text").toString());
		}


	    }
	});


	// The order of these adds fixes the positions handled by onItemClick: the headers sit at 0 and
	// 4, sections at 1 to 3 and categories at 5 to 9, so reordering or inserting rows must be
	// matched there.
	adapter.add(new HashMap<String, Object>() {{ put("text", "Secciones"); put("kind", 0); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "NOTICIAS"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "TABLA DE POSICIONES"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "MULTIMEDIA"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "Categorías"); put("kind", 0); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "SELECCION JUVENIL"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "ASCENSO"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "FUTSAL"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "JUVENILES"); put("kind", 1); }});
	adapter.add(new HashMap<String, Object>() {{ put("text", "SELECCION FEMENINA"); put("kind", 1); }});

	menu_list.setAdapter(adapter);
	// Registered only after the adapter is set, so item clicks reach onItemClick once the list is
	// filled.
	menu_list.setOnItemClickListener(this);
    }

    /**
     * Replaces whatever is in content_frame with the given fragment and closes the drawer. With
     * addToStack false, which every call here uses, the swap stays off the back stack, so
     * onBackPressed does the back navigation itself.
     */
    protected void changeFragmentView(Fragment fragment, boolean addToStack) {
	currentFragment = fragment;
	FragmentManager fragmentManager = getSupportFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	fragmentTransaction.replace(R.id.content_frame, fragment);

	// The fragment's toString becomes the back stack entry name when stacking is requested.
	if (addToStack) fragmentTransaction.addToBackStack(fragment.toString());
	getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	fragmentTransaction.commit();

	drawer.closeDrawer(menu);

    }

    @Override
    public void onBackPressed() {
	// From any other screen, Back first returns to the news pager; only from the news pager does
	// it fall through to the default finish.
	if (currentFragment == newsPagerFragment) {
	    super.onBackPressed();
	} else {
	    changeFragmentView(newsPagerFragment, false);
	}
    }
}
