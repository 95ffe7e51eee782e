package com.game.andbzh.truthordare.ws;

import android.content.Context;

import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.ActionDeserializer;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.data.gage.VeriteDeserializer;
import com.game.andbzh.truthordare.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * la classe métier chargée de la recupération des données en Web
 *
 */

public class GageParser {

    /** Tag de log */
    private static final String TAG = GageParser.class.getName();

    /**
     * Instance permettant le parsage du json
     */
    private Gson gson = null;

    /** Contexte de l'appelant */
    private Context mContext;

    /** Adresse du fichier JSON contenant les Actions */
    private static final String DL_DARE = "http://www.gages.example/dare_json.php";

    /** Adresse du fichier JSON contenant les Vérités */
    private static final String DL_TRUTH = "http://www.gages.example/truth_json.php";

    /**
     * Cree une service de récupération des données JSON de gages
     *
     * @param aContext -> le contexte de l'appelant
     */
    public GageParser(Context aContext) {

        // creation du gson avec les deserializers des actions et verites
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Action.class, new ActionDeserializer());
        gsonBuilder.registerTypeAdapter(Verite.class, new VeriteDeserializer());
        gson = gsonBuilder.create();

        mContext = aContext;

    }

    /**
     * Permet de telecharger le fichier JSON contenant les Actions en ligne, puis
     * parser le JSON en actions et le retourner en liste
     *
     * @return la liste d'actions parsés ou null en cas de pb
     */
    public ArrayList<Action> initDare() {
        ArrayList<Action> listActions = null;
        String nameFile = "dataD.json";
        // A failed download gives null, rather than the file that an earlier download left.
        if (!downloadJsonFile(DL_DARE, nameFile))
            return listActions;

        try {
            FileInputStream inputStream = mContext.openFileInput(nameFile);
            InputStreamReader reader = new InputStreamReader(inputStream,Charset.forName("iso-8859-1"));
            Type typeToken = new TypeToken<ArrayList<Action>>() {
            }.getType();

            long time = System.currentTimeMillis();
            listActions = gson.fromJson(reader, typeToken);
            reader.close();
            if (listActions != null)
                Log.e(TAG, "Temps parsing de " + listActions.size() + " actions = " + (System.currentTimeMillis() - time) + "ms");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listActions;
    }

    /**
     * Permet de telecharger le fichier JSON contenant les Vérités en ligne, puis
     * parser le JSON et le retourner en liste
     *
     * @return la liste de vérités parsés ou null en cas de pb
     */
    public ArrayList<Verite> initTruth() {
        ArrayList<Verite> listVerites = null;
        String nameFile = "dataT.json";
        // A failed download gives null, rather than the file that an earlier download left.
        if (!downloadJsonFile(DL_TRUTH, nameFile))
            return listVerites;
        try {
            FileInputStream inputStream = mContext.openFileInput(nameFile);
            InputStreamReader reader = new InputStreamReader(inputStream,Charset.forName("iso-8859-1"));
            Type typeToken = new TypeToken<ArrayList<Verite>>() {
            }.getType();

            long time = System.currentTimeMillis();
            listVerites = gson.fromJson(reader, typeToken);
            reader.close();
            if (listVerites != null)
                Log.e(TAG, "Temps parsing de " + listVerites.size() + " vérités = " + (System.currentTimeMillis() - time) + "ms");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listVerites;
    }

    /**
     * Permet de télécharger un fichier d'une adresse URL
     *
     * @param aURL
     *            -> l'adresse du fichier à télécharger
     * @param nameFile
     *            -> le nom du fichier local de destination
     * @return true si ok, false sinon
     */
    private boolean downloadJsonFile(String aURL, String nameFile) {
        boolean res = false;
        try {
            URL url = new URL(aURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            FileOutputStream fileOutput = mContext.openFileOutput(nameFile, Context.MODE_PRIVATE);

            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            inputStream.close();
            fileOutput.close();
            res = true;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }
}
