/*
 * Rebuilds ExtendableSavedState objects from a parcel for the platform. The single-argument form
 * passes a null class loader, and newArray makes typed arrays of the requested size.
 */
package app.savedstate;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.ClassLoaderCreator<ExtendableSavedState> {

    @Override
    public ExtendableSavedState[] newArray(int size) {
        return new ExtendableSavedState[size];
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new ExtendableSavedState(in, loader);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
        return new ExtendableSavedState(in, null);
    }
}
