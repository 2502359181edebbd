/*
 * Finds the route folder "routes" under the session base directory, creating it on construction if
 * absent, and lists the GPX and KML file names in it in sorted order. Route builds file paths from
 * directoryPath.
 */
package route;

import app.session.SessionController;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public final class RouteDirectory {

   /**
    * Returns bare file names, not paths. Extensions are matched case-insensitively, and names are
    * sorted in natural String order.
    */
   public final Vector listRoutes() {
      String extension, v[];
      int i;
      Vector files = new Vector();
      
      v = (new File(directoryPath)).list();
      for (i=0; i<v.length; i++) {
         extension = v[i].toLowerCase();
         if (extension.endsWith (".gpx") || extension.endsWith(".kml")) 
            files.addElement(v[i]);
      }
      
      Collections.sort(files);
      return files;
   }

   String directoryPath;
   
   public RouteDirectory() {

      File f;
      
      directoryPath = SessionController.getInstance().getBaseDir()+File.separatorChar+"routes";
      f = new File(directoryPath);
      if (!f.exists())
         f.mkdirs();
   }
   
   public final String getDirectoryPath() {
      return directoryPath;
   }
}
