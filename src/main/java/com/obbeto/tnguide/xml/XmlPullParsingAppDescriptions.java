/*
 * Builds a map of app descriptions from article elements, keyed by the text of each article's
 * androidID element. handleStartTag opens a new AppDescription at each article. While inside an
 * article, handleText hands child text to parseField, which picks the field by tag name.
 * handleEndTag stores the finished object when the article closes.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.AppDescription;

import java.io.InputStream;
import java.util.HashMap;

public class XmlPullParsingAppDescriptions extends XmlPullParsingBase {

    private HashMap<String, AppDescription> coolCitiesAppList;
    private String tagName;
    private boolean isArticle;
    private String output;
    private AppDescription app;

    public XmlPullParsingAppDescriptions() {
    }

    public HashMap<String, AppDescription> parse(InputStream input) {
        coolCitiesAppList = new HashMap<String, AppDescription>();
        startParsing(input);

        return coolCitiesAppList;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();
        if (tagName.equals("article")) {
            isArticle = true;
            app = new AppDescription();
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            parseField();
            // Resetting the tag name stops later whitespace inside the article from overwriting
            // the field just read.
            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("article")) {
            // Articles that share a package name overwrite each other, so the last one in the
            // document is kept.
            coolCitiesAppList.put(app.packageName, app);
            isArticle = false;
        }
    }

    void parseField() {
        if (tagName.equals("name")) {
            app.name = output;
        }
        else if (tagName.equals("androidID")) {
            app.packageName = output;
        }
        else if (tagName.equals("coverCredit")) {
            app.coverCredit = output;
        }
        else if (tagName.equals("timeZoneName")) {
            app.timeZoneName = output;
        }
        else if (tagName.equals("coverText")) {
            // A # in the cover text marks a line break, so a#b becomes two lines.
            app.coverText = output.replace("#", "\n");
        }
        else if (tagName.equals("googleAnalyticsID")) {
            app.googleAnalyticsID = output;
        }
        else if (tagName.equals("schemeURL")) {
            app.schemeURL = output;
        }
        else if (tagName.equals("internalID")) {
            app.internalID = output;
        }
    }
}
