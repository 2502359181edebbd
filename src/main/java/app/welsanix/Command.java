package app.welsanix;

/**
 * One instruction of the interpreter: the name that instructions call it by, and its work on the
 * variable store. Path arguments arrive as PathKey objects (see Instructions).
 */
public interface Command
{
	String commandName();

	void execute(WelsaNix store, Object[] arguments) throws Exception;
}
