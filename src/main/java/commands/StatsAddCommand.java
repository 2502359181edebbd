/*
 * Runs the stats.add command: takes two parameters, resolves each one that is a PathKey through
 * the WelsaNix instance, and requires both to be Strings. It then stores them as a key and value
 * pair with StatsClient.putGlobal.
 */
package commands;

import app.analytics.StatsClient;
import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;

public final class StatsAddCommand implements Command
{

	@Override
	public final String commandName()
	{
		return "stats.add";
	}

	@Override
	public final void execute(WelsaNix welsaNix, Object[] parameters)
	{

		// With fewer than two parameters this throws ArrayIndexOutOfBoundsException before any
		// check runs.
		Object arg0 = parameters[0];
		Object arg1 = parameters[1];

		// The lookup comes before the type check, so a PathKey that resolves to a non-String value
		// still fails.
		if (arg0 instanceof PathKey)
			arg0 = welsaNix.getByKey((PathKey) arg0);
		if (!(arg0 instanceof String))
			throw new IllegalArgumentException("command: stats.add parameter message must be a String!");
		String key = (String) arg0;

		if (arg1 instanceof PathKey)
			arg1 = welsaNix.getByKey((PathKey) arg1);
		if (!(arg1 instanceof String))
			throw new IllegalArgumentException("command: stats.add parameter message must be a String!");

		String value = (String) arg1;

		final StatsClient stats = StatsClient.getInstance();
		stats.putGlobal(key, value);

	}

}
