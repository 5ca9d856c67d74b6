/*
 * Prepares a jsoup-parsed HTML page for delivery. It marks the body, injects cached navigation and
 * tag-table markup, and creates style and script blocks that hold placeholder comment keys. The
 * get-and-remove methods detach head link and script elements and return the hrefs, ids or cache
 * keys that take their place. The append methods work on the page as text, so the placeholder
 * blocks must already be in that text; String.replace leaves the text unchanged where a key is
 * absent. updatePageFile then writes the finished text over the page file.
 */
package com.zenridor.core.project.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageContentUtils {
    private final static Logger log = Logger.getLogger("MessageUtil");

    /**
     * CRLF is appended after each placeholder so every key sits on its own line inside its block.
     */
    private static final String LINE_BREAK = "\r\n";
    /**
     * Keys are written as CSS/JS block comments, so a key left unreplaced is still an inert
     * comment inside its script or style block.
     */
    public static final String BUILT_IN_JS_KEY = "/*-BUILT_IN_JS_CONTENT-*/";
    public static final String CUSTIOMIZE_JS_KEY = "/*-CUSTIOMIZE_JS_CONTENT-*/";

    public static final String BUILT_IN_CSS_KEY = "/*-BUILT_IN_CSS_CONTENT-*/";
    public static final String CUSTIOMIZE_CSS_KEY = "/*-CUSTIOMIZE_CSS_CONTENT-*/";

    public static final String IMAGE_BASE64_KEY = "/*-IMAGE_BASE64_CONTENT-*/";

    /**
     * The inf='mix' attribute is what the head selectors in createHeadCssTag and createHeadJsTag
     * use to find the block to fill. language='javascript' also keeps this block out of
     * removeBuiltInJsLinks.
     */
    private static final String SCRIPT_BLOCK = "<script type='text/javascript' language='javascript' inf='mix'>";
    private static final String CSS_BLOCK = "<style type='text/css' inf='mix'>";
    /**
     * The base64 attribute is how createImageTag finds this block again with script[base64].
     */
    private static final String IMAGE_BLOCK = "<script type='text/javascript' language='javascript' base64='image'>";
    /**
     * The function is invoked as soon as it is defined, and the image key sits inside its body
     * after _imageMap is created. Text substituted by appendImageBese64Content therefore runs
     * after the map exists.
     */
    private static final String RUNTIME_IMAGE_MAP = "var initImageMap = function() { "
            + "_imageMap = new Map();" + LINE_BREAK + IMAGE_BASE64_KEY + "}();";

    private static final String HTML_BODY_ATTRIBUTE_NAME = "secure_channel_flag";
    private static final String HTML_BODY_ATTRIBUTE_VALUE = "<!--# APP_8 -->";

    /**
     * These are div attributes whose values getUsedImageList collects as image paths.
     */
    private static final String[] IMAGE_ATTRIBUTE_ARRAY = new String[]{"bg_image", "on_image", "off_image", "hdl_img", "bar_img"};

    /**
     * Elements.attr sets the attribute on every matched body element.
     */
    public static void updateBodyAttrbute(Document doc) {
        doc.select("body").attr(HTML_BODY_ATTRIBUTE_NAME, HTML_BODY_ATTRIBUTE_VALUE);
    }

    public static void insertNavigatorContent(Document doc, String pageName) {
        // Login and forward pages get no navigation block. pageName must be non-null because
        // equals is called on it.
        if(pageName.equals(HttpsProjectService.LOGIN_HTM_TEMP_FILE)
                || pageName.equals(HttpsProjectService.FORWARD_HTM_TEMP_FILE)) {
            return;
        }

        // The navigation markup is read once by ScriptMapManager.initNavPageContent and served
        // here from its cache.
        String navBody = ScriptMapManager.getInstance().getFileContentFromCache(ScriptMapManager.KEY_NAV_CONTENT);
        String navBlock = "<div>" + navBody + "</div>";

        // The block becomes the last child of each #main element; a page without #main is left
        // unchanged.
        doc.select("#main").append(navBlock);
    }
    
    public static void insertTagTableContent(Document doc) {
        String tagTableBody = ScriptMapManager.getInstance().getFileContentFromCache(ScriptMapManager.KEY_TAGTABLE_CONTENT);
        // Removing any earlier block first keeps a single copy when the method runs again on an
        // already processed page.
        doc.select("#tag_table_content").remove();
        
        // The block is hidden and inserted as a sibling after #wrap, not inside it.
        String tagTableBlock = "<div id='tag_table_content' style='display:none;z-index:-2'>" + tagTableBody + "</div>";
        doc.select("#wrap").after(tagTableBlock);
    }

    public static void createHeadCssTag(Document doc) {

        // With no head style, a new mixed block is appended. Otherwise the last existing head
        // style is tagged and reused, so the placeholders follow its current rules.
        if (doc.select("head>style").size() == 0) {
            doc.select("head").append(CSS_BLOCK);
        } else {
            doc.select("head>style").last().attr("inf", "mix");
        }
        // The built-in key is appended before the custom key, so built-in CSS comes first in the
        // block and custom CSS follows it.
        doc.select("head>style[inf='mix']").append(BUILT_IN_CSS_KEY).append(LINE_BREAK);
        doc.select("head>style[inf='mix']").append(CUSTIOMIZE_CSS_KEY).append(LINE_BREAK);
    }

    public static void createHeadJsTag(Document doc) {
        // The new block goes before the first existing head script, so the built-in and custom JS
        // runs ahead of any scripts left in the head.
        if (doc.select("head>script").size() == 0) {
            doc.select("head").append(SCRIPT_BLOCK);
        } else {
            doc.select("head>script").first().before(SCRIPT_BLOCK);
        }
        doc.select("head>script[inf='mix']").append(BUILT_IN_JS_KEY).append(LINE_BREAK);
        doc.select("head>script[inf='mix']").append(CUSTIOMIZE_JS_KEY).append(LINE_BREAK);
    }

    public static void createImageTag(Document doc) {
        // A base64-marked script is appended to the body only when the page has none.
        if(doc.select("script[base64]").size() == 0) {
            doc.select("body").append(IMAGE_BLOCK);
        } else {
            doc.select("script[base64]").clear();
        }
       // The map initializer is appended to every script carrying a base64 attribute, wherever it
       // is in the document.
       doc.select("script[base64]").append(RUNTIME_IMAGE_MAP).append(LINE_BREAK);
    }

    /**
     * Head links without an id count as built-in CSS. Their hrefs are returned in document order,
     * and the list is empty when there are none.
     */
    public static List<String> getAndRemoveBuiltInCssLinks(Document doc) {
        List<String> arr = new ArrayList<>();

        Elements els = doc.select("head>link:not([id])");

        for (Element e : els) {
            arr.add(e.attr("href"));
            e.remove();
        }
        return arr;
    }

    private static void removeBuiltInJsLinks(Document doc) {
        // jsoup's [attr!=value] also matches elements that lack the attribute, so head scripts
        // with no language attribute are removed too. The block added by createHeadJsTag is kept
        // because its language is javascript.
        Elements els = doc.select("head>script[language!='javascript']");

        for (Element e : els) {
            e.remove();
        }
    }

    /**
     * The removed tags are never read. The result is always the two cache keys, framework before
     * editor, and appendBuiltInConententByKey emits them in that order.
     */
    public static List<String> getAndRemoveBuiltInJsLinks(Document doc) {
        removeBuiltInJsLinks(doc);

        List<String> arr = new ArrayList<>();
        arr.add(ScriptMapManager.KEY_FW_JS);
        arr.add(ScriptMapManager.KEY_LWE_JS);
        return arr;
    }

    public static List<String> getAndRemoveLWECustomizeJsLinks(Document doc) {
        List<String> arr = new ArrayList<>();

        Elements els = doc.select("head>script[id]");

        for (Element e : els) {
            // Scripts whose id starts with script_ stay in the page and are not listed. Other ids
            // are returned and later resolved as project-relative paths by getFileContentById.
            if (e.attr("id").startsWith("script_")) {
                continue;
            }

            arr.add(e.attr("id"));
            e.remove();
        }

        return arr;
    }

    public static List<String> getAndRemoveLWECustomizeCssLinks(Document doc) {
        List<String> arr = new ArrayList<>();

        // Each id is taken as a project-relative file path, which appendCustomizeConententByKey
        // reads through getFileContentById.
        Elements links = doc.select("head>link[id]");

        for (Element el : links) {
            arr.add(el.attr("id"));
            el.remove();
        }
        return arr;
    }
    
    public static List<String> getUsedImageList(Document doc) {
        // The set removes duplicates when several divs or attributes name the same image. The
        // returned order follows the HashSet, not the page.
        Set<String> set = new HashSet<>(); 
        
        for(String attrName : IMAGE_ATTRIBUTE_ARRAY) {
            addUsedImageToSet(doc, attrName, set);
        }
        
        return new ArrayList<>(set);
    }
    
    private static void addUsedImageToSet(Document doc, String attrName, Set<String> pageImageSet) {
        Elements el = doc.select("div["+attrName+"]");
        
        for(Element e: el) {
            pageImageSet.add(e.attr(attrName));
        }
    }
    
    /**
     * Each path becomes one generated entry followed by CRLF. An empty list replaces the key with
     * an empty string, and every occurrence of the key is replaced.
     */
    public static String appendImageBese64Content(String pageContent, List<String> imageList) {
        String scriptContent = "";

        for (String path : imageList) {
            String content = Base64ImageManager.getInstance().generateRuntimeImageBase64Content(path) + LINE_BREAK;
            scriptContent += content;
        }

        return pageContent.replace(IMAGE_BASE64_KEY, scriptContent);
    }
    
    /**
     * Each id is looked up in the in-memory cache, so ids must be cache keys such as KEY_FW_JS
     * rather than file paths.
     */
    public static String appendBuiltInConententByKey(String pageContent, String replaceKey, List<String> scriptIdList) {
        String scriptContent = "";

        for (String scriptId : scriptIdList) {
            String content = ScriptMapManager.getInstance().getFileContentFromCache(scriptId);
            
            scriptContent += content;
        }

        return pageContent.replace(replaceKey, scriptContent);
    }

    /**
     * Unlike the built-in variant, every id is read from disk under the project directory on each
     * call.
     */
    public static String appendCustomizeConententByKey(String pageContent, String replaceKey, List<String> scriptIdList) {
        String scriptContent = "";

        for (String scriptId : scriptIdList) {
            String content = ScriptMapManager.getInstance().getFileContentById(scriptId);
            scriptContent += content;
        }

        return pageContent.replace(replaceKey, scriptContent);
    }
    
    public static void updatePageFile(String pageContent, File pageFile) throws FileNotFoundException, IOException {
        // Passing false truncates the file. The page is written in UTF-8, the charset it was parsed in.
        try (FileOutputStream fos = new FileOutputStream(pageFile.getAbsolutePath(), false)) {
            fos.write(pageContent.getBytes(StandardCharsets.UTF_8));
        }
    }
    
    /**
     * For each matched element, the first url(...) in the exact form "background-image: url(...);"
     * is emptied. For example, "background-image: url(C:/p/img/a.png);" becomes "background-image:
     * url();". With no match the url is "", and replacing "" with "" leaves the style unchanged.
     */
    public static void updateImgUrlFromAbsolutePathToEmptyForHttpsProject(Document doc) {
        Elements el = doc.select("*[style*='background-image']");
        
        for(Element e: el) {
            String style = e.attr("style");
            
            String url = getSubUtilSimple(style, "background-image: url\\((.*?)\\);");
            
            e.attr("style", style.replace(url, ""));
        }
    }
    
    public static void updateImgUrlFromAbsolutePathToRelativePath(Document doc) {
        updateImgUrlFromAbsolutePathToRelativePath(doc, "img/");
    }
    
    public static void updateImgUrlFromAbsolutePathToRelativePathForHttpsProject(Document doc) {
        updateImgUrlFromAbsolutePathToRelativePath(doc, "../img/");
    }
    
    /**
     * Only the part after the last "img/" is kept, behind the given prefix. For example,
     * "C:/proj/img/bg/a.png" with "../img/" becomes "../img/bg/a.png". String.replace rewrites
     * every occurrence of that url in the style.
     */
    private static void updateImgUrlFromAbsolutePathToRelativePath(Document doc, String path) {
        Elements el = doc.select("*[style*='background-image']");
        
        for(Element e: el) {
            String style = e.attr("style");
            
            String url = getSubUtilSimple(style, "background-image: url\\((.*?)\\);");
            // no url under img/ in the style, nothing to rewrite
            if (url.isEmpty() || !url.contains("img/")) {
                continue;
            }
            String newPath = path + url.substring(url.lastIndexOf("img/") + 4);
            e.attr("style", style.replace(url, newPath));
        }
    }
    
    /**
     * Returns capture group 1 of the first match, or "" when nothing matches. The lazy group stops
     * at the first ");".
     */
    private static String getSubUtilSimple(String soap,String rgex){
        Pattern pattern = Pattern.compile(rgex);// 匹配的模式
        Matcher m = pattern.matcher(soap);
        
        while (m.find()) {
            return m.group(1);
        }
        
        return "";
    }

}
