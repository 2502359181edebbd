/*
 * Converts wiki markup into HTML pages under one output directory. writePage wraps the output of
 * wiki2Html in a fixed head and body and writes it to the page's .html file. wiki2Html pulls lines
 * through readLine, which consumes the field remaining and advances lineIndex. List depth, table
 * position and bold and italic state live in instance fields across lines and are reset at the
 * start of each call, so calls on one instance must not overlap.
 */
package wiki;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import config.AppConfig;
import app.license.DistanceFormat;
import app.text.Strings;

/**
 * Converts wiki pages into html and links them together.
 */
public final class WikiCompiler
{
    /**
     * Base directory for written pages and for the image attachment files that wiki2Html looks up
     * and deletes.
     */
    String outputDir;

    /**
     * Constructor for the compiler.
     *
     * @param toDir The directory to output the files into.
     */
    public WikiCompiler(String toDir)
    {
        outputDir=toDir;
        // Missing directories, parents included, are created up front so writePage can open its
        // file directly.
        File outFile = new File(outputDir);
        if (outFile.exists()==false)
        {
            outFile.mkdirs();
        }
    }

    /**
     * Converts a wiki page to html and writes it to the output directory.
     * @param pageName The name of the page, used for the title and the output file name.
     * @param wikiText The wiki text of the page.
     * @return The filename of the output page, or null if it could not be written.
     */
    public final String writePage(String pageName, String wikiText)
    {
        String file= outputDir + File.separatorChar + pageName + ".html";
        FileWriter writer = null;
        try
        {
            writer = new FileWriter(file);

            String wiki= "<html><head><title>"+pageName+"</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><link rel=\"stylesheet\" href=\"rungps_v5.css\" />"+
                    "        <meta name=\"HandheldFriendly\" content=\"true\"/></head><body>";

            writer.write(wiki);
            writer.write(wiki2Html(pageName, wikiText));
            writer.write("</body></html>");

            // Closing inside the try lets a failing final flush reach the catch; the close in
            // finally covers the paths where a write threw.
            writer.close();
        }
        catch (IOException ex)
        {
            // Failures are logged and reported as a null return, not thrown, so callers must check
            // for null.
            Log.e(AppConfig.appName,"WikiCompiler.Compile",ex);
            return null;
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return file;
    }

    /**
     * Depth of the * list and of the # list on the previous line; the difference to the new line's
     * depth decides how many tags open or close.
     */
    int listOrdered=0;
    int listUnordered=0;

    /**
     * Line index of the last table row; -99 can never be one less than lineIndex, so it means no
     * open table.
     */
    int tableRow=-99;

    /**
     * Bold and italic toggles survive across lines, so a __ opened on one line is closed by the
     * next __ on any later line.
     */
    boolean strongOpen=false;
    boolean emOpen=false;

    String listHtml;


    String remaining;

    public final String wiki2Html(String pageName, String wikiText)
    {
        StringBuilder html=new StringBuilder();
        String line;

        remaining = Strings.concat(wikiText,"\n");

        // Reset so state from a previous page does not leak in; lineIndex -1 makes the first line
        // index 0.
        listUnordered=0;
        listOrdered=0;
        tableRow=-99;
        lineIndex= -1;
        strongOpen=false;
        emOpen=false;

        boolean lastEmpty=false;

        while((line=readLine())!=null)
        {

            String trimmed=line.trim();

            // An empty line still runs through the steps below, so it closes any open lists and a
            // table that ended on the line before.
            if (trimmed.length()==0)
            {
                // only the first of several empty lines adds a line break
                if (lastEmpty==false)
                    html.append("<br/>\n");

                lastEmpty=true;
            }
            else
                lastEmpty=false;

            listHtml ="";

            // Escaping comes before markup so angle brackets in the text never form tags, while
            // tags added later stay intact.
            trimmed = trimmed.replace("<", "&lt;").replace(">","&gt;");

            // Longest prefix first: "!!!x" becomes "<h2>x</h2>", which starts with '<' and so
            // passes the two shorter checks unchanged.
            if (trimmed.startsWith("!!!"))
                trimmed = "<h2>"+trimmed.substring(3)+"</h2>";

            if (trimmed.startsWith("!!"))
                trimmed = "<h3>"+trimmed.substring(2)+"</h3>";

            if (trimmed.startsWith("!"))
                trimmed = "<h4>"+trimmed.substring(1)+"</h4>";


            // Example: previous depth 1, line "***item" gives depth 3, delta 2, two "<ul>" tags
            // and "<li>item</li>"; a following plain line gives delta -3 and three "</ul>".
            int intend=0;
            while (intend<trimmed.length() && trimmed.charAt(intend)=='*')
                intend++;


            int delta = intend - listUnordered;
            listUnordered=intend;
            if (delta>0)
            {
                for (int i=0;i<delta;i++)
                    listHtml += ("<ul>");
            }
            else
            {
                for (int i=0;i<-delta;i++)
                    listHtml += ("</ul>");
            }

            if (intend!=0)
                trimmed = "<li>"+trimmed.substring(intend)+"</li>";


            // Counted after the * step, so a line that started with * now starts with "<li>",
            // counts zero and closes any open ordered list.
            intend=0;
            while (intend<trimmed.length() && trimmed.charAt(intend)=='#')
                intend++;

            delta = intend - listOrdered;
            listOrdered=intend;
            if (delta>0)
            {
                for (int i=0;i<delta;i++)
                    listHtml += ("<ol>");
            }
            else
            {
                for (int i=0;i<-delta;i++)
                    listHtml += ("</ol>");
            }

            if (intend!=0)
                trimmed = "<li>"+trimmed.substring(intend)+"</li>";

            trimmed = trimmed.replace("----", "<hr>");
            trimmed = trimmed.replace("\\\\", "<br>");

            int pos;
            // Each __ flips strongOpen, so "a __b__ c" becomes "a <strong>b</strong> c"; the loop
            // below does the same with two apostrophes for italic.
            while ((pos = trimmed.indexOf("__")) >= 0)
            {

                if (strongOpen)
                {
                    trimmed = trimmed.substring(0,pos) + "</strong>" + trimmed.substring(pos + 2);
                    strongOpen=false;
                }
                else
                {
                    trimmed = trimmed.substring(0,pos) + "<strong>" + trimmed.substring(pos + 2);
                    strongOpen=true;
                }

            }

            while ((pos = trimmed.indexOf("''")) >= 0)
            {

                if (emOpen)
                {
                    trimmed = trimmed.substring(0,pos) + "</i>" + trimmed.substring(pos + 2);
                    emOpen=false;
                }
                else
                {
                    trimmed = trimmed.substring(0,pos) + "<i>" + trimmed.substring(pos + 2);
                    emOpen=true;
                }

            }

            // After each link is replaced the search restarts at from, which now points at the
            // generated tag.
            int from=0;
            while ((from = trimmed.indexOf("[",from)) >= 0)
            {

                int to = trimmed.indexOf("]",from);
                // A '[' without a later ']' ends link handling for the rest of the line, leaving
                // the text as it is.
                if (to< 0 || to <= from )
                    break;

                String url = trimmed.substring(from + 1,to);
                if (url.length() == 0)
                    break;

                String pageTitle = url;
                // pos > 0 requires a non-empty title, so "[|x]" keeps "|x" whole as both target
                // and title.
                pos = url.indexOf("|");

                // [title|target]
                if (pos > 0)
                {
                    pageTitle = url.substring(0,pos);
                    url = url.substring(pos + 1);
                }

                StringBuilder buf;

                if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif"))
                {
                    if (url.indexOf(':')>0)
                    {
                        buf = new StringBuilder();
                        buf.append(trimmed.substring(0,from));
                        buf.append("<img src=\"").append(attributeValue(url)).append("\">");
                    }
                    else
                    {
                        // Attachments are numbered versions pageName-att/url-dir/N.ext: while
                        // version N+1 exists, version N is deleted and N+1 taken, up to 98.
                        // Example: with 1, 2 and 3 present, 1 and 2 are deleted and 3 is shown.
                        String ext = url.substring(url.lastIndexOf('.'));
                        String imageName = pageName + "-att/" + url + "-dir/1" + ext;

                        for (int i = 2; i < 99; i++)
                        {
                            String imageName2 = pageName + "-att/" + url + "-dir/" + i + ext;
                            if (!DistanceFormat.fileExists(outputDir + File.separatorChar + imageName2.replace('/', File.separatorChar)))
                                break;

                            //delete old file
                            File oldFile = new File(outputDir + File.separatorChar + imageName.replace('/', File.separatorChar));
                            oldFile.delete();

                            imageName = imageName2;
                        }


                        // If the chosen version is missing, link handling stops for the rest of
                        // the line and the bracket text stays.
                        if (!DistanceFormat.fileExists(outputDir + File.separatorChar + imageName.replace('/', File.separatorChar)))
                            break;

                        String deviceIcons = url.startsWith("sp_") ? "height=\"22\" " : "";

                        buf = new StringBuilder();
                        buf.append(trimmed.substring(0,from));

                        // Reference comparison: both names are still the same object only when no
                        // title was given, so a title wraps the image in a link to that page.
                        if (pageTitle!=url)
                        {
                            buf.append("<a href=\"").append(attributeValue(pageTitle)).append(".html\">");
                            buf.append("<img ").append(deviceIcons).append(" border=0 src=\"").append(attributeValue(imageName)).append("?rnd="+Math.random()+"\"></a>");
                        }
                        else
                        {
                            buf.append("<img ").append(deviceIcons).append(" src=\"").append(attributeValue(imageName)).append("?rnd="+Math.random()+"\">");
                        }

                    }

                }
                else
                {
                    if (url.indexOf(':')>0)
                    {
                        buf = new StringBuilder();
                        buf.append(trimmed.substring(0,from));
                        buf.append("<a href=\"").append(isScriptUrl(url) ? "#" : attributeValue(url)).append("\">");
                    }
                    else
                    {

                        buf = new StringBuilder();
                        buf.append(trimmed.substring(0,from));
                        buf.append("<a href=\"");

                        // keep the allowed characters and upper-case the first one of each word
                        StringBuilder sb=new StringBuilder();
                        boolean inWord=false;
                        for (int i=0;i<url.length();i++)
                        {
                            char ch=url.charAt(i);
                            if (Character.isLetterOrDigit(ch) || ch=='_' || ch=='.' || ch=='&' || ch=='=' || ch=='?'|| ch=='%'|| ch=='-'|| ch=='#'|| ch=='$'|| ch=='~')
                            {
                                if (!inWord)
                                    ch=Character.toUpperCase(ch);

                                sb.append(ch);
                                inWord=true;
                            }
                            else
                                inWord=false;
                        }
                        url=sb.toString();
                        buf.append(attributeValue(url)).append(".html\">");

                    }

                    // The title is inserted as text, already escaped for < and > at the start of
                    // the line.
                    buf.append(pageTitle);
                    buf.append("</a>");
                }

                // The rest after ']' is appended, and the loop searches it for further links.
                trimmed = buf.append(trimmed.substring(to + 1)).toString();

            }

            if (trimmed.startsWith("||"))
            {
                // A table opens only when the previous line was not a row. Example: "||a||b"
                // becomes "<tr><th>a</th><th>b</th></tr>".
                String t= tableRow+1!=lineIndex ? "<table>" : "";

                trimmed = t + "<tr><th>"+trimmed.substring(2) +"</th></tr>";
                trimmed = trimmed.replace("||", "</th><th>");
                trimmed = trimmed.replace("|", "</th><th>");

                tableRow=lineIndex;
            }

            // A header line handled above now starts with '<' and falls to the else branch, where
            // tableRow equals lineIndex, so nothing closes.
            if (trimmed.startsWith("|"))
            {

                String t= tableRow+1!=lineIndex ? "<table>" : "";

                trimmed = t + "<tr><td>"+trimmed.substring(1) +"</td></tr>";
                trimmed = trimmed.replace("|", "</td><td>");

                tableRow=lineIndex;

            }
            else
            if (tableRow!=-99 && tableRow+1==lineIndex)
            {
                    listHtml += ("</table>");
            }

            trimmed = trimmed.replace("{{{","<pre>");
            trimmed = trimmed.replace("}}}","</pre>");

            html.append(listHtml + trimmed);
            html.append('\n');
        }

        return html.toString();
    }

    /**
     * Index of the line last returned by readLine, 0 for the first; compared with tableRow.
     */
    int lineIndex=-1;

    /**
     * Undoes the earlier &lt; and &gt; first so nothing is escaped twice: a&lt;b"c becomes
     * a&lt;b&quot;c.
     */
    private static String attributeValue(String value)
    {
        return value.replace("&lt;", "<").replace("&gt;", ">")
                .replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean isScriptUrl(String url)
    {
        // The scheme is the text before the first ':', lowercased with spaces and control
        // characters dropped, so " Java Script:x" is caught as "javascript".
        StringBuilder scheme = new StringBuilder();
        for (int i = 0; i < url.length() && url.charAt(i) != ':'; i++)
        {
            char ch = url.charAt(i);
            if (ch > ' ')
                scheme.append(Character.toLowerCase(ch));
        }
        String s = scheme.toString();
        return s.equals("javascript") || s.equals("vbscript");
    }

    private String readLine()
    {
        if (remaining.length()==0)
            return null;

        String ret;
        int pos = remaining.indexOf('\n');
        // The last piece without a newline is returned whole and remaining becomes empty, so the
        // next call returns null.
        if (pos<0)
        {
            ret=remaining;
            remaining="";
        }
        else
        {
            ret = remaining.substring(0,pos);
            remaining=remaining.substring(pos+1);
        }
        lineIndex++;
        return ret;
    }

}
