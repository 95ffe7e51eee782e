/*
 * Shared JSON mapping for gages, reached through Gson by ActionDeserializer and
 * VeriteDeserializer. serializeGage flattens an IGage into one object, with 0/1 integers for its
 * flags and one key per language text. deserializeGage reads the same keys back into a gage the
 * caller has already created and returns that same object. Because both methods use identical key
 * names, a written entry can be read back; mEnonce and mShow are not part of the format.
 */
package com.game.andbzh.truthordare.data.gage;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public abstract class IGageDeserializer<T> implements JsonDeserializer<T>, JsonSerializer<T>
{
/*
    "_id": "1",
    "hh": 0,
    "hg": 1,
    "hb": 0,
    "fh": 0,
    "fg": 1,
    "fb": 0,
    "pto": 3,
    "desc_fr": "Français valeur",
    "desc_en": "English value",
    "desc_it": "italiano valore",
    "desc_es": "español valor",
    "desc_de": "Deutsch Wert",
    "desc_pt": "português valor",
    "level": 1
*/


    public JsonElement serializeGage(IGage aGage, Type typeOfSrc, JsonSerializationContext context)
    {
        // The sample above shows _id as the string "1". Gson's getAsInt below also accepts such a
        // numeric string, so both forms load.
        final JsonObject obj = new JsonObject();
        obj.addProperty("_id", aGage.mId);
        // Booleans are written as the numbers 1 and 0, matching the integer flags in the sample.
        obj.addProperty("isactif", aGage.mIsActive ? 1 : 0);
        obj.addProperty("iscustom", aGage.mIsCustom? 1 : 0);

        // Keys starting with h are the men's slot 0 and keys starting with f the women's slot 1.
        // The second letter, h, g or b, picks the hetero, gay or bi array.
        obj.addProperty("hh", aGage.mIsForHetero[0] ? 1 : 0);
        obj.addProperty("hg", aGage.mIsForGay[0] ? 1 : 0);
        obj.addProperty("hb", aGage.mIsForBi[0] ? 1 : 0);
        obj.addProperty("fh", aGage.mIsForHetero[1] ? 1 : 0);
        obj.addProperty("fg", aGage.mIsForGay[1] ? 1 : 0);
        obj.addProperty("fb", aGage.mIsForBi[1] ? 1 : 0);
        obj.addProperty("pto", aGage.mTo);
        obj.addProperty("desc_fr", aGage.mEnonceFR);
        obj.addProperty("desc_en", aGage.mEnonceEN);
        obj.addProperty("desc_it", aGage.mEnonceIT);
        obj.addProperty("desc_es", aGage.mEnonceES);
        obj.addProperty("desc_de", aGage.mEnonceDE);
        obj.addProperty("desc_pt", aGage.mEnoncePT);
        obj.addProperty("level", aGage.mType);

        return obj;
    }

    public IGage deserializeGage(final JsonElement json, Type typeOfT, JsonDeserializationContext context, IGage aGage) throws JsonParseException {


        // The input must be a JSON object holding every key read below. A non-object fails this
        // cast, and a missing key makes node.get return null, so the call that follows throws.
        final JsonObject node = (JsonObject)json;
        aGage.mId = node.get("_id").getAsInt();

        // Any non-zero integer counts as true, so 2 reads as true and 0 as false; output from
        // serializeGage round-trips to the same flags.
        aGage.mIsActive = node.get("isactif").getAsInt() != 0;
        aGage.mIsCustom = node.get("iscustom").getAsInt() != 0;

        aGage.mIsForHetero[0] = node.get("hh").getAsInt() != 0;
        aGage.mIsForGay[0] = node.get("hg").getAsInt() != 0;
        aGage.mIsForBi[0] = node.get("hb").getAsInt() != 0;
        aGage.mIsForHetero[1] = node.get("fh").getAsInt() != 0;
        aGage.mIsForGay[1] = node.get("fg").getAsInt() != 0;
        aGage.mIsForBi[1] = node.get("fb").getAsInt() != 0;
        aGage.mTo = node.get("pto").getAsInt();
        aGage.mEnonceFR = node.get("desc_fr").getAsString();
        aGage.mEnonceEN = node.get("desc_en").getAsString();
        aGage.mEnonceIT = node.get("desc_it").getAsString();
        aGage.mEnonceES = node.get("desc_es").getAsString();
        aGage.mEnonceDE = node.get("desc_de").getAsString();
        aGage.mEnoncePT = node.get("desc_pt").getAsString();
        // The level is stored unchecked, so values outside TYPE_NORMAL..TYPE_HOT pass through.
        aGage.mType = node.get("level").getAsInt();

        // Loaded entries keep the "iscustom" read above (0 from the server, 1 in an exported file),
        // with mShow at 0.
        aGage.mShow = 0;

        // Returns the caller's own object, which the subclass adapters cast back to their type.
        return aGage;
    }
}
