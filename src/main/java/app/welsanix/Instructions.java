package app.welsanix;

/**
 * Instructions in a method table are arrays: the command name, then its arguments. An argument
 * written as a string that starts with '$' addresses a variable, e.g. "$L0.name" is local 0, key
 * "name"; every other argument is a literal.
 */
final class Instructions
{
	private Instructions()
	{
	}

	// a copy of the instruction with its variable arguments turned into PathKeys
	static Object[] normalize(Object[] instruction)
	{
		Object[] result = instruction.clone();
		for(int i = 1; i < result.length; i++)
		{
			if(result[i] instanceof String && ((String)result[i]).startsWith("$"))
			{
				result[i] = new PathKey(((String)result[i]).substring(1));
			}
		}
		return result;
	}
}
