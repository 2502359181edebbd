package app.welsanix;

import app.commands.ArraySortCommand;
import app.commands.ArrayToDataCommand;
import app.commands.DataToArrayCommand;
import app.commands.Uint8ToBase64Command;
import app.json.ParseCommand;
import app.json.StringifyCommand;
import app.script.string.Base64DecodeCommand;
import app.script.string.Base64EncodeCommand;
import app.script.string.ChunkSplitCommand;
import app.script.string.ConcatCommand;
import app.script.string.FormatCommand;
import app.script.string.IndexOfCommand;
import app.script.string.LastIndexOfCommand;
import app.script.string.LowerCaseCommand;
import app.script.string.SplitCommand;
import app.script.string.SubstrCommand;
import app.script.string.SubstringCommand;
import app.script.string.UpperCaseCommand;
import app.script.string.UrlDecodeCommand;
import app.script.string.UrlEncodeCommand;
import commands.StatsAddCommand;
import crypto.RsaSha256Signer;
import http.HttpRequestHandler;
import script.command.GetKeyArrayCommand;
import script.command.GetKeyValueArraysCommand;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs methods of the store's method table: instruction after instruction of the current frame,
 * each handed to the command it names. A command that moves the instruction index or pushes a
 * frame has steered on its own; otherwise the next instruction follows.
 */
public final class ArrayUtils
{
	private final WelsaNix store;
	private final Map commands = new HashMap();

	public ArrayUtils(WelsaNix store)
	{
		this.store = store;
		Command[] all = { new ArraySortCommand(), new ArrayToDataCommand(), new DataToArrayCommand(),
		    new Uint8ToBase64Command(), new ParseCommand(), new StringifyCommand(), new Base64DecodeCommand(),
		    new Base64EncodeCommand(), new ChunkSplitCommand(), new ConcatCommand(), new FormatCommand(),
		    new IndexOfCommand(), new LastIndexOfCommand(), new LowerCaseCommand(), new SplitCommand(),
		    new SubstrCommand(), new SubstringCommand(), new UpperCaseCommand(), new UrlDecodeCommand(),
		    new UrlEncodeCommand(), new StatsAddCommand(), new RsaSha256Signer(), new HttpRequestHandler(),
		    new GetKeyArrayCommand(), new GetKeyValueArraysCommand() };
		for(Command c : all)
		{
			this.commands.put(c.commandName(), c);
		}
	}

	// runs the named method with the given parameters until its frame has run out of instructions
	public void invoke(String method, Object... parameters)
	{
		this.store.push(method, 0);
		Collections.addAll(this.store.currentParams(), parameters);
		int depth = this.store.getNames().size();
		while(true)
		{
			Object[] code = this.store.currentJumpTable();
			int index = this.store.currentIndex();
			if(code == null || index >= code.length)
			{
				// a frame that a command pushed returns into its caller
				if(this.store.getNames().size() <= depth)
				{
					return;
				}
				this.store.pop();
				continue;
			}
			Object[] instruction = Instructions.normalize((Object[])code[index]);
			Command command = (Command)this.commands.get(instruction[0]);
			if(command == null)
			{
				throw new IllegalArgumentException("Unknown command: " + instruction[0]);
			}
			int frames = this.store.getNames().size();
			try
			{
				command.execute(this.store, Arrays.copyOfRange(instruction, 1, instruction.length));
			}
			catch(RuntimeException e)
			{
				throw e;
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
			if(this.store.getNames().size() == frames && this.store.currentIndex() == index)
			{
				this.store.advance(1);
			}
		}
	}

	public Object getResult()
	{
		return this.store.getResult();
	}
}
