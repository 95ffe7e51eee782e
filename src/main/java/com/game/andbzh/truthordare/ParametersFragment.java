/*
 * Settings screen that loads stored preferences into three checkboxes and a language spinner, and
 * saves all of them back whenever any one of them changes. When the chosen language differs from
 * the stored one, it switches the app locale and tells the dare database about it. The refresh
 * button starts a GageUpdaterService run with this fragment as its listener. onUpdateProgress then
 * reports the outcome and turns the button back on.
 */
package com.game.andbzh.truthordare;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.Log;
import com.game.andbzh.truthordare.ws.GageUpdaterService;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Locale;

public class ParametersFragment extends Fragment implements GageUpdaterService.IGageUpdater {
    private CheckBox cbPrefOver18;
    private CheckBox cbPrefAutoUploadPic;
    private CheckBox cbSuggestAdmin;
    private Button btRefreshDare;
    private Spinner spChangeLang;

    public final static String TAG = "ParametersFragment";

    public ParametersFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "ParametersFragment created view");
        // Each view's widgets are looked up again here, so the fields always point at the current
        // layout.
        View view = inflater.inflate(R.layout.fragment_parameters, container, false);

        // get xml compo
        cbPrefOver18 = ( CheckBox ) view.findViewById( R.id.cbPrefOver18);
        btRefreshDare = ( Button ) view.findViewById( R.id.btPrefRefreshDare);
        spChangeLang = ( Spinner ) view.findViewById( R.id.spPrefChangeLang);
        cbPrefAutoUploadPic  = ( CheckBox ) view.findViewById( R.id.cbPrefAutoUploadPic);
        cbSuggestAdmin  = ( CheckBox ) view.findViewById( R.id.cbSuggestAdmin);
        
        // init prefs
        getPref();

        // save prefs
        cbPrefOver18.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePref();
            }
        });
    
        // save prefs
        cbPrefAutoUploadPic.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePref();
            }
        });
        
        // save prefs
        cbSuggestAdmin.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePref();
            }
        });
       
        // refresh dares
        btRefreshDare.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               refreshDare();
            }
        });
        
        // language changed
        spChangeLang.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can also report its initial selection here; savePref compares codes,
                // so an unchanged language only re-saves the same values.
                savePref();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
       });
        
        // The button starts enabled on every new view, even if an earlier refresh disabled it on a
        // previous view.
        btRefreshDare.setEnabled(true);
        
        return view;
    }

    /**
     * Reads every control at once and saves all four preferences together, so a change to any
     * single control rewrites the whole set.
     */
    private void savePref() {
         final boolean bOver18 = cbPrefOver18.isChecked();
         final boolean bAutoUpload = cbPrefAutoUploadPic.isChecked();
         final boolean bAutoSuggestFixDare = cbSuggestAdmin.isChecked();
         
         final String sLang = (String)spChangeLang.getSelectedItem();
         
         // The spinner holds display names, which are turned into the config code that is stored
         // and compared.
         final String langCode = PreferenceManager.getConfigFromLongName(getActivity(), sLang );
         
         final String currentLanguage = PreferenceManager.getLanguage(getActivity());
        
        // The check runs before saveLanguage below; saving first would make the stored language
        // equal the new one and the switch would never happen.
        if (!currentLanguage.equals( langCode) ){
            // change language
            changeLangage( langCode);
            
            if( getActivity()!= null){
                // The notice is shown only while the fragment is attached to an activity.
                Crouton.makeText(getActivity(), R.string.pref_toast_change_lang, Style.INFO ).show();
            }
        }
        
        // save in pref
        PreferenceManager.saveOver18(getActivity(), bOver18);
        PreferenceManager.saveAutoUpload(getActivity(), bAutoUpload);
        PreferenceManager.saveLanguage(getActivity(), langCode);
        PreferenceManager.setAutoSuggestFixDare(getActivity(), bAutoSuggestFixDare);
    }

    private void getPref() {
        // check
        cbPrefOver18.setChecked(PreferenceManager.getOver18(getActivity()));
        
        cbPrefAutoUploadPic.setChecked(PreferenceManager.getAutoUpload(getActivity()));
        
        cbSuggestAdmin.setChecked( PreferenceManager.getAutoSuggestFixDare(getActivity()));
        
        String ln = PreferenceManager.getLanguage( getActivity());
        // The stored language code is mapped back to its spinner index, the reverse of the lookup
        // in savePref.
        spChangeLang.setSelection( PreferenceManager.getPosFromConfig( getActivity(), ln));
    }
    
    private void refreshDare() {
        // Disabling the button until onUpdateProgress turns it back on stops a second refresh from
        // starting while one is running.
        btRefreshDare.setEnabled(false);
        
        // This fragment is passed as the IGageUpdater, so results come back through
        // onUpdateProgress.
        GageUpdaterService gageUpdater = new GageUpdaterService( getActivity(), this, true);
        gageUpdater.execute( "");
    }

    /**
     * All UI work goes through runOnUiThread, so this callback may be called off the UI thread.
     * Status 2 means success, -2 says there is no connection, and -1 or 3 say that nothing new
     * was downloaded. Any other status leaves the button disabled.
     */
    @Override
    public void onUpdateProgress(Context aContext, int status) {
        // Results that arrive after the fragment has detached are dropped.
        if( getActivity() != null){
            if(status == STATUS_FINISH_WELL)
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable, because the fragment can detach
                        // between posting and running.
                        if( getActivity() != null){
                            Crouton.makeText( getActivity(), R.string.pref_toast_refresh_dare_well, Style.INFO).show();
                        }
                        
                        btRefreshDare.setEnabled(true);
                    }});
            }
            else if(status != STATUS_FINISH_ERROR && status != STATUS_FINISH_ALREADY_UP_TO_DATE)
            {
                // Within this branch only the no-connection status shows a message and turns the
                // button back on.
                if(status == STATUS_FINISH_ERROR_NO_CONNECTION)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            
                            if( getActivity() != null){
                                Crouton.makeText( getActivity(), R.string.error_no_connexion, Style.ALERT).show();
                            }
                            
                            btRefreshDare.setEnabled(true);
                        }});
                }
            }
            else
            {
                // Here the message string is the refresh-error one, but it uses the INFO style.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( getActivity() != null){
                            Crouton.makeText( getActivity(), R.string.pref_toast_refresh_dare_error, Style.INFO).show();
                        }
                        
                        btRefreshDare.setEnabled(true);
                    }});
            }
        }
    }

    /**
     * Builds a Locale from the code, makes it the default, and pushes it into both the fragment's
     * and the application's resources so strings resolve in the new language everywhere.
     * R.string.lang is read only after the update, so it yields the new language's value, which is
     * then handed to ToDSQLite.changeLang.
     */
    private void changeLangage(String aConfig) {

        Locale locale = new Locale(aConfig);
        Locale.setDefault(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        getActivity().getApplicationContext().getResources().updateConfiguration(conf, dm);
        final String lang = getResources().getString(R.string.lang);
        ToDSQLite.changeLang( lang);
    }

}
