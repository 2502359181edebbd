package app;

import config.AppConfig;

public final class AppConstants {
	public static final String LOG_TAG = AppConfig.appName;
}
