/*
 * Deserializes a JSON response into a BaseResponse holding a Challenge. Each call builds its own
 * Gson, so the supplied adapter governs every Date field for that parse only.
 */
package app.challenges.parser;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge;

import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse;

import java.util.Date;

public class ChallengeParser extends BaseResponse<Challenge> {

    public static ChallengeParser fromJson(String json, TypeAdapter<Date> dateAdapter) {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, dateAdapter)
                .create().fromJson(json, ChallengeParser.class);
    }
}
