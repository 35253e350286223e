/*
 * Declares the settings data operations: five setters that each write one column (group, map type,
 * icons, captions, cluster), an observable extended read and a one-shot plain read.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Settings;
import aconnect.lw.data.db.entity.SettingsExt;

import androidx.lifecycle.LiveData;

public abstract class SettingsDao {

    public abstract void setGroup(int value);

    public abstract void setMapType(String value);

    public abstract void setMapIcons(int value);

    public abstract void setMapCaptions(int value);

    public abstract void setMapCluster(int value);

    public abstract LiveData<SettingsExt> getSettingsExt();

    public abstract Settings getSettings();
}
