package aconnect.lw.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the settings dialog: an id (a group id or a map type code), its name and an optional
 * icon (0 for none). Parcelable, so the dialog can take it in its arguments and hand it back.
 */
public class SettingsItem implements Parcelable {
    private final int id;
    private final String name;
    private final int iconResId;

    public SettingsItem(int id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public SettingsItem(int id, String name) {
        this(id, name, 0);
    }

    protected SettingsItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconResId = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(iconResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingsItem> CREATOR = new Creator<SettingsItem>() {
        @Override
        public SettingsItem createFromParcel(Parcel in) {
            return new SettingsItem(in);
        }

        @Override
        public SettingsItem[] newArray(int size) {
            return new SettingsItem[size];
        }
    };
}
