/*
 * A lazily created singleton that holds a static map of preloaded file text, keyed by file name or
 * by KEY_ constants. initScritMap must run before anything else: it records the project,
 * concatenates the framework and editor JS bundles, and loads nav.css and jqueryui.css. The
 * jqueryui.css image references are swapped for Base64ImageManager output. It also reads the
 * navigation and tag-table templates from the project directory. getFileContentFromCache serves
 * the map, while getFileContentById reads a project file on every call. clear empties the map and
 * drops the project, so a fresh initScritMap is needed afterwards.
 */
package com.zenridor.core.project.security;

import com.zenridor.core.project.UDWProject;
import com.zenridor.libs.UdwUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.openide.modules.InstalledFileLocator;
import org.openide.util.Exceptions;

public class ScriptMapManager {

    /**
     * Assigned by initScritMap. Every project-relative read dereferences it, so those reads fail
     * with a NullPointerException before initialization or after clear.
     */
    private UDWProject udwProject;

    /**
     * Static and shared by the single instance. A later put with the same key overwrites the
     * earlier text.
     */
    private static final Map<String, String> scriptMap = new HashMap<>();

    /**
     * Files are concatenated in array order, and that is the order their code appears in the page.
     */
    private static final String[] FW_JS_ARRAY = {"utility.js", "storage.js", "bigint.js", "encrypt.js", "ajax.js",
                                                "login.js", "pagecommon.js", "binding.js"};

    /**
     * The jqueryui entry carries a subfolder. Its START/END marker still shows only jqueryui.js,
     * because the marker uses File.getName.
     */
    private static final String[] LWE_JS_ARRAY = {"jquery.js", "jqueryui" + File.separator + "jqueryui.js", "map.js", "echart.js", "render.js"};

    /**
     * These are cache keys, not file names. PageContentUtils.getAndRemoveBuiltInJsLinks returns
     * the first two.
     */
    public static final String KEY_FW_JS = "KEY_FW_JS";
    public static final String KEY_LWE_JS = "KEY_LWE_JS";
    public static final String KEY_NAV_CONTENT = "KEY_NAV_PAGE_CONTENT";
    public static final String KEY_TAGTABLE_CONTENT = "KEY_TAGTABLE_CONTENT";

    /**
     * Content assembled here uses LF, while PageContentUtils joins its own pieces with CRLF.
     */
    private static final String LINE_BREAK = "\n";

    private final static Logger log = Logger.getLogger("MessageUtil");

    private ScriptMapManager() {
    }

    public static ScriptMapManager getInstance() {
        return ScriptMapManagerInstance.instance;
    }

    /**
     * Holder-class idiom: the JVM creates the instance, thread-safely, on the first getInstance
     * call.
     */
    private static class ScriptMapManagerInstance {

        private static final ScriptMapManager instance = new ScriptMapManager();
    }

    /**
     * udwProject is assigned first because the CSS image replacement and the nav and tag-table
     * loaders all read the project directory.
     */
    public void initScritMap(UDWProject udwProject) {
        this.udwProject = udwProject;

        initBuiltInJs();
        initLweBuiltInCss();
        initNavPageContent();
        initTagTableContent();
    }

    public String getFileContentFromCache(String fileName) {
        // The key passes through UdwUtils.getFileNameFromPathString before lookup, so it must
        // reduce to a key stored in the map.
        fileName = UdwUtils.getFileNameFromPathString(fileName);

        return scriptMap.get(fileName);
    }

    private void initLweBuiltInCss() {
        // InstalledFileLocator.locate returns null when the resource folder is not found, and the
        // next line then dereferences it.
        File resourceJsFolder = InstalledFileLocator.getDefault().locate("res", getClass().getPackage().getName(), false);
        String path = resourceJsFolder.getAbsolutePath() + File.separator
                + "web" + File.separator
                + "edit" + File.separator
                + "css" + File.separator
                + "nav.css";

        File f = new File(path);
        // Stored under the plain file name nav.css, wrapped in START/END markers.
        scriptMap.put(f.getName(), getFileContent(f));

        path = resourceJsFolder.getAbsolutePath() + File.separator
                + "web" + File.separator
                + "edit" + File.separator
                + "js" + File.separator
                + "jqueryui" + File.separator
                + "jqueryui.css";

        f = new File(path);
        String cssContent = getFileContent(f);
        // Stored as jqueryui.css only after the image references have been inlined.
        scriptMap.put(f.getName(), replaceJqueryUiCssImages(cssContent));
    }

    private String replaceJqueryUiCssImages(String content) {
        String path = udwProject.getProjectDirectory().getPath();

        content = content.replace("images/uibg1.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg1.png", path));
        content = content.replace("images/uibg2.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg2.png", path));
        content = content.replace("images/uibg3.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg3.png", path));
        content = content.replace("images/uibg4.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg4.png", path));
        content = content.replace("images/uibg5.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg5.png", path));
        content = content.replace("images/uibg6.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg6.png", path));
        content = content.replace("images/uibg7.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibg7.png", path));
        content = content.replace("images/uibgb.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibgb.png", path));
        content = content.replace("images/uibgy.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibgy.png", path));
        content = content.replace("images/uibgy.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("uibgy.png", path));

        content = content.replace("images/juic1.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("juic1.png", path));
        content = content.replace("images/juic2.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("juic2.png", path));
        content = content.replace("images/juic3.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("juic3.png", path));
        content = content.replace("images/juic4.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("juic4.png", path));
        content = content.replace("images/juic5.png", Base64ImageManager.getInstance().getJqueryUiImage64Content("juic5.png", path));

        return content;
    }

    private void initNavPageContent() {
        String zipFolderPath = udwProject.getProjectDirectory().getPath()
                + File.separator
                + HttpsProjectService.HTTPS_PROJECT_FOLDER_NAME;
        String path = zipFolderPath
                + File.separator
                + HttpsProjectService.NAV_HTM_TEMP_FILE;

        StringBuilder content = new StringBuilder();

        File jsFile = new File(path);

        // No START/END markers here: they use CSS/JS comment syntax, which would show as text once
        // this markup is placed into HTML.
        content.append(getFileContent(jsFile, false));

        scriptMap.put(KEY_NAV_CONTENT, content.toString());
    }
    
    private void initTagTableContent() {
        String path = udwProject.getProjectDirectory().getPath() + File.separator+ HttpsProjectService.TAGTABLE_VM_FILE;

        StringBuilder content = new StringBuilder();

        File tagtable = new File(path);

        // trim drops the leading LF that getFileContent always adds, along with the trailing line
        // break.
        content.append(getFileContent(tagtable, false).trim());

        scriptMap.put(KEY_TAGTABLE_CONTENT, content.toString());
    }

    private void initBuiltInJs() {
        scriptMap.put(KEY_FW_JS, initBuiltInFwJs());
        scriptMap.put(KEY_LWE_JS, initBuiltInLweJs());
    }

    private String initBuiltInFwJs() {
        File folder = InstalledFileLocator.getDefault().locate("template", getClass().getPackage().getName(), false);
        String path = folder.getAbsolutePath() + File.separator + "fwjs" + File.separator;

        StringBuilder content = new StringBuilder();

        for (String fwJsFileName : FW_JS_ARRAY) {
            File jsFile = new File(path + fwJsFileName);

            // Each file is wrapped in START/END markers that carry its name, so the bundle shows
            // where each file begins and ends.
            content.append(getFileContent(jsFile));
        }

        return content.toString();
    }

    private String initBuiltInLweJs() {
        File jsFolder = InstalledFileLocator.getDefault().locate("res", getClass().getPackage().getName(), false);
        String path = jsFolder.getAbsolutePath() + File.separator
                + "web" + File.separator
                + "edit" + File.separator
                + "js" + File.separator;

        StringBuilder content = new StringBuilder();

        for (String fileName : LWE_JS_ARRAY) {
            File jsFile = new File(path + fileName);
            content.append(getFileContent(jsFile));

        }

        return content.toString();
    }

    public String getFileContentById(String fileId) {
        // fileId is joined to the project directory, so an id holding subfolders resolves inside
        // the project.
        String fullPath = udwProject.getProjectDirectory().getPath() + File.separator + fileId;

        return getFileContent(new File(fullPath));
    }

    private String getFileContent(File file) {
        return getFileContent(file, true);
    }

    private String getFileContent(File file, boolean withDescription) {
        // The builder starts with LF, so every result begins with a line break; a null file yields
        // just "\n".
        StringBuilder sb = new StringBuilder(LINE_BREAK);

        if (null != file) {
            if (withDescription) {
                sb.append("/*[START_").append(file.getName()).append("_START]*/").append(LINE_BREAK);
            }

            Stream<String> stream = null;
            try {
                // Files.lines reads lazily, and the finally block closes the stream to release the
                // file handle. On an IOException such as a missing file, the stack trace is
                // reported and the partial content is returned, with the END marker still
                // appended.
                stream = Files.lines(Paths.get(file.getAbsolutePath()), StandardCharsets.UTF_8);

                for (Iterator<String> it = stream.iterator(); it.hasNext();) {
                    String next = it.next();

                    // Each line's original terminator is replaced with LF.
                    sb.append(next).append(LINE_BREAK);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } finally {
                if (null != stream) {
                    stream.close();
                }
            }

            if (withDescription) {
                sb.append("/*[END_").append(file.getName()).append("_END]*/").append(LINE_BREAK);
            }
        }

        return sb.toString();
    }

    /**
     * The map is static, so clearing it affects every caller, while the singleton instance itself
     * remains.
     */
    public void clear() {
        scriptMap.clear();

        udwProject = null;
    }
}
