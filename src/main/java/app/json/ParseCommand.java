/*
 * Command named json.parse: it reads JSON from an InputStream or String, given directly or looked
 * up by PathKey in the scope, and stores the parsed tree under the destination key in args[0].
 * Parsing uses JsonContainerFactory, so arrays become ArrayList and objects TreeMap.
 */
package app.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;
import json.JsonParseException;
import json.JsonParser;

/** args WelsaNix getKey, Object source **/
public final class ParseCommand implements Command {

   @Override
   public final void execute( WelsaNix scope, Object[] args) throws IOException, JsonParseException {
      PathKey destKey = (PathKey) args[0];
      // A PathKey second argument is resolved through the scope; any other value is used as the
      // source itself.
      Object source = args[1] instanceof PathKey ? scope.getByKey( (PathKey) args[1]) : args[1];
      Object result = null;
      if (source instanceof InputStream) {
         InputStream strm = (InputStream) source;
         Reader in = new InputStreamReader( strm);
         try {
            result = new JsonParser().parse(in, new JsonContainerFactory());
         } finally {
            // The stream is closed even when parsing throws.
            strm.close();
         }
      } else if (source instanceof String) {
         String app = (String) source;
         JsonParser parser = new JsonParser();
         JsonContainerFactory factory = new JsonContainerFactory();
         try {
            result = parser.parse( new StringReader( app), factory);
         } catch (IOException e) {
            // String input turns any IOException into a JsonParseException, so only the stream
            // branch lets IOException escape.
            throw new JsonParseException( -1, 2, e);
         }
      }
      // Sources that are neither InputStream nor String leave result null, and that null is still
      // stored.
      scope.setByKey( destKey, result);
   }

   @Override
   public final String commandName(){
      return "json.parse";
   }

}
