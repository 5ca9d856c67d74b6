package com.zenridor.core.project.security;

import com.zenridor.core.exceptions.MessageUtil;
import com.zenridor.libs.UdwUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Convert https page, will save page to the project https folder.
 */
public class HttpsPageConvertor {

    /**
     * Expects a "*.htm.temp" file. The content is rewritten in place, then gzipped to the same
     * path with ".temp" removed, e.g. "main.htm.temp" gives "main.htm".
     */
    public static void convertPage(File page){
        
        try {
            // convert page content
            convertPageContent(page);
            // rename to new page and gzip
            File zipPage = new File(page.getAbsolutePath().replace(HttpsProjectService.TEMP_FILE_SUFFIX, ""));
            // Runs for the nav page too, which is gzipped without conversion.
            UdwUtils.gzip(page, zipPage);
        } catch (IOException ex) {
            // Reported, not rethrown, so a failing page does not stop the other pages in the
            // build.
            MessageUtil.error("[Convert https page error]: " + ex, ex);
        }
        
        
    }
    
    private static void convertPageContent(File page) throws IOException{
        // Any file whose name contains "nav.htm" skips conversion, including "nav.htm.temp".
        if(null != page && !page.getName().contains(HttpsProjectService.NAV_HTM_FILE)){
            Document doc = Jsoup.parse(page, "UTF-8");
            // convert captures the removed link lists before new head tags are added. It
            // serializes the document before the marker-based appends. Inlined CSS, JS and image
            // content is therefore joined as plain text and never parsed or escaped by jsoup.
            String pageContent = convert(doc, page.getName());
            PageContentUtils.updatePageFile(pageContent, page);
        }
    }
 
    /**
     * Convert html content into several parts,
     * 1. html content
     * 2. built in javascript content
     * 3. customize javascript content
     * 4. used image list
     * and merge them back into one page content.
     * @param doc
     * @param pageName
     * @throws IOException 
     */
    private static String convert(Document doc, String pageName) throws IOException{
        // update body attribute
        PageContentUtils.updateBodyAttrbute(doc);
        
        // update imageUrl from absolute path to empty
        PageContentUtils.updateImgUrlFromAbsolutePathToEmptyForHttpsProject(doc);
        
        // remove lwe customize js
        List<String> customizeJs = PageContentUtils.getAndRemoveLWECustomizeJsLinks(doc);
        
        // remove lwe customize css
        List<String> customizeCss = PageContentUtils.getAndRemoveLWECustomizeCssLinks(doc);
        
        // remove built in css
        List<String> builtInCss =  PageContentUtils.getAndRemoveBuiltInCssLinks(doc);
        
        //remove built in js
        List<String> builtInJS = PageContentUtils.getAndRemoveBuiltInJsLinks(doc);
        
        // get used image list
        List<String> usedImageList =  PageContentUtils.getUsedImageList(doc);
        
        // create new css tag for html head
        PageContentUtils.createHeadCssTag(doc);
        
        // create new build in js script tag for html head
        PageContentUtils.createHeadJsTag(doc);
        
        // create new image tag for html head
        PageContentUtils.createImageTag(doc);
        
        // Insert navigator content
        PageContentUtils.insertNavigatorContent(doc, pageName);
        
        // insert tagTable content
        PageContentUtils.insertTagTableContent(doc);
        
         //convert to html content
        String pageContent = doc.html();
        
        // append all page base64 image content
        pageContent = PageContentUtils.appendImageBese64Content(pageContent, usedImageList);
        
        // append build in css script content
        pageContent = PageContentUtils.appendBuiltInConententByKey(pageContent,PageContentUtils.BUILT_IN_CSS_KEY,builtInCss);
        
        // append customize css script content
        pageContent = PageContentUtils.appendCustomizeConententByKey(pageContent, PageContentUtils.CUSTIOMIZE_CSS_KEY, customizeCss);
        
        // append build in javascript content
        pageContent = PageContentUtils.appendBuiltInConententByKey(pageContent, PageContentUtils.BUILT_IN_JS_KEY, builtInJS);
        
        // append customize javascript content
        pageContent = PageContentUtils.appendCustomizeConententByKey(pageContent, PageContentUtils.CUSTIOMIZE_JS_KEY, customizeJs);
        
        // The markers must still be present in the serialized html for the appends above to insert
        // anything.
        return pageContent;
    }

    
}
