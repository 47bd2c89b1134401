package com.quarelia.sqlitemasterpro2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quarelia.sqlitemasterpro2.util.UtilTheme;

/**
 * Opens the file named by the "file" extra as plain text, lets the user edit it and writes it back
 * on save.
 */
public class NotepadActivity extends AppCompatActivity {
	String filePath=null;
	String currentText="";
	
	//Create activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilTheme.setCurrentTheme(this);
		setContentView(R.layout.activity_notepad);
		//Title bar
		ActionBar actionBar=getSupportActionBar();
		// Only the custom view is shown, so the standard title and home arrow are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0); // To remove the default shadow ActionBar has.
		actionBar.setCustomView((ViewGroup)getLayoutInflater().inflate (R.layout.actionbar_notepad, null));
		//No soft keypad please
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				
		// A missing "file" extra leaves filePath null, which is then passed straight to the read
		// and write helpers.
		Intent myintent=getIntent();
		filePath=myintent.getStringExtra("file");
		FileLog.v("sqlitemaster","noeteditor filePath="+filePath);
		//Load file content for display and editing
		try{
			// On any failure currentText is set to null, so the editor opens blank rather than
			// crashing, and save does not write the blank over the file it could not read.
			currentText=Utils.readAllDataFromFile(filePath);
		}
		catch (OutOfMemoryError e){
			currentText=null;
			Toast.makeText(getApplicationContext(), "Insufficient memory for loading "+filePath+". Error-"+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
			FileLog.v("sqlitemaster","noeteditor error="+e.getLocalizedMessage());
		}
		catch (Exception e) {
			currentText=null;
			Toast.makeText(getApplicationContext(), e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
			FileLog.v("sqlitemaster","noeteditor error="+e.getLocalizedMessage());
		}

		EditText aDisplay = findViewById(R.id.edtNoteDisplay);
		aDisplay.setText(currentText);
		String notePadFontSize= Utils.conf_get_NotePadFontSize(this);
		// The "default" setting keeps the layout's own text size; any other value must parse as an
		// integer or parseInt throws.
		if (!notePadFontSize.equals(settingconf1.FONT_SIZE_DEFAULT))
			aDisplay.setTextSize(Integer.parseInt(notePadFontSize));
		//Button to save changes and go back
		final ImageView btnBackToEditor = findViewById(R.id.imagesavenotepad);
		btnBackToEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText aDisplay = findViewById(R.id.edtNoteDisplay);
				try {
					if(currentText==null) throw new Exception("The file was not loaded, so it is not overwritten.");
					// Saving always overwrites the whole file with the editor contents.
					Utils.writeDataToFile(filePath,aDisplay.getText().toString());
					Toast.makeText(getApplicationContext(),"Changes are saved.",Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
					FileLog.v("sqlitemaster","noeteditor error="+e.getLocalizedMessage());
					// A failed write keeps the editor open with its text and returns no RESULT_OK.
					return;
				}
				setResult(RESULT_OK);
				finish();
				overridePendingTransition (R.anim.slide_in_left, R.anim.alpha_1_0);
		    }
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public void onBackPressed() {
		// Back leaves without saving and sets no result, discarding unsaved edits.
		finish();
		overridePendingTransition (R.anim.slide_in_left, R.anim.alpha_1_0);
	}
	// Home button in the action bar goes back
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();     
        }

        return super.onOptionsItemSelected(item);
    }
}
