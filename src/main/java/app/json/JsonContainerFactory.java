/*
 * Supplies the containers the JSON parser fills: ArrayList for arrays and TreeMap for objects, so
 * object keys iterate in sorted order.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import json.ContainerFactory;

final class JsonContainerFactory implements ContainerFactory {

   @Override
   public final List creatArrayContainer(){
      return new ArrayList();
   }

   @Override
   public final Map createObjectContainer(){
      return new TreeMap();
   }

}
