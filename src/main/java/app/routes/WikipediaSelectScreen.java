/*
 * Lists nearby Wikipedia articles by name with their distance, and lets the user either start
 * navigation to the selected article or confirm opening it in a browser. The constructor fills a
 * map from article link to article and adds one list item per entry, using the link as the item
 * id; onComponent uses that id to look the article up again. Button events that this screen does
 * not handle fall through to the paged list.
 */
package app.routes;

import app.select.Widget;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.upload.DownloadableRoute;
import app.util.UnitFormat;
import app.waypoints.Waypoint;
import app.widget.BaseButton;
import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import app.navigation.NavigationMenu;

import java.util.HashMap;
import java.util.Vector;

public final class WikipediaSelectScreen extends PagedListView {
   /**
    * Keys are article links, which double as item ids, so each shown item maps to exactly one
    * article.
    */
   HashMap articlesByTitle = new HashMap();

   @Override
   public final void onComponent(Component source) {
      // The left button navigates to the highlighted article, building a type 4 waypoint from its
      // position; with no valid selection it falls through to the checks below.
      if(source == this.leftButton) {
         int index = this.selectedIndex;
         if(index >= 0 && index < this.items.size()) {
            String title = ((BaseButton)this.items.get(this.selectedIndex)).getId();
            if(this.articlesByTitle.containsKey(title)) {
               DownloadableRoute article = (DownloadableRoute)this.articlesByTitle.get(title);
               Waypoint waypoint = new Waypoint();
               waypoint.position.latitude = article.position.latitude;
               waypoint.position.longitude = article.position.longitude;
               waypoint.type = 4;
               ActionDispatcher.getInstance().show(new NavigationMenu(waypoint, false), true);
               return;
            }
         }
      }

      // Any other button is an article item; it opens a confirm menu, and an id not found in the
      // map is ignored without passing to the parent.
      if(source != this.leftButton && source != this.rightButton && source != this.upButton && source != this.downButton && source instanceof BaseButton) {
         String title = source.getId();
         if(this.articlesByTitle.containsKey(title)) {
            DownloadableRoute article = (DownloadableRoute)this.articlesByTitle.get(title);
            String snippet = article.description;
            // The distance is divided by 1000 before formatting (1534 becomes 1.534), and an empty
            // description is replaced by a fallback text.
            String description = "[" + UnitFormat.formatDistanceTwoDecimals(article.distance / 1000.0D) + " " + UnitFormat.distanceUnitLabel() + " " + Translations.getLine(512) + "] " + (snippet != null && snippet.length() != 0 ? article.description : Translations.getLine(75));
            // Colons in the title are replaced by "&colon;", so the only ':' in the action is the
            // one after its prefix.
            MenuScreen menu = new MenuScreen(2, "openWikipediaArticleInBrowser:" + title.replace(":", "&colon;"), article.name, description + " - " + Translations.getLine(548) + '?');
            menu.setParent(this);
            ActionDispatcher.getInstance().show(menu, true);
         }
         return;
      }

      super.onComponent(source);
   }

   @Override
   public final boolean onKeyPress(char key, int keyCode, boolean state) {
      boolean handled;
      // Key code 4 fires the right button in place of the parent's handling.
      if(keyCode == 4 && this.rightButton != null) {
         this.rightButton.notifyListener();
         handled = true;
      } else {
         handled = super.onKeyPress(key, keyCode, state);
      }

      return handled;
   }

   public WikipediaSelectScreen(Vector articles) {
      super("wikipediaArticleSelect", Translations.getLine(547), "-", Translations.getLine(164), Translations.getLine(73));
      this.setItemHeight(28);

      for(DownloadableRoute article : (Vector<DownloadableRoute>)articles) {
         // Articles without a link or name are left out, and of several with the same link only
         // the first is listed.
         if(article.link != null && article.link.length() != 0 && article.name != null && article.name.length() != 0 && !this.articlesByTitle.containsKey(article.link)) {
            this.articlesByTitle.put(article.link, article);
            Widget item = new Widget(article.link, "wikipedia", article.name);
            item.setTextScale(0.4F);
            item.setSubtitle(UnitFormat.formatDistanceTwoDecimals(article.distance / 1000.0D) + " " + UnitFormat.distanceUnitLabel() + " " + Translations.getLine(512));
            this.addItem(item);
         }
      }

   }
}
