package json;

import json.container.DefaultArrayContainer;
import json.container.DefaultObjectContainer;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Parser for JSON text. Please note that JsonParser is NOT thread-safe.
 * 
 */
public final class JsonParser {

  /**
   * Parser state lives in these fields, so one instance must not run two parses at once; parse
   * resets token and status on entry.
   */
  private Lexer lexer = new Lexer();
  private Token token = null;
  private int status = 0;

  /**
   * parse the stream as a json object.
   * 
   * @param in
   *          the Reader to read from.
   * @param containerFactory
   *          the factory for constructing new Object.
   * @return the json object.
   * @throws IOException
   *           if an I/O error occurs.
   * @throws JsonParseException
   *           if the json is not valid
   */
  public Object parse(Reader in, ContainerFactory containerFactory)
      throws IOException, JsonParseException {
    this.lexer.setReader(in);
    token = null;
    status = 0;
    // The two stacks move in step: an open container pushes its status and the container, and a
    // pending object key pushes status 4 and the key string.
    LinkedList statusStack = new LinkedList();
    LinkedList valueStack = new LinkedList();

    try {
      do {
        // scan next token, a missing token marks the end of input
        token = this.lexer.nextToken();
        if (token == null) {
          // End of input becomes a token of type -1, so every state handles it like any other
          // token; the loop ends after processing it.
          token = new Token(-1, null);
        }
        switch (this.status) {
        case -1: // error
          throw new JsonParseException(getPosition(), 1, token);
        case 0: // initial
          switch (token.type) {
          case 0: // value
            this.status = 1;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(token.value);
            break;
          case 1: // begin object
            this.status = 2;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(createObject(containerFactory));
            break;
          case 3: // begin array
            this.status = 3;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(createArray(containerFactory));
            break;
          default:
            this.status = -1;
          }
          break;
        case 1: // complete value, only the end of input may follow
          if (token.type == -1) { return valueStack.removeFirst(); }
          throw new JsonParseException(getPosition(), 1, token);
        case 2: // inside object
          switch (token.type) {
          case 0: // value
            // Object keys must be strings; any other value token in this state ends in a parse
            // error.
            if (token.value instanceof String) {
              String key = (String) token.value;
              valueStack.addFirst(key);
              this.status = 4;
              statusStack.addFirst(new Integer(this.status));
            } else {
              this.status = -1;
            }
            break;
          case 2: // end object
            // More than one entry means this container is nested: pop it and resume the enclosing
            // state. The outermost container stays on the stack, and status 1 returns it at end of
            // input.
            if (valueStack.size() > 1) {
              statusStack.removeFirst();
              valueStack.removeFirst();
              this.status = peekState(statusStack);
            } else {
              this.status = 1;
            }
            break;
          // Separators change no state; this state only tracks nesting and keys.
          case 5: // separator between entries
            break;
          default:
            this.status = -1;
            break;
          }
          break;
        case 3: // inside array
          switch (token.type) {
          case 0: // value
            ((List) valueStack.getFirst()).add(token.value);
            break;
          case 4: // end array
            if (valueStack.size() > 1) {
              statusStack.removeFirst();
              valueStack.removeFirst();
              this.status = peekState(statusStack);
            } else {
              this.status = 1;
            }
            break;

          case 1: // begin object
            Map newObject = createObject(containerFactory);
            ((List) valueStack.getFirst()).add(newObject);
            this.status = 2;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(newObject);
            break;

          case 3: // begin array

            List newArray = createArray(containerFactory);
            ((List) valueStack.getFirst()).add(newArray);
            this.status = 3;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(newArray);
            break;

          case 5: // separator between entries
            break;

          default:
            this.status = -1;
            break;
          }
          break;
        case 4: // after key
          switch (token.type) {
          case 0: // value
            // A value completes the entry: pop the key's status and the key, put the pair into the
            // map now on top, and resume that map's state.
            statusStack.removeFirst();
            String key = (String) valueStack.removeFirst();
            Map parent = (Map) valueStack.getFirst();
            parent.put(key, token.value);
            this.status = peekState(statusStack);
            break;

          case 1: // begin object
            // The key on the stack is replaced by the new object, so once that object closes, the
            // parent map's state is back on top.
            statusStack.removeFirst();
            key = (String) valueStack.removeFirst();
            parent = (Map) valueStack.getFirst();
            Map newObject = createObject(containerFactory);
            parent.put(key, newObject);
            this.status = 2;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(newObject);
            break;
          case 3: // begin array
            statusStack.removeFirst();
            key = (String) valueStack.removeFirst();
            parent = (Map) valueStack.getFirst();
            List newArray = createArray(containerFactory);
            parent.put(key, newArray);
            this.status = 3;
            statusStack.addFirst(new Integer(this.status));
            valueStack.addFirst(newArray);
            break;
          // The colon between key and value changes no state.
          case 6: // key separator
            break;
          default:
            this.status = -1;
            break;
          }
          break;
        }// switch status
        if (this.status == -1) {
          throw new JsonParseException(getPosition(), 1, token);
        }
      } while (token.type != -1);
    } catch (IOException ie) {
      throw ie;
    }
    throw new JsonParseException(getPosition(), 1, token);
  }

  /**
   * Factory for creating array.
   * 
   * @param containerFactory
   * @return the created array.
   * @see DefaultArrayContainer
   */
  private List createArray(ContainerFactory containerFactory) {
    // A null factory and a null result from the factory both fall back to the default containers.
    if (containerFactory == null) {
      return new DefaultArrayContainer();
    } else {
      List array = containerFactory.creatArrayContainer();
      if (array == null) { return new DefaultArrayContainer(); }
      return array;
    }
  }

  /**
   * Factory for creating json object.
   * 
   * @param containerFactory
   * @return the created json object.
   * @see DefaultObjectContainer
   */
  private Map createObject(ContainerFactory containerFactory) {
    if (containerFactory == null) {
      return new DefaultObjectContainer();
    } else {
      Map map = containerFactory.createObjectContainer();
      if (map == null) { return new DefaultObjectContainer(); }
      return map;
    }
  }

  /**
   * An empty stack yields -1, the error status, which makes parse throw.
   */
  private int peekState(LinkedList stack) {
    if (stack.size() == 0) {
      return -1;
    } else {
      return ((Integer) stack.getFirst()).intValue();
    }
  }

  /**
   * @return current read position. It could be a bit larger than number of read
   *         char.
   */
  public final int getPosition() {
    return lexer.position();
  }
}
