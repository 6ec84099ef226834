// Stand-in for the PayUmoney SDK's transaction response; not the real library.
// It always answers unpaid: status FAILED, PayU response "{}".
package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse implements Parcelable {
    public enum TransactionStatus { SUCCESSFUL, FAILED, CANCELLED }

    private final TransactionStatus transactionStatus;
    private final String payuResponse;

    public TransactionResponse() { this(TransactionStatus.FAILED, "{}"); }

    private TransactionResponse(TransactionStatus status, String payuResponse) {
        this.transactionStatus = status;
        this.payuResponse = payuResponse;
    }

    public TransactionStatus getTransactionStatus() { return transactionStatus; }

    public String getPayuResponse() { return payuResponse; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(transactionStatus.name());
        out.writeString(payuResponse);
    }

    public static final Parcelable.Creator<TransactionResponse> CREATOR = new Parcelable.Creator<TransactionResponse>() {
        @Override public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(TransactionStatus.valueOf(in.readString()), in.readString());
        }

        @Override public TransactionResponse[] newArray(int size) { return new TransactionResponse[size]; }
    };
}
