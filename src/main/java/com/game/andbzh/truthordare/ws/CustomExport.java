package com.game.andbzh.truthordare.ws;

import android.content.Context;

import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.ActionDeserializer;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.data.gage.VeriteDeserializer;
import com.game.andbzh.truthordare.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CustomExport {

    private static final String TAG = CustomExport.class.getName();

    /**
     * Contexte de l'appelant
     */
    private Context mContext;

    /**
     * Instance permettant le parsage du json des actions et verites
     */
    private Gson gson = null;

    /**
     * liste d'actions à exporter
     */
    private ArrayList<Action> listActions;

    /**
     * liste de vérité à exporter
     */
    private ArrayList<Verite> listVerites;

    /**
     * Cree une instance d'export / import de gages
     *
     * @param aContext -> le contexte de l'appelant
     */
    public CustomExport(Context aContext) {

        // creation du gson avec les deserializers des actions et verites
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Action.class, new ActionDeserializer());
        gsonBuilder.registerTypeAdapter(Verite.class, new VeriteDeserializer());
        gson = gsonBuilder.create();

        mContext = aContext;

    }

    /**
     * Methode appelée pour exporter des actions et vérité dans un fichier
     *
     * @param filePath -> le chemin vers le fichier
     */
    public void exportCustom(String filePath) {
        ArrayList<ArrayList> listDare = new ArrayList<>();
        if (listActions == null)
            listActions = new ArrayList<>();
        if (listVerites == null)
            listVerites = new ArrayList<>();

        listDare.add(listActions);
        listDare.add(listVerites);

        Log.e(TAG, "nombre de gages à exporter : " + listDare.size());

        String json = gson.toJson(listDare);
        Log.e(TAG, "json des gages : " + json);
        File aFile = new File(filePath);
        if (!aFile.exists())
            try {
                aFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "Impossible de créer le fichier sur la SDCARD");
                e.printStackTrace();
            }
        writeToFile(json, aFile);
    }

    /**
     * Methode appelée pour importer des actions et vérité venant d'un fichier
     *
     * @param filePath -> le chemin vers le fichier
     */
    public void importCustom(String filePath) {
        File aFile = new File(filePath);
        if (aFile.exists()) {
            String json = readFromFile(aFile);

            // parsage
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(json).getAsJsonArray();

            Type typeTokenAction = new TypeToken<ArrayList<Action>>() {
            }.getType();
            Type typeTokenVerite = new TypeToken<ArrayList<Verite>>() {
            }.getType();

            JsonElement element0 = array.get(0);
            JsonElement element1 = array.get(1);

            listActions = gson.fromJson(element0, typeTokenAction);
            listVerites = gson.fromJson(element1, typeTokenVerite);

            if (listActions != null) {
                for (IGage aGage : listActions) {
                    checkGage(aGage);
                }
            }
            if (listVerites != null) {
                for (IGage aGage : listVerites) {
                    checkGage(aGage);
                }
            }
        } else
            Log.e("ToD", "Le fichier à importer n'existe pas ... " + filePath);
    }

    /**
     * Methode appelée pour ajouter la version de l'action dans la langue, si elle n'est pas déjà renseignée.
     *
     * @param aGage -> L'action/vérité à vérifier
     */
    private void checkGage(IGage aGage) {
        if (aGage == null || aGage.mEnonce != null)
            return;
        switch (ToDSQLite.LANG) {
            case ToDSQLite.LN_FR:
                aGage.mEnonce = aGage.mEnonceFR;
                break;
            case ToDSQLite.LN_IT:
                aGage.mEnonce = aGage.mEnonceIT;
                break;
            case ToDSQLite.LN_ES:
                aGage.mEnonce = aGage.mEnonceES;
                break;
            case ToDSQLite.LN_DE:
                aGage.mEnonce = aGage.mEnonceDE;
                break;
            case ToDSQLite.LN_PT:
                aGage.mEnonce = aGage.mEnoncePT;
                break;
            default:
                aGage.mEnonce = aGage.mEnonceEN;
                break;
        }

    }

    /**
     * Getter de la liste d'actions
     *
     * @return la liste d'actions
     */
    public ArrayList<Action> getListActions() {
        return listActions;
    }

    /**
     * Setter de la liste d'actions
     *
     * @param listActionsNew la nouvelle liste d'actions
     */
    public void setListActions(ArrayList<Action> listActionsNew) {
        this.listActions = listActionsNew;
    }

    /**
     * Getter de la liste de vérité
     *
     * @return la liste de vérités
     */
    public ArrayList<Verite> getListVerites() {
        return listVerites;
    }

    /**
     * Setter de la liste de vérité
     *
     * @param listVeritesNew la nouvelle liste de vérités
     */
    public void setListVerites(ArrayList<Verite> listVeritesNew) {
        this.listVerites = listVeritesNew;
    }

    /**
     * Ecrit dans un fichier
     *
     * @param aLine le String à écrire
     * @param aFic le fichier
     * @return true si l'écriture a réussi, false sinon
     */
    static private boolean writeToFile(String aLine, File aFic) {
        boolean result = false;

        try {

            FileWriter fw = new FileWriter(aFic, false);

            fw.write(aLine);
            fw.flush();
            fw.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * lit le contenu d'un fichier
     *
     * @param aFic le fichier à lire
     * @return le contenu du fichier, sans retours à la ligne
     */
    static public String readFromFile(File aFic) {

        StringBuffer allFile = new StringBuffer();

        try {
            FileInputStream fr;

            fr = new FileInputStream(aFic);

            if (fr != null) {
                InputStreamReader inputreader = new InputStreamReader(fr);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    allFile.append(line);
                }
                buffreader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allFile.toString();
    }
}
