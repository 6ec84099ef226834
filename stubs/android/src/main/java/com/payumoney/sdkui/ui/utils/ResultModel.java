// Stand-in for the PayUmoney SDK's result model; not the real library. It carries no error.
package com.payumoney.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultModel implements Parcelable {
    public ResultModel() {}

    public String getError() { return null; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {}

    public static final Parcelable.Creator<ResultModel> CREATOR = new Parcelable.Creator<ResultModel>() {
        @Override public ResultModel createFromParcel(Parcel in) { return new ResultModel(); }

        @Override public ResultModel[] newArray(int size) { return new ResultModel[size]; }
    };
}
