package com.ralnozo.template.base;

import android.app.Application;

/**
 * Base of the app's Application; subclasses do their set-up in onCreate.
 */
public class BaseApplication extends Application {
}
