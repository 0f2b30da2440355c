package app.challenges.parser;

import com.google.gson.d_2;
import com.google.gson.h_2;
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge;

import common.ApiResponse;

import java.util.Date;

public class ChallengeParser extends ApiResponse<Challenge> {

    public static ChallengeParser fromJson(String json, h_2<Date> dateAdapter) {
        // A new d_2 is built on each call, so dateAdapter applies only to this parse.
        return new d_2()
                .c(Date.class, dateAdapter)
                .b().l(json, ChallengeParser.class);
    }
}
