package app.welsanix;

import model.PropertyHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Scoped variable store: a stack of frames, each with a local and a parameter scope, plus a
 * static scope and globals.
 * 
 * Paths are lists whose first entry selects the scope ("L" local, "P" parameters, "S" static),
 * the second entry is the index in that scope and further entries are keys to follow.
 */
public final class WelsaNix
{


	// one entry per frame: local scope, parameter scope, frame name and instruction index
	private ArrayList  localScopes = new ArrayList();
	/**
	 * The four lists are parallel: entry i in each belongs to the same frame, and push and pop add
	 * or remove in all four so their sizes stay equal.
	 */
	private ArrayList  paramScopes = new ArrayList();
	private ArrayList  names       = new ArrayList();
	private ArrayList  indices     = new ArrayList();
	
	// static scope, addressed with "S"
	private List       staticScope = new ArrayList();

	// globals, looked up by name
	private Map        globals;

	// result of the current frame
	private Object     result       = null;

	/**
	 * instruction arrays by frame name
	 */
	private Map            handlers = null;

	public WelsaNix()
	{
	}

	// follows the keys from current into lists, maps, strings and property holders
	private Object navigate(Object current, List keys, boolean strict)
	{
		// Only the first key is resolved here and the rest recurse on the value found, so an empty
		// key list throws at get(0).
		Object nextKey = keys.get(0);
		Object next = null;
		
		if(current instanceof List)
		{
			// A digits-only string such as "3" indexes a list as 3; any other non-number key
			// throws.
			if(nextKey instanceof String && ((String)nextKey).matches("^\\d+$"))
			{
				nextKey = Integer.parseInt((String)nextKey);
			}
			
			if(!(nextKey instanceof Number))
			{
				throw new IndexOutOfBoundsException();
			}
			
			// With strict, an index at or past the end yields null instead of letting List.get
			// throw.
			if(!strict || ((Number)nextKey).intValue() < ((List)current).size())
			{
				next = ((List)current).get(((Number)nextKey).intValue());
			}
		}
		else if(current instanceof Map)
		{
			// Non-string keys match by their toString form, so key 5 looks up "5".
			if(!(nextKey instanceof String))
			{
				nextKey = nextKey.toString();
			}
			next = ((Map)current).get((String)nextKey);
		}
		else if(current instanceof String)
		{
			if(nextKey instanceof String && ((String)nextKey).matches("^\\d+$"))
			{
				nextKey = Integer.parseInt((String)nextKey);
			}
			
			if(!(nextKey instanceof Integer))
			{
				throw new IndexOutOfBoundsException();
			}
			
			if(!strict || ((Integer)nextKey) < ((String)current).length())
			{
				// A string step yields the character code as an Integer, e.g. "AB" with key 1
				// gives 66.
				next = Integer.valueOf(((String)current).charAt((Integer)nextKey));
			}
		}
		else if(current instanceof PropertyHolder)
		{
			if(!(nextKey instanceof String))
			{
				nextKey = nextKey.toString();
			}
			PropertyHolder currentPropertyHolder = (PropertyHolder) current;
			String prop = (String) nextKey;
			Method method = null;
			try
			{
				// Property "name" maps to the public getter "getName"; an empty name throws at
				// substring.
				method = currentPropertyHolder.getClass().getMethod(
				    "get" + prop.substring(0, 1).toUpperCase() + prop.substring(1));
			}
			catch(NoSuchMethodException | SecurityException e1)
			{
				// wasn't there.
			}

			// A missing or failing getter is reported as IndexOutOfBoundsException, the same type
			// as a bad list index.
			if(method == null)
			{
				throw new IndexOutOfBoundsException();
			}

			try
			{
				next = method.invoke(currentPropertyHolder);
				if(next instanceof Boolean)
				{
					// booleans are exposed as longs
					next = (Boolean)next ? 1l : 0l;
				}
			}
			catch(IllegalAccessException e)
			{
				throw new IndexOutOfBoundsException();
			}
			catch(IllegalArgumentException e)
			{
				throw new IndexOutOfBoundsException();
			}
			catch(InvocationTargetException e)
			{
				throw new IndexOutOfBoundsException();
			}
		}
		else  if(current instanceof Double)
		{
		}

		
		// A null reached before the last key stays null through the remaining steps, so the whole
		// path yields null rather than throwing.
		if(keys.size() > 1)
		{
			return this.navigate(next, keys.subList(1, keys.size()), strict);
		}
		else
		{
			return next;
		}
	}

	@SuppressWarnings("unchecked")
  public int compare(Object obj1, Object obj2, String command, boolean strict)
	{
		// Path operands are resolved strictly in the current frame, so a root index past the scope
		// end compares as null.
		if(obj1 instanceof PathKey)
		{
			obj1 = this.lookup(this.parsePath((PathKey)obj1), this.localScopes.size() - 1, true);
		}
		
		if(obj2 instanceof PathKey)
		{
			obj2 = this.lookup(this.parsePath((PathKey)obj2), this.localScopes.size() - 1, true);
		}
		// Integer widens to Long and Float to Double, and a Long/Double pair becomes two Doubles,
		// e.g. 2 vs 2.5 compares 2.0 with 2.5. Other number types keep their class.
		if(obj1 instanceof Number && obj2 instanceof Number)
		{
			if(obj1 instanceof Integer)
			{
				obj1 = new Long(((Number)obj1).longValue());
			}

			if(obj2 instanceof Integer)
			{
				obj2 = new Long(((Number)obj2).longValue());
			}

			if(obj1 instanceof Float)
			{
				obj1 = new Double(((Float)obj1).doubleValue());
			}

			if(obj2 instanceof Float)
			{
				obj2 = new Double(((Float)obj2).doubleValue());
			}

			if((obj1 instanceof Double && obj2 instanceof Long) || (obj1 instanceof Long && obj2 instanceof Double))
			{
				obj1 = new Double(((Number)obj1).doubleValue());
				obj2 = new Double(((Number)obj2).doubleValue());
			}
		}

		// In either mode two nulls are equal, and a single null gives -1 on either side.
		if(obj1 == null || obj2 == null)
		{
			if(obj1 != null || obj2 != null)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}

		// Classes that still differ after widening never count as equal: strict throws, non-strict
		// gives -1.
		if(!obj1.getClass().equals(obj2.getClass()))
		{
			if(strict)
			{
				throw new IllegalArgumentException("command: " + command + " compare arguments not from the same type");
			}
			else
			{
				return -1;
			}
		}

		if(!(obj1 instanceof Comparable))
		{
			throw new IllegalArgumentException("command: " + command + " compare arguments from type '"
			    + obj1.getClass().getName() + "' not impements the Comparable interface!");
		}
		return ((Comparable<Object>)obj1).compareTo(obj2);
	}

	public void pop()
	{
		// the bottom frame is never popped
		if(this.names.size() <= 1)
		{
			return;
		}

		// sizeVal is the top frame; the caller at sizeVal - 1 still has its index on the calling
		// instruction.
		int sizeVal = this.names.size() - 1;
		Object[] jumpTable = (Object[])this.handlers.get(this.names.get(sizeVal - 1));
		// write the parameter values back to the caller's paths named in the calling instruction
		Object[] instruction = Instructions.normalize((Object[])jumpTable[(Integer)this.indices.get(sizeVal - 1)]);
		// Slot 0 of the instruction is skipped; argument i is written back from parameter i - 1 of
		// the popped frame, only for path arguments. This must run before the frame is removed,
		// since its parameter list is read here.
		for(int i = 1; i < instruction.length; i++)
		{
			Object p = instruction[i];
			if(p instanceof PathKey)
			{
				Object value = (((List)this.paramScopes.get(sizeVal)).get(i - 1));
				this.setAt(this.parsePath((PathKey)p), value, sizeVal - 1);
			}
		}
		
		this.names.remove(sizeVal);
		this.indices.remove(sizeVal);
		this.localScopes.remove(sizeVal);
		this.paramScopes.remove(sizeVal);
		
		// Moves the caller past the calling instruction.
		this.advance(1);
	}
	
	public WelsaNix(Map jumpTable)
	{
		this();
		
		this.handlers = jumpTable;
		
		// Globals created here are ordered by key.
		this.globals = new TreeMap();
	}
	
	public WelsaNix(Map jumpTable, List staticScope, Map globalMap)
	{
		this();
		
		this.handlers = jumpTable;
		
		// Both are kept by reference, so writes to the static scope are visible to whoever passed
		// the list in.
		this.staticScope = staticScope;
		this.globals     = globalMap;
	}

	// character index for a string step; digits-only strings are parsed, other non-numbers throw
	private int charIndex(Object key)
	{
		if(key instanceof String && ((String)key).matches("^\\d+$"))
		{
			key = Integer.parseInt((String)key);
		}

		if(!(key instanceof Number))
		{
			throw new IndexOutOfBoundsException();
		}
		return ((Number)key).intValue();
	}

	// removes the entry the keys point to inside current, always returns false
	private boolean removeFrom(Object current, List keys)
	{
		// All keys but the last lead to the container, read non-strictly; only the last key is
		// removed there.
		if(keys.size() > 1)
		{
			Object next = this.navigate(current, keys.subList(0, keys.size() - 1), false);
			if(next instanceof String)
			{
				// strings are immutable, so the shortened copy replaces the string in its container
				int inx = this.charIndex(keys.get(keys.size() - 1));
				return this.putInto(current, keys.subList(0, keys.size() - 1), ((String)next).substring(0, inx) + ((String)next).substring(inx + 1));
			}
			return this.removeFrom(next, keys.subList(keys.size() - 1, keys.size()));
		}
		else
		{
			Object nextKey = keys.get(0);
			
			if(current instanceof List)
			{
				if(nextKey instanceof String && ((String)nextKey).matches("^\\d+$"))
				{
					nextKey = Integer.parseInt((String)nextKey);
				}
				
				// The index must already exist. The slot is nulled and then trailing nulls are
				// dropped, e.g. [a, null, c] after removing 2 becomes [a].
				if(!(nextKey instanceof Number && ((Number)nextKey).intValue() < ((List)current).size()))
				{
					throw new IndexOutOfBoundsException();
				}
				
				int inx = ((Number)nextKey).intValue();
				if(inx < ((List)current).size())
				{
					((List)current).set(inx, null);
				}

				// drop trailing empty slots
				while(((List)current).size() > 0 && ((List)current).get(((List)current).size() - 1) == null)
				{
					((List)current).remove(((List)current).size() - 1);
				}
			}
			else if(current instanceof Map)
			{
				if(!(nextKey instanceof String))
				{
					nextKey = nextKey.toString();
				}
				((Map)current).remove((String)nextKey);
			}
			else if(current instanceof String)
			{
				if(nextKey instanceof String && ((String)nextKey).matches("^\\d+$"))
				{
					nextKey = Integer.parseInt((String)nextKey);
				}

				if(!(nextKey instanceof Number))
				{
					throw new IndexOutOfBoundsException();
				}
				Number inxNum = (Number)nextKey;
				String valy = ((String)current).substring(0, inxNum.intValue()) + ((String)current).substring(inxNum.intValue() + 1);
			}
			else if(current instanceof PropertyHolder)
			{
				if(!(nextKey instanceof String))
				{
					nextKey = nextKey.toString();
				}
				((PropertyHolder)current).setProperty((String)nextKey, null);
			}

			return false;
		}		
	}
	
	private boolean putInto(Object current, List keys, Object value)
	{
		// Same traversal as removeFrom; writes below a scope root always return false.
		if(keys.size() > 1)
		{
			Object next = this.navigate(current, keys.subList(0, keys.size() - 1), false);
			if(next instanceof String)
			{
				// strings are immutable, so the changed copy replaces the string in its container
				int inx = this.charIndex(keys.get(keys.size() - 1));
				String newValue = value instanceof Number ? "" + ((Number)value).intValue() : value.toString();
				return this.putInto(current, keys.subList(0, keys.size() - 1), ((String)next).substring(0, inx) + newValue + ((String)next).substring(inx + newValue.length()));
			}
			return this.putInto(next, keys.subList(keys.size() - 1, keys.size()), value);
		}
		else
		{
			Object nextKey = keys.get(0);
			
			if(current instanceof List)
			{
				if(nextKey instanceof String && ((String)nextKey).matches("^\\d+$"))
				{
					nextKey = Integer.parseInt((String)nextKey);
				}
				
				// A list index must already exist, so values are replaced, never appended.
				if(!(nextKey instanceof Number && ((Number)nextKey).intValue() < ((List)current).size()))
				{
					throw new IndexOutOfBoundsException();
				}
				
				int inx = ((Number)nextKey).intValue();
				if(((List)current).size() + 32 <= inx)
				{
					((List)current).addAll(Arrays.asList(new Object[inx - ((List)current).size() + 1]));
				}

				((List)current).set(inx, value);
			}
			else if(current instanceof Map)
			{
				if(!(nextKey instanceof String))
				{
					nextKey = nextKey.toString();
				}
				((Map)current).put((String)nextKey, value);
			}
			else if(current instanceof String)
			{
				if(nextKey instanceof String && ((String)nextKey).matches("^\\d+$"))
				{
					nextKey = Integer.parseInt((String)nextKey);
				}

				if(!(nextKey instanceof Number))
				{
					throw new IndexOutOfBoundsException();
				}
				Number inxNum = (Number)nextKey;
				String newValue;
				if(value instanceof Number)
				{
					newValue = "" + ((Number)value).intValue();
				}
				else
				{
					newValue = value.toString();
				}
				String valy = ((String)current).substring(0, inxNum.intValue()) + ((String)current).substring(inxNum.intValue() + newValue.length());
			}
			else if(current instanceof PropertyHolder)
			{
				if(!(nextKey instanceof String))
				{
					nextKey = nextKey.toString();
				}
				((PropertyHolder)current).setProperty((String)nextKey, value);
			}
			else if(current instanceof Double)
			{
			}

			return false;
		}
	}
		
	// pushes a new frame with the given name and instruction index
	public void push(String name, int inx)
	{
		this.localScopes.add(new ArrayList());
		this.paramScopes.add(new ArrayList());
		this.names.add(name);
		this.indices.add(inx);
	}

	// instructions of the current frame, or null if its name is unknown
	public Object[] currentJumpTable()
	{
		String hmm = this.currentName();
		if(!this.handlers.containsKey(hmm))
		{
			return null;
		}
		else
		{
			return (Object[])this.handlers.get(hmm);
		}
	}

	// current frame name
	public String currentName()
	{
		if(this.names.isEmpty())
		{
			return null;
		}
		else
		{
			return (String)this.names.get(this.names.size() - 1);
		}
	}
	
	// the parameter variables of the current frame
	public List currentParams()
	{
		if(this.paramScopes.isEmpty())
		{
			return null;
		}
		else
		{
			return (List)this.paramScopes.get(this.paramScopes.size() - 1);
		}
	}

	// splits a path expression into scope id, indices and keys; "\." escapes a dot
	public List parsePath(PathKey key)
	{
		List current = new ArrayList();
		String expression = key.getExpression();
		// A leading non-digit is the scope id, e.g. "L0.name" gives ["L", 0, "name"]; an empty
		// expression throws at charAt.
		if(expression.charAt(0) < '0' || expression.charAt(0) > '9')
		{
			char scopePointer = expression.charAt(0);
			current.add(String.valueOf(scopePointer));
			expression = expression.substring(1);
		}

		// Splits only on dots not preceded by a backslash, so "L1.a\.b" gives ["L", 1, "a.b"].
		String[] keys = expression.split("(?<=[^\\\\])\\.");
		for(int i = 0; i < keys.length; i++)
		{
			// Digits-only parts become Integers, so "007" becomes 7.
			if(keys[i].matches("^\\d+$"))
			{
				current.add(Integer.parseInt(keys[i]));
			}
			else
			{
				current.add(keys[i].replaceAll("\\\\\\.", "."));
			}
		}
		return current;
	}

	// current instruction index in current frame
	public int currentIndex()
	{
		if(this.indices.isEmpty())
		{
			return -1;
		}
		else
		{
			return (Integer)this.indices.get(this.indices.size() - 1);
		}
	}

	// retrieve global
	public Object getGlobal(String key)
	{
		return this.globals.get(key);
	}

	// frame names
	public List getNames()
	{
		return this.names;
	}

	// current stack frame result
	public Object getResult()
	{
		return this.result;
	}

	// retrieve value at path in the current frame
	public Object getPath(List keys)
	{
		int lastScope = this.localScopes.size() - 1;
		return this.lookup(keys, lastScope, false);
	}
	
	public Object lookup(List keys, int lastScope, boolean strict)
	{
		List scope;
		String scopeId = (String)keys.get(0);
		if(scopeId.equals("L"))
		{
			scope = (List)this.localScopes.get(lastScope);
		}
		else if(scopeId.equals("P"))
		{
			scope = (List)this.paramScopes.get(lastScope);
		}
		else if(scopeId.equals("S"))
		{
			scope = this.staticScope;
		}
		else
		{
			throw new IndexOutOfBoundsException(keys.toString());
		}

		// Strict: a root index past the scope end yields null; non-strict lets get throw.
		if(strict && (int)keys.get(1) >= scope.size())
		{
			return null;
		}
		Object current = scope.get((Integer)keys.get(1));
		if(keys.size() > 2)
		{
			return this.navigate(current, keys.subList(2, keys.size()), strict);
		}
		else
		{
			return current;
		}		
	}
		
	// retrieve value at key in the current frame
	public Object getByKey(PathKey key)
	{
		return this.getPath(this.parsePath(key));
	}
	
	// increase instruction index of the current frame by count
	public void advance(int count)
	{
		if(this.indices.isEmpty())
		{
			return;
		}

		int last = (Integer)this.indices.get(this.indices.size() - 1);
		
		this.indices.set(this.indices.size() - 1, last + count);
	}
	
	// move the instruction index of the current frame past every instruction
	public void seal()
	{
		if(this.indices.isEmpty())
		{
			return;
		}
		
		// Integer.MAX_VALUE is at or past the length of any instruction array.
		this.indices.set(this.indices.size() - 1, Integer.MAX_VALUE);
	}
	
	// set the current result of the frame stack
	public void setValue(Object value)
	{
		this.result = value;
	}
	
	// set the value at path, returns true if it was set at root level of a scope
	public boolean setPath(List targetKeys, Object value)
	{
		int lastScope = this.localScopes.size() - 1;
		return this.setAt(targetKeys, value, lastScope);
	}
	
	public boolean setAt(List targetKeys, Object value, int lastScope)
	{
		List scope;
		String scopeId = (String)targetKeys.get(0);
		if(scopeId.equals("L"))
		{
			scope = (List)this.localScopes.get(lastScope);
		}
		else if(scopeId.equals("P"))
		{
			scope = (List)this.paramScopes.get(lastScope);
		}
		else if(scopeId.equals("S"))
		{
			scope = this.staticScope;
		}
		else
		{
			throw new IndexOutOfBoundsException(targetKeys.toString());
		}
		
		int inx = (Integer)targetKeys.get(1);

		if(targetKeys.size() > 2)
		{
			return this.putInto(scope, targetKeys.subList(1, targetKeys.size()), value);
		}
		else
		{
			// Writing at size appends. Writing further ahead pads with nulls: size 3, index 5 adds
			// three nulls, then sets slot 5.
			if(scope.size() == inx)
			{
				scope.add(value);
			}
			else 
			{
				if(scope.size() <= inx)
				{
					// the scope grows by less than 32 slots at once
					if(scope.size() + 32 <= inx)
					{
						throw new IndexOutOfBoundsException();
					}

					scope.addAll(Arrays.asList(new Object[inx - scope.size() + 1]));
				}
				
				scope.set(inx, value);
			}

			// True marks a root-level write; writes below the root return putInto's false.
			return true;
		}
	}
	
	public boolean setByKey(PathKey targetKey, Object value)
	{
		int lastScope = this.localScopes.size() - 1;
		return this.setAt(this.parsePath(targetKey), value, lastScope);
		
	}
	
	public boolean removePath(List targetKeys)
	{
		boolean newKey;
		int lastScope = this.localScopes.size() - 1;
		List scope;
		String scopeId = (String)targetKeys.get(0);
		if(scopeId.equals("L"))
		{
			scope = (List)this.localScopes.get(lastScope);
		}
		else if(scopeId.equals("P"))
		{
			scope = (List)this.paramScopes.get(lastScope);
		}
		else if(scopeId.equals("S"))
		{
			scope = this.staticScope;
		}
		else
		{
			throw new IndexOutOfBoundsException(targetKeys.toString());
		}
		
		int rootIndex = (Integer)targetKeys.get(1);

		if(targetKeys.size() > 2)
		{
			newKey = this.removeFrom(scope, targetKeys.subList(1, targetKeys.size()));
		}
		else
		{
			// A root removal nulls the slot without shrinking, so later indices keep their
			// positions; an index past the end is ignored.
			newKey = true;
			// root change		
			if(rootIndex < scope.size())
			{
				scope.set(rootIndex, null);
			}
		}
		return newKey;
	}
}
