/*
 * Main activity of the app. It builds a tabbed screen on a ViewPager: storage, recent, apps and
 * schedules tabs, plus a PRO tab in the light build. It reopens the last saved tab, loads the
 * history lists, copies bundled busybox and sqlite3 binaries into the app data folder and
 * registers their paths with RootUtils. The static gdba adapter is shared across the app: getDBA
 * opens it on first use, and it is closed on back press or whenever a launched activity returns.
 * Callbacks from the more-options bottom sheet open settings, email, rating, about or a theme
 * change, and then dismiss the sheet.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quarelia.sqlitemasterpro2.BottomSheets.BottomSheetMoreOptions;
import com.quarelia.sqlitemasterpro2.BottomSheets.IBottomSheetMainFragments;
import com.quarelia.sqlitemasterpro2.util.UtilTheme;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class SQLiteMaster extends AppCompatActivity implements IBottomSheetMainFragments {

	public static final String TAG = "sqlitemaster";
	static final int SHOW_DATABASE_TABLE = 0;
	static final int SHOW_LISTVIEWDEL = 1;
	static final int SHOW_SETTINGS = 2;
	static final int SHOW_NOTE_EDITOR = 3;
	/**
	 * Null means no database is open; getDBA fills it, and cleanup_database and onActivityResult
	 * close it and set it back to null.
	 */
	public static AnyDBAdapter gdba;//global database access
    public static String qmCurrentSql = new String("");
	public static String versionName = null;
	public static String pkgName = new String("");
	/**
	 * Replaced wholesale by loadhistory and loadapphistory on every onCreate.
	 */
	public static ArrayList<String> history = new ArrayList<>();
	public static ArrayList<String> hotappshistory = new ArrayList<>();
	ActionBar actionBar;
	String[] tabs = null;
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	/**
	 * These labels are also the values saved as the last selected tab, and onCreate compares
	 * against them when restoring.
	 */
	final String TAB_STORAGE="STORAGE";
	final String TAB_HISTORY="RECENT";
	String lastSelTab=TAB_STORAGE;
	private final String[] tabsPro = new String[] {TAB_STORAGE, TAB_HISTORY, "APPS", "SCHEDULES"};
	/**
	 * The tab count drives both the adapter's page count and the offscreen page limit.
	 */
	private final String[] tabsLight = new String[] {TAB_STORAGE, TAB_HISTORY, "APPS", "SCHEDULES", "PRO"};
	private static final int REQUEST_WRITE_STORAGE = 112;
	
	/**
	 * Stays false while onCreate restores the saved tab, so selections caused by that restore are
	 * not written back to preferences.
	 */
	private boolean alltabs_loaded=false;
	
	boolean light=false;
	/**
	 * Holds the sheet most recently opened by showBottomSheetMoreItems; each sheet callback
	 * dismisses it if it is set.
	 */
	BottomSheetMoreOptions bottomSheetStorageFragment=null;



	/**
	 * Picks the asset by os.arch: "armv7l" contains "arm" and gives "bin/busybox_arm", while
	 * "i686" contains "86" and gives x86. Any other value returns before a busybox path is
	 * registered. The file is copied only when it is absent; an existing copy just gets its
	 * executable bit restored.
	 */
	public void copyBusyBoxFile() {
		String arch = System.getProperty("os.arch");
		String architecture = "";
		if (arch.contains("arm"))
			architecture = "arm";
		else
			if (arch.contains("86"))
				architecture = "x86";
			else return;


		final String bbpath= getAppDataFolder()+ "/busybox";
		File abbpath = new File(bbpath);
		if (!abbpath.exists()){
			Utils.copyAssetFile(getApplicationContext(), "bin/busybox_"+architecture, bbpath);
			File bbp = new File(bbpath);
			bbp.setExecutable(true);
		}else{
			if (!abbpath.canExecute()) {
				File bbp = new File(bbpath);
				bbp.setExecutable(true);
			}
		}
		RootUtils.setBusyboxPath(bbpath, this);
	}

	/**
	 * For "aarch64", "arch64" matches and the asset "bin/sqlite/arm64-v8a/sqlite3-static" is used.
	 * The armv8 check runs second, so it overrides the armv7 choice whenever both match. Any other
	 * architecture returns without registering a sqlite path.
	 */
	public void copySqliteFile() {
		String arch = System.getProperty("os.arch");
		String architecture = "";
		if (arch.contains("armv7"))
			architecture = "armeabi-v7a";
		if ((arch.contains("armv8")) || (arch.contains("arch64")))
			architecture = "arm64-v8a";

		if (architecture.equals(""))
			return;

		final String sqlitepath= getAppDataFolder()+ "/sqlite3";
		File sqlitefile = new File(sqlitepath);
		if (!sqlitefile.exists()){
			Utils.copyAssetFile(getApplicationContext(), "bin/sqlite/"+architecture+"/sqlite3-static", sqlitepath);
			File sqliteexe = new File(sqlitepath);
			sqliteexe.setExecutable(true);
		}else{
			if (!sqlitefile.canExecute()) {
				File sqliteexe = new File(sqlitepath);
				sqliteexe.setExecutable(true);
			}
		}
		RootUtils.setSqlitePath(sqlitepath, this);
	}

    /**
     * Opens the adapter lazily, so path is used only while gdba is null; later calls return the
     * open adapter whatever path they pass. If errstr is non-empty after opening, a toast is shown
     * and null is returned, so callers must handle null.
     */
    public static  AnyDBAdapter getDBA(Activity act, String path)
    {
        if (gdba==null){
            gdba = new AnyDBAdapter(act);
            boolean followCas = Utils.conf_get_fcEnabled(act);
            boolean enableRT = Utils.conf_get_rtEnabled(act);
            gdba.openDataBase2(path, followCas, enableRT);
            if (!gdba.errstr.equals("")) {
                Toast.makeText(act, gdba.errstr, Toast.LENGTH_LONG).show();
                gdba = null;
            }
        }
        return gdba;
    }

	public void loadhistory() {
		history = Utils.getDataFromFile(getAppDataFolder() + "/history");
	}

	/**
	 * The four fixed entries (three below Marshmallow) are appended only when missing, so
	 * reloading never duplicates them.
	 */
	public void loadapphistory() {
		hotappshistory= Utils.getDataFromFile(getAppDataFolder()+"/appshistory");
		if (!hotappshistory.contains("com.android.providers.settings"))
			hotappshistory.add("com.android.providers.settings");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//Marshmallow and later
			if (!hotappshistory.contains(Utils.SETTINGS_GLOBAL_NEW_ID))
				hotappshistory.add(Utils.SETTINGS_GLOBAL_NEW_ID);
		if (!hotappshistory.contains("com.android.providers.contacts"))
			hotappshistory.add("com.android.providers.contacts");
		if (!hotappshistory.contains("android"))
			hotappshistory.add("android");
	}

	/**
	 * Resolves the app's private data directory through PackageManager. If the package is not
	 * found, it shows a toast and returns null.
	 */
	public String getAppDataFolder (){
		String dataFolder=null;
		 
		try {
			String packageName=Utils.getPkgName(getApplicationContext());
			PackageManager m = getPackageManager();
		    ApplicationInfo ai = m.getApplicationInfo(packageName, 0);
		    packageName=ai.dataDir;
		    dataFolder=packageName;
		}catch (PackageManager.NameNotFoundException e) {
		    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		    return null;
		}
		return dataFolder;
	}

	
	/**
	 * Any return from a launched activity drops the shared adapter, so the next getDBA call
	 * reopens the database from scratch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if (gdba!=null)//cleanup
		{
			gdba.close();
			gdba=null;
		}
	}
	
	
	/**
	 * Started for a result so that onActivityResult closes gdba once the table display returns.
	 */
	public void showCurrentDatabaseTables(String dbpath)
    {
		Intent intent = new Intent(this, DataBaseDisplay.class);
        intent.putExtra("DBPATH", dbpath);
        startActivityForResult(intent, SHOW_DATABASE_TABLE);
    }

	@Override
	public boolean isLightVersion() {
		return light;
	}

	@Override
	public void BottomSheetChangeSettings() {
		Intent intent = new Intent(this, SqliteMasterSettings.class);
		startActivityForResult(intent, SHOW_SETTINGS);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
		if (bottomSheetStorageFragment!=null)
			bottomSheetStorageFragment.dismiss();
	}

	@Override
	public void BottomSheetEmailUs() {
		Utils.sendEmail("", this);
		if (bottomSheetStorageFragment!=null)
			bottomSheetStorageFragment.dismiss();
	}

	@Override
	public void BottomSheetRateIt() {
		Utils.showRateItMessageBox(this);
		if (bottomSheetStorageFragment!=null)
			bottomSheetStorageFragment.dismiss();
	}

	@Override
	public void BottomSheetAboutMe() {
		FragmentManager fm = getFragmentManager();
		DisplayAbout aboutDialog = new DisplayAbout();
		aboutDialog.show(fm, "fragment_edit_name");
		if (bottomSheetStorageFragment!=null)
			bottomSheetStorageFragment.dismiss();
	}

	/**
	 * In the pro build this does nothing and the sheet stays open.
	 */
	@Override
	public void BottomSheetProThemeClick() {
		if (light) {
			if (bottomSheetStorageFragment!=null)
				bottomSheetStorageFragment.dismiss();

			Utils.showLightMessageBox(this);
		}
	}

	@Override
	public void BottomSheetSelectTheme( String args) {
		// The black theme is refused in the light build; every other theme name is saved.
		if ((light) && (args.equals("CustomActionBarThemeBLACK"))) {
			if (bottomSheetStorageFragment!=null)
				bottomSheetStorageFragment.dismiss();

			Utils.showLightMessageBox(this);
		}else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("theme", args);
			// commit writes the preference synchronously, so the theme is stored before this
			// activity finishes and a fresh instance is started.
			editor.commit();
			finish();
			Intent intent = new Intent(this, getClass());
			startActivity(intent);
			if (bottomSheetStorageFragment!=null)
				bottomSheetStorageFragment.dismiss();
		}
	}
	
	public void showBottomSheetMoreItems() {
		// A new sheet is created on every call and replaces the previous reference.
		bottomSheetStorageFragment= new BottomSheetMoreOptions();
		bottomSheetStorageFragment.show(getSupportFragmentManager(), bottomSheetStorageFragment.getTag());
	}


	public void cleanup_database()
	{
		// Does nothing when no adapter is open, so repeated calls are harmless.
		if (gdba!=null)//cleanup, important after return from called activity
		{
			gdba.close();
			gdba=null;
		}
	}
		
    @Override
    public void onBackPressed() {	//cleanup and quit
    	cleanup_database();
    	finish();
    }


	public void forceTabsUnder()
	{
		try
		{
			ActionBar actionBar = getSupportActionBar();
			// Calls a non-public ActionBar method through reflection; any exception is swallowed
			// and the bar stays as it was.
			Method m = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			m.setAccessible(true);
			m.invoke(actionBar, false);
		}catch (Exception e){}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView so that the views inflated next use the chosen theme.
		UtilTheme.setCurrentTheme(this);

		setContentView(R.layout.activity_main_screen);
		viewPager = (ViewPager) findViewById(R.id.mainscreen_pager);
		actionBar =  getSupportActionBar();

		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0);

		// Replaces all display options with the custom view only, which hides the default title
		// and home elements.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Inflate your custom layout
		final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_master,
				null);
		// Apply the custom view
		actionBar.setCustomView(actionBarLayout);


		light=Utils.isLightVersion(getApplicationContext());
		if(light)
			tabs = Arrays.copyOf(tabsLight, tabsLight.length);
		else
			tabs = Arrays.copyOf(tabsPro, tabsPro.length);
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabs.length);
		loadhistory();
		loadapphistory();
		Log.v("sqlitemastertag", "running");
		viewPager.setAdapter(mAdapter);
		// Keeps at most four pages alive: four in the pro build, and four of five in the light
		// build, so one page may be destroyed and rebuilt.
		viewPager.setOffscreenPageLimit((tabs.length<=4)?tabs.length:4);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		for (int i = 0; i < tabs.length; i++)
		{
			tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		}
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				lastSelTab=tab.getText().toString();
				if (alltabs_loaded)
		    		Utils.conf_set_lastTabSelection(lastSelTab, SQLiteMaster.this);
				// Fragments are indexed by tab position and may still be null if the page has not
				// been created, hence the null checks.
				Fragment f= mAdapter.fragments[tab.getPosition()];
				if ((f!=null) && (f instanceof TabStorageFragment))
				{
					TabStorageFragment ts= (TabStorageFragment) f;
					ts.refresh_req();
				}
				if ((f!=null) && (f instanceof TabHistoryFragment))
				{
					TabHistoryFragment th= (TabHistoryFragment) f;
					th.loadHistory(false);
				}
				if ((f!=null) && (f instanceof TabSchedulerFragment))
				{
					TabSchedulerFragment ts= (TabSchedulerFragment) f;
					ts.refresh();
				}
				// Keeps the pager in step when the user taps a tab; page swipes update the tab
				// through the page change listener.
				viewPager.setCurrentItem(tab.getPosition());

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Only the apps tab reacts to reselection, by refreshing its list.
				Fragment f= mAdapter.fragments[tab.getPosition()];
				if ((f!=null) && (f instanceof TabAppsFragment))
				{
					TabAppsFragment ta= (TabAppsFragment) f;
					ta.refresh();
				}
			}
		});


		ImageView imgViewBuyPRo= (ImageView) findViewById(R.id.imagebuypro);
		if (!light)
			imgViewBuyPRo.setVisibility(View.GONE);
		else
			imgViewBuyPRo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//show buy full version quick message
					Utils.showLightMessageBox(SQLiteMaster.this);
				}
			});

		ImageView imgViewMoreItems= (ImageView) findViewById(R.id.imagemoreitems);
		imgViewMoreItems.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBottomSheetMoreItems();
			}
		});

		// Only the storage and recent labels map to pages; any other saved label leaves the pager
		// on its current page.
		lastSelTab=Utils.conf_get_lastTabSelection(this, tabs[0]);
		if (lastSelTab.equals(TAB_STORAGE))
			viewPager.setCurrentItem(0);
		else if (lastSelTab.equals(TAB_HISTORY))
			viewPager.setCurrentItem(1);
		// From here on, tab selections are saved as the last tab.
		alltabs_loaded=true;

		versionName= Utils.getAppVersionName(getApplicationContext());
		pkgName=getPackageName();
		
		if (Utils.isLightVersion(this))	Utils.showWelcomeMessageBox(this, getAppDataFolder());
		Utils.createAnEmptyFileMarker(getAppDataFolder());//create an empty marker file
		copyBusyBoxFile();
		copySqliteFile();

		forceTabsUnder();

		if (Utils.isLightVersion(this)){
			TextView zzz=(TextView)findViewById(R.id.actTitleShort);
			zzz.setText("light");
		}

		String log_fileName=getAppDataFolder()+"/sqlitemaster.log";
		FileLog.open(log_fileName, 2, 30000);
		FileLog.v(TAG, "init:" + "device= "+ Build.VERSION.RELEASE+" "+Build.VERSION.SDK+" "+System.getProperty("os.arch") + "app= "+Utils.getAppVersionName(this));

		// Runs after copyBusyBoxFile, so a configured busybox that exists on disk overrides the
		// extracted one. An empty string means no path is configured.
		String path= Utils.conf_get_UseBusyBoxPath(this);
		if (!path.equals("")){
			File fpath=new File(path);
			FileLog.v(TAG, "init:system busybox path was configured, path=" + path);
			if (fpath.exists()) {
				RootUtils.setBusyboxPath(path, this);
				FileLog.v(TAG, "init:system busybox is present, setting busybox path=" + path);
			}
			else
				FileLog.v(TAG, "init:system busybox is not present, path=" + path);
		}
		// The configured su path is applied only when the file exists.
		path= Utils.conf_get_UseSuPath(this);
		if (!path.equals("")){
			File fpath=new File(path);
			if (fpath.exists()) {
				RootUtils.setSuPath(path);
				FileLog.v(TAG, "init:setting system su path from config=" + path);
			}
			else
				FileLog.v(TAG, "init:system su path from config is not present=" + path);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Below Marshmallow the result is ignored after super.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		FileLog.v(TAG, "init:activity calling storage request");
		// If the storage tab has not been created yet, the activity restarts with its original
		// intent instead of forwarding the result.
		if ((mAdapter==null) || (mAdapter.tabstorage==null)) {
			FileLog.v(TAG, "init:activity restarting");
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		else
		{
			FileLog.v(TAG, "init:storage onRequestPermissionsResult1 " );
			mAdapter.tabstorage.onRequestPermissionsResult1(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)//no menu
    {
        return true;
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	// The home button closes the database and finishes through onBackPressed; super is
        	// still called afterwards.
        	case android.R.id.home:
                this.onBackPressed();
                break;	
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

}
