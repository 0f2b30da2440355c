package app.challenges.parser;

import com.google.gson.d_2;
import com.google.gson.h_2;
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeItem;

import common.ApiResponse;

import java.util.Date;

public class ChallengeItemParser extends ApiResponse<ChallengeItem> {

    public static ChallengeItemParser fromJson(String json, h_2<Date> dateAdapter) {
        // A fresh d_2 per call, so the given dateAdapter affects only this parse.
        return new d_2()
                .c(Date.class, dateAdapter)
                .b().l(json, ChallengeItemParser.class);
    }
}
