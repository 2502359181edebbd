package binder;

import android.os.Binder;

import app.main.MainController;

/**
 * Binder of the tracking service, made for the controller that the service has set up.
 */
public final class ServiceBinder
extends Binder
{
	final MainController controller;

	public ServiceBinder(MainController controller)
	{
		this.controller = controller;
	}
}
