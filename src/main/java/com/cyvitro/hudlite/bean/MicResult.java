/*
 * Parcelable pair of a result string and an int type, so it can travel inside Intents or Bundles.
 */
package com.cyvitro.hudlite.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MicResult implements Parcelable{
	String result;
	int tpye;
	
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getTpye() {
		return tpye;
	}
	public void setTpye(int tpye) {
		this.tpye = tpye;
	}
	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads in this same order, string then int. Changing one order
		// without the other scrambles the fields.
		dest.writeString(result);
		dest.writeInt(tpye);
		
	}
	
	public MicResult(Parcel source) {
		result=source.readString();
		tpye=source.readInt();
	}
	public static final Parcelable.Creator<MicResult> CREATOR = new Parcelable.Creator<MicResult>() {
		
		
		@Override
		public MicResult[] newArray(int size) {
			return new MicResult[size];
		}
		@Override
		public MicResult createFromParcel(Parcel source) {
			return new MicResult(source);
		}
	};
	
}
