package com.milevia.network;

import com.milevia.dailyebasket.R;
import com.milevia.other.Controller;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the shop server, whose address is the string resource base_url.
 * It is built when this class is first used, so the Controller must have been created by then.
 */
public class ApiClient {

    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Controller.getInstance().getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
