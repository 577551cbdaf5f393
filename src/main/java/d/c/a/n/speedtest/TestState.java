/*
 * Defines the ordered phases of a speed test. next() moves by ordinal and stops at the last phase.
 * Each constant carries a mutable error flag; because enum constants are singletons, that flag is
 * shared process-wide until reset() clears every constant.
 */
package d.c.a.n.speedtest;

import android.os.Parcel;
import android.os.Parcelable;

public enum TestState implements Parcelable {
    NOT_STARTED,
    PRE_TEST_RUNNING,
    PING_RUNNING,
    DL_PREPARING,
    DL_STARTED,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED,
    ALREADY_COMPLETED;

    public boolean errorHappened = false;
    public static final TestState[] vals = values();

    TestState() {
    }

    public boolean errorHasOccurred() {
        return this.errorHappened;
    }

    public static void reset(){
        for (TestState state: vals){
            state.errorHappened = false;
        }
    }

    public TestState next() {
        // For example, JUST_COMPLETED gives ALREADY_COMPLETED, and ALREADY_COMPLETED returns
        // itself.
        return vals[Math.min(this.ordinal() + 1, vals.length - 1)];
    }

    public void setDidError() {
        this.errorHappened = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
        dest.writeByte(this.errorHappened ? (byte)1 : 0);
    }

    public static final Creator<TestState> CREATOR = new Creator<TestState>() {
        @Override
        public TestState createFromParcel(Parcel source) {
            TestState state = TestState.valueOf(source.readString());
            // This returns the existing singleton and overwrites its shared flag with the
            // parcelled value.
            state.errorHappened = source.readByte() == 1;
            return state;
        }

        @Override
        public TestState[] newArray(int size) {
            return new TestState[size];
        }
    };
}
