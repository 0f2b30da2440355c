/*
 * Deserializes a JSON response into a BaseResponse holding a ChallengeItem. A new Gson is built on
 * each call, so the caller's adapter decides how every Date is read in that one parse.
 */
package app.challenges.parser;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeItem;

import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse;

import java.util.Date;

public class ChallengeItemParser extends BaseResponse<ChallengeItem> {

    public static ChallengeItemParser fromJson(String json, TypeAdapter<Date> dateAdapter) {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, dateAdapter)
                .create().fromJson(json, ChallengeItemParser.class);
    }
}
