/*
 * Stand-in for the support library's MultiDexApplication, which no registry here serves: a plain
 * Application. Multidex is not needed where classes are loaded from the class path.
 */
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the support library's class, which installs multidex in attachBaseContext, this is a
 * plain Application.
 */
public class MultiDexApplication extends Application {
}
