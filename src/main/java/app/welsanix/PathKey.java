package app.welsanix;

/**
 * Holds an unparsed path expression; WelsaNix.parsePath splits it into keys.
 */
public final class PathKey
{
	public PathKey(String expression)
	{
		this.expression = expression;
	}
	
	private String expression;

	public String getExpression()
	{
		return expression;
	}
}
