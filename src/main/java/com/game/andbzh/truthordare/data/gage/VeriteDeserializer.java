/*
 * Gson adapter for Verite in both directions. deserialize creates an empty Verite for
 * deserializeGage to fill, and serialize hands the gage to the shared serializeGage.
 */
package com.game.andbzh.truthordare.data.gage;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class VeriteDeserializer extends IGageDeserializer<Verite>
{
    @Override
    public Verite deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Verite gage = new Verite();

        // deserializeGage returns the object passed in, so the cast yields the new Verite.
        return (Verite) deserializeGage(json, typeOfT, context, gage);
    }

    @Override
    public JsonElement serialize(Verite gage, Type typeOfSrc, JsonSerializationContext context)
    {
        return serializeGage(gage, typeOfSrc, context);
    }
}
