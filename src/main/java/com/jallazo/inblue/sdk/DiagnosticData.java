/*
 * Carries a fixed set of device diagnostic counters and values, built through the nested Builder
 * and then passed between components as a Parcelable. Callers set whichever values they have on a
 * Builder, in any order, and then call build, which copies every builder field into a new
 * instance. Fields never set stay zero. The Parcel constructor reads ints and longs in the same
 * sequence that writeToParcel writes them, and toString prints all ten values on one line.
 */
package com.jallazo.inblue.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields stay public and mutable after build; the getters return them unchanged.
 */
public class DiagnosticData implements Parcelable {
    public int mNumberCcReset;
    public int mNumberSuccessfulCommands;
    public int mNumberFailedCommands;
    public long mTimeSinceReset;
    public int mSwVersionCc;
    public int mSwVersionRl78;
    public int mSynchronizationState;
    public long mDateLastSync;
    public long mTCount;
    public int mNumberTrxReset;

    /**
     * Copies the builder's primitive values, so later setter calls on the same builder do not
     * affect this instance.
     */
    public DiagnosticData(Builder builder) {
        mNumberCcReset = builder.mNumberCcReset;
        mNumberSuccessfulCommands = builder.mNumberSuccessfulCommands;
        mNumberFailedCommands = builder.mNumberFailedCommands;
        mTimeSinceReset = builder.mTimeSinceReset;
        mSwVersionCc = builder.mSwVersionCc;
        mSwVersionRl78 = builder.mSwVersionRl78;
        mSynchronizationState = builder.mSynchronizationState;
        mDateLastSync = builder.mDateLastSync;
        mTCount = builder.mTCount;
        mNumberTrxReset = builder.mNumberTrxReset;
    }

    /**
     * Read order and widths must match writeToParcel exactly. Three fields are longs, and reading
     * one of them with readInt would shift every later value.
     */
    public DiagnosticData(Parcel in) {
        mNumberCcReset = in.readInt();
        mNumberSuccessfulCommands = in.readInt();
        mNumberFailedCommands = in.readInt();
        mTimeSinceReset = in.readLong();
        mSwVersionCc = in.readInt();
        mSwVersionRl78 = in.readInt();
        mSynchronizationState = in.readInt();
        mDateLastSync = in.readLong();
        mTCount = in.readLong();
        mNumberTrxReset = in.readInt();
    }

    public int getNumberCcReset() {
        return mNumberCcReset;
    }

    public int getNumberSuccessfulCommands() {
        return mNumberSuccessfulCommands;
    }

    public int getNumberFailedCommands() {
        return mNumberFailedCommands;
    }

    public long getTimeSinceReset() {
        return mTimeSinceReset;
    }

    public int getSwVersionCc() {
        return mSwVersionCc;
    }

    public int getSwVersionRl78() {
        return mSwVersionRl78;
    }

    public int getSynchronizationState() {
        return mSynchronizationState;
    }

    public long getDateLastSync() {
        return mDateLastSync;
    }

    public long getTCount() {
        return mTCount;
    }

    public int getNumberTrxReset() {
        return mNumberTrxReset;
    }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DiagnosticData> CREATOR = new Creator<DiagnosticData>() {
        @Override
        public DiagnosticData createFromParcel(Parcel in) {
            return new DiagnosticData(in);
        }

        @Override
        public DiagnosticData[] newArray(int size) {
            return new DiagnosticData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the layout that DiagnosticData(Parcel) reads back.
        dest.writeInt(mNumberCcReset);
        dest.writeInt(mNumberSuccessfulCommands);
        dest.writeInt(mNumberFailedCommands);
        dest.writeLong(mTimeSinceReset);
        dest.writeInt(mSwVersionCc);
        dest.writeInt(mSwVersionRl78);
        dest.writeInt(mSynchronizationState);
        dest.writeLong(mDateLastSync);
        dest.writeLong(mTCount);
        dest.writeInt(mNumberTrxReset);
    }

    @Override
    public String toString() {
        // Prints all ten fields in declaration order as raw numbers, with no unit or date
        // conversion.
        return "Diagnostic Data{" +
                " mNumberCcReset = " + mNumberCcReset +
                ", mNumberSuccessfulCommands = " + mNumberSuccessfulCommands +
                ", mNumberFailedCommands = " + mNumberFailedCommands +
                ", mTimeSinceReset = " + mTimeSinceReset +
                ", mSwVersionCc = " + mSwVersionCc +
                ", mSwVersionRl78 = " + mSwVersionRl78 +
                ", mSynchronizationState = " + mSynchronizationState +
                ", mDateLastSync = " + mDateLastSync +
                ", mTCount = " + mTCount +
                ", mNumberTrxReset = " + mNumberTrxReset +
                '}';
    }

    /**
     * Fields default to zero, and each setter returns the builder so calls can be chained. For
     * example, new Builder().setNumberCcReset(2).setTCount(5L).build() yields an instance with
     * those two values and zeros elsewhere.
     */
    public static final class Builder {
        public int mNumberCcReset;
        public int mNumberSuccessfulCommands;
        public int mNumberFailedCommands;
        public long mTimeSinceReset;
        public int mSwVersionCc;
        public int mSwVersionRl78;
        public int mSynchronizationState;
        public long mDateLastSync;
        public long mTCount;
        public int mNumberTrxReset;

        public Builder setNumberCcReset(int numberCcReset) {
            mNumberCcReset = numberCcReset;
            return this;
        }

        public Builder setNumberSuccessfulCommands(int numberSuccessfulCommands) {
            mNumberSuccessfulCommands = numberSuccessfulCommands;
            return this;
        }

        public Builder setNumberFailedCommands(int numberFailedCommands) {
            mNumberFailedCommands = numberFailedCommands;
            return this;
        }

        public Builder setTimeSinceReset(long timeSinceReset) {
            mTimeSinceReset = timeSinceReset;
            return this;
        }

        public Builder setSwVersionCc(int swVersionCc) {
            mSwVersionCc = swVersionCc;
            return this;
        }

        public Builder setSwVersionRl78(int swVersionRl78) {
            mSwVersionRl78 = swVersionRl78;
            return this;
        }

        public Builder setSynchronizationState(int synchronizationState) {
            mSynchronizationState = synchronizationState;
            return this;
        }

        public Builder setDateLastSync(long dateLastSync) {
            mDateLastSync = dateLastSync;
            return this;
        }

        public Builder setTCount(long TCount) {
            mTCount = TCount;
            return this;
        }

        public Builder setNumberTrxReset(int numberTrxReset) {
            mNumberTrxReset = numberTrxReset;
            return this;
        }

        /**
         * May be called more than once; each call produces an independent instance from the
         * builder's current values.
         */
        public DiagnosticData build() {
            return new DiagnosticData(this);
        }
    }
}
