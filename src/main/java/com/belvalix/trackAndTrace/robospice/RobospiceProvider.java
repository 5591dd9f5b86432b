/*
 * Lets a holder expose and replace its SpiceManager.
 */
package com.belvalix.trackAndTrace.robospice;

import com.octo.android.robospice.SpiceManager;

public interface RobospiceProvider {
    public SpiceManager getSpiceManager();
    public void setSpiceManager(SpiceManager mSpiceManager);
}
