/*
 * Gson adapter for Action in both directions. deserialize creates an empty Action and lets
 * IGageDeserializer.deserializeGage fill it from the JSON object, while serialize hands the gage
 * straight to serializeGage.
 */
package com.game.andbzh.truthordare.data.gage;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class ActionDeserializer extends IGageDeserializer<Action>
{
    @Override
    public Action deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        Action gage = new Action();
        // deserializeGage returns the same object it was given, so the cast gives back the new
        // Action.
        return (Action) deserializeGage(json, typeOfT, context, gage);
    }

    @Override
    public JsonElement serialize(Action gage, Type typeOfSrc, JsonSerializationContext context)
    {
        return serializeGage(gage, typeOfSrc, context);
    }
}
