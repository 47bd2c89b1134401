/*
 * Presents a settings screen that loads stored preferences into spinners, check boxes and text
 * fields, then writes them back when the OK card is tapped. onCreate fills each widget from
 * Utils.conf_get_* values, and the three init methods build fixed option lists and select the
 * stored entry. The busybox and su check boxes each enable a path field, which is prefilled by
 * probing fixed filesystem locations for an executable binary. On OK, every value is saved through
 * Utils.conf_set_*, then the busybox and su paths are checked and pushed to RootUtils, and the
 * screen closes only if both checks pass.
 */
package com.quarelia.sqlitemasterpro2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SqliteMasterSettings extends AppCompatActivity {

	/**
	 * These widget fields stay null until onCreate binds them, and the click listeners created
	 * there read them later, so no listener may run before onCreate finishes.
	 */
	CheckBox chk_UseBusyBoxFromSystem = null;
	CheckBox chk_ShowHiddenFiles = null;
	CheckBox chk_fconstraint = null;
	CheckBox chk_rtrigger = null;
	EditText edtBusyBoxSystemPath = null;
	CheckBox chk_UseSuFromPath = null;
	EditText edtSuSystemPath = null;
	CardView cardSettingsOK = null;

	/**
	 * Probes six fixed locations in order and returns the first file that both exists and is
	 * executable, so a binary in /system/xbin wins over one in /sbin. Returns an empty string when
	 * none qualify, which leaves the path field empty after the box is ticked.
	 */
	String findBusyBoxDefaultPath()
	{
		File busybox = new File("/system/xbin/busybox");
		if ( busybox.exists() && busybox.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + busybox.getPath() );
			return busybox.getPath();
		}

		busybox = new File("/system/bin/busybox");
		if ( busybox.exists() && busybox.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + busybox.getPath() );
			return busybox.getPath();
		}
		
		busybox = new File("/su/xbin/busybox");
		if ( busybox.exists() && busybox.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + busybox.getPath() );
			return busybox.getPath();
		}

		busybox = new File("/su/bin/busybox");
		if ( busybox.exists() && busybox.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + busybox.getPath() );
			return busybox.getPath();
		}

		busybox = new File("/su/busybox");
		if ( busybox.exists() && busybox.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + busybox.getPath() );
			return busybox.getPath();
		}

		busybox = new File("/sbin/busybox");
		if ( busybox.exists() && busybox.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + busybox.getPath() );
			return busybox.getPath();
		}

		FileLog.v("sqlitemaster", "settings: system busybox, not present");
		return "";
	}
	
	/**
	 * Same probing as for busybox, over four locations ending at /su/bin/su. Unlike the busybox
	 * probe, it writes no log line when nothing is found before returning the empty string.
	 */
	String findSuDefaultPath()
	{
		File su = new File("/system/xbin/su");
		if ( su.exists() && su.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system su, present, path=" + su.getPath() );
			return su.getPath();
		}

		su = new File("/system/bin/su");
		if ( su.exists() && su.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system busybox, present, path=" + su.getPath() );
			return su.getPath();
		}

		su = new File("/su/xbin/su");
		if ( su.exists() && su.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system su, present, path=" + su.getPath() );
			return su.getPath();
		}

		su = new File("/su/bin/su");
		if ( su.exists() && su.canExecute() ) {
			FileLog.v("sqlitemaster", "settings: system su, present, path=" + su.getPath() );
			return su.getPath();
		}
		
		return "";
	}
	
	/**
	 * Builds "default" plus the sizes 8 through 18 (twelve entries) and selects the entry whose
	 * text equals the stored value. For example, a stored "14" matches index 7. If the stored text
	 * matches no entry, the loop selects nothing and the spinner stays on its first entry,
	 * "default".
	 */
	void initNotePadFontSize()
	{
		List<String> spinList = new ArrayList<String>();
		spinList.add("default");
		spinList.add("8");
		spinList.add("9");
		spinList.add("10");
		spinList.add("11");
		spinList.add("12");
		spinList.add("13");
		spinList.add("14");
		spinList.add("15");
		spinList.add("16");
		spinList.add("17");
		spinList.add("18");
		
		Spinner prefFontSizeSpinner = (Spinner)findViewById(R.id.spinner_SettingsNotePadFontSize);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, spinList);
		prefFontSizeSpinner.setAdapter(dataAdapter);
		
		String fontsz = Utils.conf_get_NotePadFontSize( this );
		for ( int i=0; i < spinList.size(); i++ ) {
			if ( spinList.get(i).toString().equals(fontsz) == true ) {
				prefFontSizeSpinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * The OK handler saves the selected entry's text, so the texts in this list are exactly what
	 * gets stored. Matching the stored value back to an entry depends on the two staying
	 * identical.
	 */
	void initTbleDisplayFontSize()
	{
		List<String> spinList = new ArrayList<String>();
		spinList.add("default");
		spinList.add("8");
		spinList.add("9");
		spinList.add("10");
		spinList.add("11");
		spinList.add("12");
		spinList.add("13");
		spinList.add("14");
		spinList.add("15");
		spinList.add("16");
		spinList.add("17");
		spinList.add("18");
		
		Spinner tblFontSizeSpinner = (Spinner)findViewById(R.id.spinner_SettingsTableDisplayFontSize);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, spinList);
		tblFontSizeSpinner.setAdapter(dataAdapter);
		
		String fontsz = Utils.conf_get_TableFontSize( this );
		for ( int i=0; i < spinList.size(); i++ ) {
			if ( spinList.get(i).toString().equals(fontsz) == true ) {
				tblFontSizeSpinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Nine entries: "default" plus the sizes 10 to 250. A stored "50" selects index 4, and a value
	 * outside the list leaves "default" selected.
	 */
	void initCursorWindowSize()
	{
		List<String> spinList = new ArrayList<String>();
		spinList.add("default");
		spinList.add("10");
		spinList.add("20");
		spinList.add("30");
		spinList.add("50");
		spinList.add("100");
		spinList.add("150");
		spinList.add("200");
		spinList.add("250");
		
		Spinner cursorSizeSpinner = (Spinner)findViewById(R.id.spinner_SettingsCursorWindowSize);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, spinList);
		cursorSizeSpinner.setAdapter(dataAdapter);
		
		String cursorsz = Utils.conf_get_CursorWindowSize( this );
		for ( int i=0; i < spinList.size(); i++ ) {
			if ( spinList.get(i).toString().equals(cursorsz) == true ) {
				cursorSizeSpinner.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied before setContentView so the layout inflated next uses it.
		UtilTheme.setCurrentTheme(this);

		setContentView(R.layout.activity_settings);

		// Replaces the standard action bar content with a custom inflated view and removes the
		// bar's shadow.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		bar.setElevation(0);
		bar.setCustomView((ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_settings, null));

		// Keeps the soft keyboard hidden when the screen opens, even though the layout holds
		// several text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The spinners are filled first, and the OK handler later looks them up again by id to
		// read their selections.
		initNotePadFontSize();
		initTbleDisplayFontSize();
		initCursorWindowSize();
		
		chk_ShowHiddenFiles = (CheckBox)findViewById(R.id.chk_ShowHiddenFiles);
		if ( Utils.conf_get_ShowHiddenFiles(this) == true ) {
			chk_ShowHiddenFiles.setChecked(true);
		} else {
			chk_ShowHiddenFiles.setChecked(false);
		}

		// Placing the selection at the text length puts the cursor at the end of the loaded value.
		// The same is done for the thumbnail and path fields below.
		EditText edtColWidthExtend = (EditText)findViewById(R.id.edtSettingsColWidthExtend);
		String widthext = Utils.conf_get_TableColExtWidth(this);
		edtColWidthExtend.setText(widthext);
		edtColWidthExtend.setSelection(widthext.length());

		chk_fconstraint = (CheckBox)findViewById(R.id.chk_fconstraint);
		if ( Utils.conf_get_fcEnabled(this) == true ) {
			chk_fconstraint.setChecked(true);
		} else {
			chk_fconstraint.setChecked(false);
		}

		chk_rtrigger = (CheckBox)findViewById(R.id.chk_rtrigger);
		if ( Utils.conf_get_rtEnabled(this) == true ) {
			chk_rtrigger.setChecked(true);
		} else {
			chk_rtrigger.setChecked(false);
		}
		
		EditText edtThumbWidth = (EditText)findViewById(R.id.edtBlobThumbnailWidth);
		String thumbWidth = Utils.conf_get_BlobThumbnailWidth(this);
		edtThumbWidth.setText(thumbWidth);
		edtThumbWidth.setSelection(thumbWidth.length());
		
		EditText edtThumbHeight = (EditText)findViewById(R.id.edtBlobThumbnailHeight);
		String thumbHeight = Utils.conf_get_BlobThumbnailHeight(this);
		edtThumbHeight.setText(thumbHeight);
		edtThumbHeight.setSelection(thumbHeight.length());
		
		chk_UseBusyBoxFromSystem = (CheckBox)findViewById(R.id.chk_UseBusyBoxFromSystem);
		edtBusyBoxSystemPath = (EditText)findViewById(R.id.edtBusyBoxSystemPath);
		// An empty stored path means the feature is off, so the box is unchecked and the field
		// disabled. Any other value means it is on, and the path is shown for editing.
		String busyBoxPath = Utils.conf_get_UseBusyBoxPath(this);
		if ( busyBoxPath.equals("") ) {
			chk_UseBusyBoxFromSystem.setChecked(false);
			edtBusyBoxSystemPath.setText("");
			edtBusyBoxSystemPath.setEnabled(false);
		} else {
			chk_UseBusyBoxFromSystem.setChecked(true);
			edtBusyBoxSystemPath.setText(busyBoxPath);
			edtBusyBoxSystemPath.setSelection(busyBoxPath.length());
		}
		// Ticking the box enables the field and fills it with the probed default, which may be
		// empty. Unticking disables and clears it.
		chk_UseBusyBoxFromSystem.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String path;
				if ( ((CheckBox)v).isChecked() == true ) {
					edtBusyBoxSystemPath.setEnabled(true);
					path = findBusyBoxDefaultPath();
					edtBusyBoxSystemPath.setText(path);
					edtBusyBoxSystemPath.setSelection(path.length());
				} else {
					// clear path and field
					edtBusyBoxSystemPath.setEnabled(false);
					edtBusyBoxSystemPath.setText("");
					// The empty path is stored at once rather than on OK, so unticking takes
					// effect even if the screen is left with back.
					Utils.conf_set_UseBusyBoxPath("", SqliteMasterSettings.this);
				}
			}
		});
		
		chk_UseSuFromPath = (CheckBox)findViewById(R.id.chk_UseSuFromPath);
		edtSuSystemPath = (EditText)findViewById(R.id.edtSuSystemPath);
		String suPath = Utils.conf_get_UseSuPath(this);
		if ( suPath.equals("") ) {
			chk_UseSuFromPath.setChecked(false);
			edtSuSystemPath.setText("");
			edtSuSystemPath.setEnabled(false);
		} else {
			chk_UseSuFromPath.setChecked(true);
			edtSuSystemPath.setText(suPath);
			edtSuSystemPath.setSelection(suPath.length());
		}
		// Mirrors the busybox box: ticking fills the field from findSuDefaultPath, and unticking
		// stores an empty su path immediately.
		chk_UseSuFromPath.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String path;
				if ( ((CheckBox)v).isChecked() == true ) {
					edtSuSystemPath.setEnabled(true);
					path = findSuDefaultPath();
					edtSuSystemPath.setText(path);
					edtSuSystemPath.setSelection(path.length());
				} else {
					// clear path and field
					edtSuSystemPath.setEnabled(false);
					edtSuSystemPath.setText("");
					Utils.conf_set_UseSuPath("", SqliteMasterSettings.this);
				}
			}
		});
		
		cardSettingsOK = (CardView)findViewById(R.id.cardSettingsOK); 
		cardSettingsOK.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This loop runs exactly once and serves as a block that break can leave.
					// Break skips finish(), so the screen stays open after a failed path check.
					// Every value saved before the checks stays saved either way.
					for ( int i = 0; i < 1; i++ ) {
						Spinner prefFontSizeSpinner = (Spinner)findViewById(R.id.spinner_SettingsNotePadFontSize);
						String notepadsz = prefFontSizeSpinner.getSelectedItem().toString();
						Utils.conf_set_NotePadFontSize( notepadsz, SqliteMasterSettings.this );

						prefFontSizeSpinner = (Spinner)findViewById(R.id.spinner_SettingsTableDisplayFontSize);
						String tblsz = prefFontSizeSpinner.getSelectedItem().toString();
						Utils.conf_set_TableFontSize( tblsz, SqliteMasterSettings.this );

						prefFontSizeSpinner = (Spinner)findViewById(R.id.spinner_SettingsCursorWindowSize);
						String cursorsz = prefFontSizeSpinner.getSelectedItem().toString();
						Utils.conf_set_CursorWindowSize( cursorsz, SqliteMasterSettings.this );
						
						EditText edtColWidthExtend = (EditText)findViewById(R.id.edtSettingsColWidthExtend);
						Utils.conf_set_TableColExtWidth( edtColWidthExtend.getText().toString(), SqliteMasterSettings.this );

						// Flags are stored as the strings "true" and "false" rather than as
						// booleans.
						if ( chk_fconstraint.isChecked() == true ) {
							Utils.conf_set_fcEnabled("true",SqliteMasterSettings.this);
						} else {
							Utils.conf_set_fcEnabled("false",SqliteMasterSettings.this);
						}

						if ( chk_rtrigger.isChecked() == true ) {
							Utils.conf_set_rtEnabled("true",SqliteMasterSettings.this);
						} else {
							Utils.conf_set_rtEnabled("false",SqliteMasterSettings.this);
						}

						EditText edtThumbWidth = (EditText)findViewById(R.id.edtBlobThumbnailWidth);
						Utils.conf_set_BlobThumbnailWidth( edtThumbWidth.getText().toString(), SqliteMasterSettings.this );

						EditText edtThumbHeight = (EditText)findViewById(R.id.edtBlobThumbnailHeight);
						Utils.conf_set_BlobThumbnailHeight( edtThumbHeight.getText().toString(), SqliteMasterSettings.this );
						
						if ( chk_ShowHiddenFiles.isChecked() == true ) {
							Utils.conf_set_ShowHiddenFiles("true",SqliteMasterSettings.this);
						} else {
							Utils.conf_set_ShowHiddenFiles("false",SqliteMasterSettings.this);
						}

						// This becomes false when the box is ticked but the field is empty, or the
						// named file does not exist. Only existence is tested here, not
						// executability as in the probe.
						boolean busyBoxOkay = true;
						if ( chk_UseBusyBoxFromSystem.isChecked() == true ) {
							String path = edtBusyBoxSystemPath.getText().toString();
							if ( path.equals("") == false ) {
								File busybox = new File(path);
								FileLog.v("sqlitemaster", "use system busybox checked");
								if ( busybox.exists() ) {
									Utils.conf_set_UseBusyBoxPath(path, SqliteMasterSettings.this);
									FileLog.v("sqlitemaster", "settings: system busybox was given to path=" + path);
									// The chosen path is applied to RootUtils right away as well
									// as being stored in the config.
									RootUtils.setBusyboxPath(path, SqliteMasterSettings.this);
									Toast.makeText(getApplicationContext(),
											"busybox will be used from path=" + path, Toast.LENGTH_LONG).show();
								} else {
									String msg = "busybox is not found in path=" + path +
											". Please provide a correct path or uncheck this setting.";
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_LONG).show();
									FileLog.v("sqlitemaster", msg);
									busyBoxOkay = false;
								}
							} else {
								busyBoxOkay = false;
								Toast.makeText(getApplicationContext(),
										"no path of busybox was given or uncheck this setting.", Toast.LENGTH_LONG).show();
								FileLog.v("sqlitemaster", 
										"settings: no path of busybox was given or uncheck this setting.");
							}
						} else {
							// When unticked, the stored path is cleared and RootUtils falls back
							// to the path from getDefaultBusyBoxPath.
							Utils.conf_set_UseBusyBoxPath("", SqliteMasterSettings.this);
							RootUtils.setBusyboxPath(RootUtils.getDefaultBusyBoxPath(SqliteMasterSettings.this), SqliteMasterSettings.this);
							FileLog.v("sqlitemaster", "settings: busybox unchecked.");
						}

						// Same validation for su. A missing file shows a toast but, unlike the
						// busybox case, writes no log line.
						boolean suOkay = true;
						if ( chk_UseSuFromPath.isChecked() == true ) {
							String path = edtSuSystemPath.getText().toString();
							if ( path.equals("") == false ) {
								File su = new File(path);
								FileLog.v("sqlitemaster", "use system su checked");
								if ( su.exists() ) {
									Utils.conf_set_UseSuPath(path, SqliteMasterSettings.this);
									FileLog.v("sqlitemaster", "settings: system su was given to path=" + path);
									RootUtils.setSuPath(path);
									Toast.makeText(getApplicationContext(),
											"su will be used from path=" + path, Toast.LENGTH_LONG).show();
								} else {
									suOkay = false;
									Toast.makeText(getApplicationContext(),
											"su is not found in path=" + path +
										". Please provide a correct path or uncheck this setting.", Toast.LENGTH_LONG).show();
								}
							} else {
								suOkay = false;
								Toast.makeText(getApplicationContext(),
										"no path of su was given or uncheck this setting.", Toast.LENGTH_LONG).show();
								FileLog.v("sqlitemaster", "settings: no path of su was given or uncheck this setting");
							}
						} else {
							Utils.conf_set_UseSuPath("", SqliteMasterSettings.this);
							// Unticked su resets RootUtils to its SU_COMMAND_DEF constant.
							RootUtils.setSuPath(RootUtils.SU_COMMAND_DEF);
							FileLog.v("sqlitemaster", "settings: su unchecked.");
						}

						// Both the busybox and su steps run before either break. A bad busybox
						// path therefore still lets the su path be checked and stored, and the
						// user sees toasts for both.
						if ( busyBoxOkay == false ) {
							break;
						}
						
						if ( suOkay == false ) {
							break;
						}
						
						// Reached only when both path checks passed or both boxes were unticked.
						SqliteMasterSettings.this.finish();
					}
				}
			});
		
		Button btnRootChecker = (Button)findViewById(R.id.buttonSettingsRootChecker);
		btnRootChecker.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes a package name to Utils.openInPlayStore and closes settings without
				// saving pending edits.
				Utils.openInPlayStore( "com.quarelia.rootcheck", SqliteMasterSettings.this );
				SqliteMasterSettings.this.finish();
			}
		});
		
		Button btnBusyBoxUpdate = (Button)findViewById(R.id.buttonSettingsBusyBox);
		btnBusyBoxUpdate.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the search term "BusyBox". As with the root checker button, unsaved changes
				// on this screen are dropped when it finishes.
				Utils.openInPlayStoreSearch( "BusyBox", SqliteMasterSettings.this );
				SqliteMasterSettings.this.finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item is routed to onBackPressed so it closes with the same transition as the
		// back key. The super call still runs afterwards for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		
		// Finishes without saving spinner or field changes. The only settings already stored are
		// the path clears done when a path box was unticked.
		this.finish();
		
		// Called after finish so the closing transition uses the slide-in and fade animations.
		overridePendingTransition( R.anim.slide_in_left, R.anim.alpha_1_0 );
	}
}
