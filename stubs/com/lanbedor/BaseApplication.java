/*
 * Stand-in for the Application base class of the maker's common library (com.lanbedor), which
 * is not published. The app's application/BaseApplication extends it and uses only what
 * android.app.Application gives, so it adds nothing.
 */
package com.lanbedor;

import android.app.Application;

public class BaseApplication extends Application {
}
