/*
 * Represents a NetBeans project rooted at a directory whose descriptor file, project.udw, is
 * parsed into a TProjectObj. getProjectInfoObject reads and converts that file on every call,
 * loads the directory's customize files, and stores the result in the projectInfo cache.
 * getProjectInfo returns the cache or, if it is empty, reads the file. The page listing methods
 * always re-read the file and do not use the cache. The platform finds the project's information,
 * logical view, action provider and delete operation through a lookup that is built once.
 */
package com.zenridor.core.project;

import com.zenridor.common.LWEI18N;
import com.zenridor.common.LWEImageUtils;
import com.zenridor.core.project.model.ConverterUtil;
import com.zenridor.core.project.model.TPage;
import com.zenridor.core.project.model.TProjectObj;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.io.FileUtils;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.DeleteOperationImplementation;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class UDWProject implements Project {

    /**
     * Root for every path built here: the descriptor, the page listings, the delete operation's
     * file lists and the info name.
     */
    private final FileObject projectDir;
    private final ProjectState state;
    
    /**
     * Built on the first getLookup call and reused after that.
     */
    private Lookup lkp; 
    /**
     * The last descriptor read by getProjectInfoObject or passed to setProjectInfo. getProjectInfo
     * returns it without reading the disk.
     */
    private TProjectObj projectInfo;
    
    public static final String PROJECT_FILE = "project.udw"; 
    public static final String MAIN_PAGE = "main";
    public static final String LOGIN_PAGE = "login";
    /**
     * The localized names are resolved once, when the class loads, with the English text as the
     * fallback.
     */
    public static final String MAIN_PAGE_NODE_NAME = LWEI18N.getInstance().getProperty("i18n.UDWProject.HomePage", "Home Page"); 
    public static final String LOGIN_PAGE_NODE_NAME = LWEI18N.getInstance().getProperty("i18n.UDWProject.LoginPage", "Login Page"); 
    public static final String DISABLED = "(" + LWEI18N.getInstance().getProperty("i18n.Login.action.page.disabled", "disabled") + ")";
    /**
     * With the default texts this is "Login Page (disabled)".
     */
    public static final String LOGIN_PAGE_DISABLED_NODE_NAME = LOGIN_PAGE_NODE_NAME + " " + DISABLED; 
    public static final String NAV_PAGE = "nav"; 
    public static final String NAV_PAGE_NODE_NAME = LWEI18N.getInstance().getProperty("i18n.UDWProject.Navigator", "Navigator"); 
    public static final String TAGTABLE="tagtable"; //NOI18N
    public static final String THINGTABLE="iottable"; //NOI18N
    /**
     * Prefix tested in getContentPages to pick content pages.
     */
    public static final String DEFAULT_PAGENAME="page_"; //NOI18N
    public static final String IMAGE_PROPERTIES_NAME="img.pts";
    public static final String TAG_REF_NAME="tag.ref";
    public static final String FILE_REF_NAME="file.ref";
    public static final String THING_REF_NAME="iot.ref";
    public static final String FILE_FOLDER_NAME="file";
    public static final String HTTPS_FOLDER_NAME= "https"; //NOI18N
    public static final String FORWARD_PAGE = "forward"; //NOI18N
    
    public UDWProject(FileObject dir, ProjectState state) {
        this.projectDir = dir;
        this.state = state;
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectDir;
    }

    public ProjectState getProjectState() {
        return this.state;
    }

    /**
     * Returns page titles, not names, for pages whose name starts with "page_" or "main". For
     * example, names main, page_1 and login give the titles of the first two. The result is an
     * empty list when the parsed object is null or has no pages.
     */
    public List<String> getContentPages() {
        List<String> result = new ArrayList<String>();
        TProjectObj projectObj = getProjectInfoObject();
        if (null != projectObj) {
            List<TPage> pages = projectObj.getPages();
            if (null != pages && pages.size() > 0) {
                for (TPage page : pages) {
                    // startsWith is used, so a name such as "main2" is also counted as a content
                    // page.
                    if(page.getPageName().startsWith(DEFAULT_PAGENAME) || page.getPageName().startsWith(MAIN_PAGE)){
                        result.add(page.getPageTitle());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns every page name, in descriptor order, from a fresh read of the file.
     */
    public List<String> getAllPages() {
        List<String> result = new ArrayList<String>();
        TProjectObj projectObj = getProjectInfoObject();
        if (null != projectObj) {
            List<TPage> pages = projectObj.getPages();
            if (null != pages && pages.size() > 0) {
                for (TPage page : pages) {
                    result.add(page.getPageName());
                }
            }
        }
        return result;
    }
    
    /**
     * Builds the path as the directory plus separator plus project.udw and reads the whole file as
     * a string. On IOException the stack trace is printed and content stays null when it reaches
     * the converter. Each call also reloads customize files and replaces the projectInfo cache.
     */
    public TProjectObj getProjectInfoObject() {        
        String path = projectDir.getPath() + File.separator + PROJECT_FILE;
        File f = new File(path);
        String content = null;
        try {
            content = FileUtils.readFileToString(f);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        TProjectObj projectObj = ConverterUtil.converyToJavaBean(content, TProjectObj.class);
        // This runs on every descriptor read, so each page listing call also reloads customize
        // files.
        CustomizeComponentFilesManager.getInstance().loadCustomizeFiles(projectDir.getPath());
        projectInfo = projectObj;
        return projectObj;
    }
    /**
     * Lookups.fixed holds the project itself, so a lookup for Project or UDWProject returns this
     * instance.
     */
    public Lookup getLookup() {
        if (lkp == null) {
            lkp = Lookups.fixed(
                this,
                new UDWProjectInfo(),
                new UDWProjectLogicalView(this),
                new UdwActionProvider(),
                new UDWProjectOperation(this)
            );
        }
        return lkp;
    }

    /**
     * Data files are every direct child of the project directory, including project.udw. The
     * metadata files are just project.udw. The delete hooks do nothing.
     */
    private final class UDWProjectOperation implements DeleteOperationImplementation {
        private final UDWProject project;

        private UDWProjectOperation(UDWProject project) {
            this.project = project;
        }

        public List<FileObject> getDataFiles() {
            List<FileObject> files = new ArrayList<FileObject>();
            FileObject[] projectChildren = project.getProjectDirectory().getChildren();
            for(FileObject fileObject : projectChildren){
                // Each child is looked up again by name, and addFile skips any child that no
                // longer resolves.
                this.addFile(project.getProjectDirectory(), fileObject.getNameExt(), files);
            }
            return files;

        }
        /**
         * Adds the named child only when the lookup returns a non-null file.
         */
        private void addFile(FileObject projectDirectory, String fileName, List<FileObject> result) {
            FileObject file = projectDirectory.getFileObject(fileName);
            if (file != null) {
                result.add(file);
            }
        }
        /**
         * Returns an empty list when project.udw is absent.
         */
        public List<FileObject> getMetadataFiles() {
            FileObject projectDirectory = project.getProjectDirectory();
            List<FileObject> files = new ArrayList<FileObject>();
            this.addFile(projectDirectory, PROJECT_FILE, files);
            return files;

        }

        @Override
        public void notifyDeleting() throws IOException {
        }

        @Override
        public void notifyDeleted() throws IOException {
        }
    }

    /**
     * Both the name and the display name are the project folder's name.
     */
    private class UDWProjectInfo implements ProjectInformation {

        public UDWProjectInfo() {
        }

        public String getName() {
            return getProjectDirectory().getName();
        }

        public String getDisplayName() {
            return getName();
        }

        public Icon getIcon() {
            return LWEImageUtils.getCompanyScaleIcon("web application", "png", "Unknown.png");
        }

        public Project getProject() {
            return UDWProject.this;
        }

        /**
         * Nothing is registered, because the name comes from the fixed directory.
         */
        public void addPropertyChangeListener(PropertyChangeListener pcl) {
            //do nothing, won't change
        }

        public void removePropertyChangeListener(PropertyChangeListener pcl) {
            //do nothing, won't change
        }

    }

    /**
     * The file is read only while the cache is null. After setProjectInfo, the given object is
     * returned until getProjectInfoObject replaces it.
     */
    public TProjectObj getProjectInfo() {
        if(null==projectInfo){
            return this.getProjectInfoObject();
        }
        return projectInfo;
    }

    public void setProjectInfo(TProjectObj projectInfo) {
        this.projectInfo = projectInfo;
    }
    
}
