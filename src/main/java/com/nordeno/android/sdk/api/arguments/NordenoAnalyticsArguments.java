package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.NordenoAnalytics;

public class NordenoAnalyticsArguments extends ServiceArguments {


    private NordenoAnalytics mNordenoAnalytics;

    public NordenoAnalyticsArguments(NordenoAnalytics nordenoAnalytics){

        // Stored by reference, so later changes to nordenoAnalytics show through
        // getNordenoAnalytics.
        mNordenoAnalytics = nordenoAnalytics;
    }

    public NordenoAnalytics getNordenoAnalytics(){
        return mNordenoAnalytics;
    }

}
