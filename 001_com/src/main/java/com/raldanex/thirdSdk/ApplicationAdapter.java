package com.raldanex.thirdSdk;

import android.app.Application;

/**
 * Base of the application class the manifest names; an SDK's subclass initialises it there.
 */
public class ApplicationAdapter extends Application {
}
