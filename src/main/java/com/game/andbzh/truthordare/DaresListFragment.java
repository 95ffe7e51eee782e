/*
 * Shows the player's truths or dares as one to three tabbed lists, filtered by a search box and
 * switched between truths and dares by the action bar's list navigation. The tab host builds a
 * list fragment per level (0 normal, 1 sexy, 2 hot, the last two only when the over-18 preference
 * is set), and every refresh path passes the current type, level and the shared mCurFilter to
 * those fragments. Menu actions add an entry, switch all listed entries on or off, and import or
 * export custom entries. Export chains two loaders, custom dares first and then custom truths, and
 * writes the file only when the second finishes.
 */
package com.game.andbzh.truthordare;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.DateUtils;
import com.game.andbzh.truthordare.utils.FileDialog;
import com.game.andbzh.truthordare.utils.Log;
import com.game.andbzh.truthordare.ws.CustomExport;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class DaresListFragment extends Fragment implements ActionBar.OnNavigationListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The two loader ids only need to differ from each other so that onCreateLoader and
     * onLoadFinished can tell the dare query from the truth query.
     */
    public static final String    TAG                      = "DaresListFragment";
    private static final int      MENU_ITEM_SEARCH         = 1;
    private static final int      MENU_ITEM_ADD            = 2;
    private static final int      MENU_ITEM_ACTIVATE_ALL   = 3;
    private static final int      MENU_ITEM_DESACTIVATE_ALL = 4;
    private static final int      MENU_ITEM_EXPORT         = 5;
    private static final int      MENU_ITEM_IMPORT         = 6;
    private static final int      CUSTOM_DARE_LIST_LOADER  = 98756;
    private static final int      CUSTOM_TRUTH_LIST_LOADER = 87965;
    private static final String   EXT_FILE_DARE            = ".tod";
    /**
     * Search text trimmed by the query listener; null means no filter, and every call to
     * changeData and changeStateAllDare receives this same value.
     */
    private String                mCurFilter               = null;
    private FragmentTabHost       mTabHost;
    /**
     * Filled by the custom-dares loader during an export and read once the truth loader finishes;
     * it is only replaced when a cursor arrives.
     */
    private ArrayList<Action>     mCustomActions;
    private ArrayList<Verite>     mCustomVerites;

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "DaresListFragment created view");
        // The tab host is the whole view of this fragment, and its tabs live in the child fragment
        // manager, which is why they are looked up there by tag.
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.fragment_list_dares);

        // Each tab receives its level and the type selected in the action bar at this moment; a
        // later change of type reaches the tab through changeData instead.
        Bundle arg1 = new Bundle();
        arg1.putInt("level", 0);
        arg1.putInt("type", getCurrentType());
        mTabHost.addTab(mTabHost.newTabSpec("normal").setIndicator("Normal"),
                ListOfDareFragment.class, arg1);

        if (PreferenceManager.getOver18(getActivity())) {
            Bundle arg2 = new Bundle();
            arg2.putInt("level", 1);
            arg2.putInt("type", getCurrentType());
            mTabHost.addTab(mTabHost.newTabSpec("sexy").setIndicator("Sexy"),
                    ListOfDareFragment.class, arg2);

            Bundle arg3 = new Bundle();
            arg3.putInt("level", 2);
            arg3.putInt("type", getCurrentType());
            mTabHost.addTab(mTabHost.newTabSpec("hot").setIndicator("Hot"),
                    ListOfDareFragment.class, arg3);
        }

        // FragmentTabHost creates a tab's fragment only when it is first shown, so reloading here
        // keeps a newly shown tab in step with the type and filter chosen while it was hidden.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // A chaque fois qu'un fragment est affiché
                // on recharge sa liste
                FragmentManager fm = getChildFragmentManager();
                ListOfDareFragment listFragment = (ListOfDareFragment)fm.findFragmentByTag(tabId);
                if (listFragment != null) {
                    int level;
                    // The tab tag gives the level: "normal" is 0, "sexy" is 1, and any other tag,
                    // in practice "hot", is 2.
                    if (tabId.equalsIgnoreCase("normal")) {
                        level = 0;
                    } else if (tabId.equalsIgnoreCase("sexy")) {
                        level = 1;
                    } else {
                        level = 2;
                    }
                    listFragment.changeData(getCurrentType(), level, mCurFilter, false);
                }
                Log.d(TAG, "Fragment selectionnée = " + tabId);

            }
        });
        return mTabHost;
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }

    /**
     * Position 0 of the navigation spinner is truths and any other position is dares, the same
     * mapping that onNavigationItemSelected uses.
     */
    private int getCurrentType() {
        int newType;
        if (getActionBar().getSelectedNavigationIndex() == 0) {
            newType = DareProvider.TRUTHES;
        } else {
            newType = DareProvider.DARES;
        }
        return newType;
    }

    private void addNewDare() {

        Intent intent = new Intent(getActivity(), AddDareFragment.class);

        startActivity(intent);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // We've got our own items.
        setHasOptionsMenu(true);

        ActionBar actionBar = getActionBar();
        // List navigation turns the action bar title into the truth/dare spinner built from the
        // TypeGage array; onDetach switches back to standard mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Crée adaptater
        SpinnerAdapter spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.TypeGage, R.layout.item_simple_item);

        actionBar.setListNavigationCallbacks(spinnerAdapter, this);

    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Récupère le type de gage demandé action ou vérité
        int newType;
        if (itemPosition == 0) {
            newType = DareProvider.TRUTHES;
        } else {
            newType = DareProvider.DARES;
        }
        // The tabs are reloaded with the type from the chosen position and the current filter, so
        // a search survives a switch between truths and dares.
        refreshData(newType, mCurFilter);
        return true;
    }

    /**
     * Tabs whose fragment does not exist yet, never shown or not added because of the over-18
     * setting, come back null and are skipped; they load when shown through onTabChanged.
     */
    private void refreshData(int type, String filter) {
        FragmentManager fm = getChildFragmentManager();
        ListOfDareFragment listFragmentNormal = (ListOfDareFragment)fm.findFragmentByTag("normal");
        ListOfDareFragment listFragmentSexy = (ListOfDareFragment)fm.findFragmentByTag("sexy");
        ListOfDareFragment listFragmentHot = (ListOfDareFragment)fm.findFragmentByTag("hot");

        if (listFragmentNormal != null) {
            listFragmentNormal.changeData(type, 0, filter, false);
        }
        if (listFragmentSexy != null) {
            listFragmentSexy.changeData(type, 1, filter, false);
        }
        if (listFragmentHot != null) {
            listFragmentHot.changeData(type, 2, filter, false);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // The action bar is reached through the activity, so its mode is reset only while an
        // activity is still returned.
        if (getActivity() != null ) {
            if (getActionBar() != null) {
                getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
        // Réinitialise le gestionnaire de fragments enfants après le détachement
        try {
            // Clears the private child manager field that Fragment keeps, so the next
            // getChildFragmentManager call after reattaching builds a new manager instead of
            // reusing the one tied to the previous activity. If the field is missing under that
            // name, detaching fails with a RuntimeException.
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_SEARCH, Menu.NONE,
                "Search");
        item.setIcon(android.R.drawable.ic_menu_search);
        View searchView = SearchViewCompat.newSearchView(getActivity());
        SearchViewCompat.setMaxWidth(searchView, (int)getActivity().getResources()
                .getDimension(R.dimen.widthSearchView));

        // The search field is found by the platform id search_src_text and greyed; its text drives
        // mCurFilter.
        if (searchView != null) {
            // Mettre une couleur différente
            final int searchTextId = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            ((TextView)searchView.findViewById(searchTextId)).setTextColor(Color.GRAY);

            // Each change of text trims it, for example "  kiss " becomes "kiss" and "   " becomes
            // null, and reloads every existing tab with it.
            SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Called when the action bar search text has changed. Update
                    // the search filter and refresh the lists with this filter.
                    mCurFilter = newText != null && !newText.trim().equals("") ? newText
                            .trim() : null;
                    refreshData(getCurrentType(), mCurFilter);
                    return true;
                }
            });

        }

        MenuItem itemAdd = menu.add(Menu.NONE, MENU_ITEM_ADD, Menu.FIRST, R.string.menu_add_dare);
        itemAdd.setIcon(android.R.drawable.ic_menu_add);
        itemAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addNewDare();
                return true;
            }
        });
        // Activer tous les défis
        MenuItem itemActivateAll = menu.add(Menu.NONE, MENU_ITEM_ACTIVATE_ALL, Menu.FIRST + 1,
                R.string.menu_activate_all_dare);
        itemActivateAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                activateAllDare(getCurrentType(), mCurFilter, true);
                return true;
            }
        });

        // Désactiver tous les défis
        MenuItem itemDesactivateAll = menu.add(Menu.NONE, MENU_ITEM_DESACTIVATE_ALL,
                Menu.FIRST + 2,
                R.string.menu_desactivate_all_dare);
        itemDesactivateAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                activateAllDare(getCurrentType(), mCurFilter, false);
                return true;
            }
        });
        // Export all des defis
        MenuItem itemExportAll = menu.add(Menu.NONE, MENU_ITEM_EXPORT, Menu.FIRST + 2,
                R.string.menu_export_dare);
        itemExportAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                exportDare();
                return true;
            }
        });

        // Import all des defis
        MenuItem itemImportAll = menu.add(Menu.NONE, MENU_ITEM_IMPORT, Menu.FIRST + 2,
                R.string.menu_import_dare);
        itemImportAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                importDare();
                return true;
            }
        });
        // Above API 10 the native action bar can host the search view and show actions; below that
        // the search item stays a plain item without its view.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            item.setActionView(searchView);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            itemActivateAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            itemDesactivateAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            itemExportAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            itemImportAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items whose click listener returns true are consumed before this method runs, so the
        // search and add cases only return true here and everything else goes to the superclass.
        boolean success = true;
        switch (item.getItemId()) {

            case MENU_ITEM_SEARCH:
                // Le menu est traité par la searchView
                break;
            case MENU_ITEM_ADD:
                // Le menu est traité par l'action listener
                break;

            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Each existing tab updates its own list and state; the over-18 check keeps hidden levels from
     * being changed in storage when their tabs are not offered.
     */
    private void activateAllDare(int type, String filter, boolean isActif) {
        FragmentManager fm = getChildFragmentManager();
        ListOfDareFragment listFragmentNormal = (ListOfDareFragment)fm.findFragmentByTag("normal");
        ListOfDareFragment listFragmentSexy = (ListOfDareFragment)fm.findFragmentByTag("sexy");
        ListOfDareFragment listFragmentHot = (ListOfDareFragment)fm.findFragmentByTag("hot");

        if (listFragmentNormal != null) {
            listFragmentNormal.changeStateAllDare(type, 0, filter, isActif);
        }
        // A level whose tab was never opened has no list fragment: only its stored entries change.
        if (listFragmentSexy != null) {
            listFragmentSexy.changeStateAllDare(type, 1, filter, isActif);
        } else if (PreferenceManager.getOver18(getActivity())) {
            ListOfDareFragment.saveStateAllDare(getActivity(), type, 1, filter, isActif);
        }
        if (listFragmentHot != null) {
            listFragmentHot.changeStateAllDare(type, 2, filter, isActif);
        } else if (PreferenceManager.getOver18(getActivity())) {
            ListOfDareFragment.saveStateAllDare(getActivity(), type, 2, filter, isActif);
        }

    }

    private void exportDare() {
        // Récupèrer tous les defis ou verités qui sont personnalisés
        // init loader

        Bundle b = new Bundle();

        // Only the dare loader is started here; onLoadFinished then starts the truth loader and
        // writes the file.
        getLoaderManager().initLoader(CUSTOM_DARE_LIST_LOADER, b, this);
    }

    private void importDare() {
        // One CustomExport reads the chosen file and holds its parsed actions and truths for the
        // loop below.
        final CustomExport export = new CustomExport(getActivity());

        // The dialog is given the same extension that export appends to its file name.
        FileDialog fileDial = new FileDialog(EXT_FILE_DARE);

        // Set up a dialog and use the callback to retrieve file.

        fileDial.createFileDialog(getActivity(), new FileDialog.IFileDialogChoose() {

            @Override
            public void onFileChoosen(File aFile) {
                export.importCustom(aFile.getAbsolutePath());
                // Récupère les objet custom stockée dans le fichier d'import
                if ((export.getListActions() != null && export.getListActions().size() > 0)
                        || (export.getListVerites() != null && export.getListVerites().size() > 0)) {
                    if (export.getListActions() != null) {
                        for (Action act : export.getListActions()) {
                            insertDare(act);
                        }
                    }
                    if (export.getListVerites() != null) {
                        for (Verite ver : export.getListVerites()) {
                            insertDare(ver);
                        }
                    }

                } else {
                    Crouton.showText(getActivity(), "Error importing dare", Style.ALERT);
                }

            }

        });

    }

    /**
     * Any gage that is not an Action is stored as a truth.
     */
    private void insertDare(IGage aGage) {
        ContentValues values = DareProvider.getContentValue(aGage);
        if (aGage instanceof Action) {
            getActivity().getContentResolver()
                    .insert(DareProvider.CONTENT_URI_DARES, values);
        } else {
            getActivity().getContentResolver()
                    .insert(DareProvider.CONTENT_URI_TRUTHES, values);

        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both queries ask for the same projection and keep only rows whose iscustom column is 1;
        // an id other than the two loader ids yields a null loader.
        String[] projection = DareProvider.getProjection();
        // Condition is_custom
        String selection = "iscustom=1";

        CursorLoader cursorLoader = null;
        // Si c'est le loader des actions personnalisées
        if (CUSTOM_DARE_LIST_LOADER == id) {
            cursorLoader = new CursorLoader(getActivity(), DareProvider.CONTENT_URI_CUSTOM_DARES,
                    projection, selection, null,
                    null);

        } else if (CUSTOM_TRUTH_LIST_LOADER == id) {
            // Si c'est le loader des vérités personnalisées
            cursorLoader = new CursorLoader(getActivity(), DareProvider.CONTENT_URI_CUSTOM_TRUTHES,
                    projection, selection, null,
                    null);

        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The dare result is kept in mCustomActions; destroying this loader before starting the
        // truth one stops a reload of its cursor from running the chain again.
        if (loader.getId() == CUSTOM_DARE_LIST_LOADER) {
            if (data != null) {
               
                // An empty cursor gives an empty list, so a deleted entry is not exported again.
                mCustomActions = DareProvider.getAction(data);
                
               
            }
            //Destruction du loader de cursor
            getLoaderManager().destroyLoader(CUSTOM_DARE_LIST_LOADER);
            // Initialise le loader des vérité car action fini
            getLoaderManager().initLoader(CUSTOM_TRUTH_LIST_LOADER, null, this);
            
        } else if (CUSTOM_TRUTH_LIST_LOADER == loader.getId()) {
            // Reaching this branch means both queries have finished, so both lists are written
            // together into a single file.
            if (data != null) {
                mCustomVerites = DareProvider.getVerite(data);
            }
        // Either list may still be null here when its cursor was null.
        CustomExport export = new CustomExport(getActivity());
        //Ajout des actions, puis des vérité
        export.setListActions(mCustomActions);
        export.setListVerites(mCustomVerites);
        // Destruction du curseur
        getLoaderManager().destroyLoader(CUSTOM_TRUTH_LIST_LOADER);
         // Chemin d'export
        File sdcard = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file goes to the public Downloads directory as "DareList_" plus the date text from
        // DateUtils and the ".tod" extension.
        String nameFile = "DareList_" + DateUtils.getDateStr();
        String filePath = sdcard.getAbsolutePath() + "/" + nameFile + EXT_FILE_DARE;

        export.exportCustom(filePath);
           
        }
   

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity hands results to this fragment only; the tab shown started the request.
        Fragment current = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }



}
