/*
 * Command named json.stringify: serialises a value, given directly or read by PathKey from the
 * scope, to JSON text and stores that text under the destination key in args[0].
 */
package app.json;

import java.io.IOException;
import java.io.StringWriter;

import app.welsanix.Command;
import app.welsanix.PathKey;
import app.welsanix.WelsaNix;
import json.container.DefaultObjectContainer;

/** args WelsaNix getKey, Object value **/
public final class StringifyCommand implements Command {

   @Override
   public final void execute( WelsaNix scope, Object[] args){
      PathKey destKey = (PathKey) args[0];
      Object value = args[1] instanceof PathKey ? scope.getByKey( (PathKey) args[1]) : args[1];
      StringWriter temp = new StringWriter();
      String json = null;
      try {
         DefaultObjectContainer.writeJSONString( value, temp);
         json = temp.toString();
      } catch (IOException e) {
         // Rethrown unchecked because execute declares no checked exceptions.
         throw new RuntimeException( e);
      }
      scope.setByKey( destKey, json);
   }

   @Override
   public final String commandName(){
      return "json.stringify";
   }

}
