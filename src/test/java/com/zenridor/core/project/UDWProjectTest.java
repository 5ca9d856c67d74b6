/*
 * Checks that the NetBeans ProjectManager takes a folder as a UDW project only when it holds
 * UDWProject.PROJECT_FILE. It also checks what the project then shows: its name and icon, a
 * logical view with one child node per page in file order, and its page lists. Each test builds a
 * folder under a JUnit temporary folder with createProjectFolder and resolves it with open.
 */
package com.zenridor.core.project;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

public class UDWProjectTest {

    /**
     * Five pages: the first three are expected to show under fixed node names and the rest under
     * their pageTitle, and only main and page_1 count as content pages.
     */
    static final String PROJECT_XML = "<tProjectObj><name>demo</name>"
            + "<pages><pageName>main</pageName><pageTitle>Home</pageTitle></pages>"
            + "<pages><pageName>login</pageName><pageTitle>Login</pageTitle></pages>"
            + "<pages><pageName>nav</pageName><pageTitle>Navigation</pageTitle></pages>"
            + "<pages><pageName>page_1</pageName><pageTitle>Sales Report</pageTitle></pages>"
            + "<pages><pageName>forward</pageName><pageTitle>Forward</pageTitle></pages>"
            + "<resolution><width>1280</width><height>800</height></resolution>"
            + "</tProjectObj>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File createProjectFolder(File parent, String name, String projectXml) throws Exception {
        File dir = new File(parent, name);
        FileUtils.writeStringToFile(new File(dir, UDWProject.PROJECT_FILE), projectXml, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "main.html"), "<html></html>", StandardCharsets.UTF_8);
        return dir;
    }

    /**
     * FileUtil.toFileObject needs a normalized file, hence normalizeFile first; findProject gives
     * null when no project type claims the folder.
     */
    static Project open(File dir) throws Exception {
        return ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(dir)));
    }

    @Test
    public void opensFolderWithProjectFileAndShowsItsPages() throws Exception {
        Project project = open(createProjectFolder(tmp.getRoot(), "demo", PROJECT_XML));

        assertTrue(project instanceof UDWProject);
        // The folder and the name element are both demo, so this does not tell which one the
        // display name comes from.
        assertEquals("demo", ProjectUtils.getInformation(project).getDisplayName());
        assertNotNull(ProjectUtils.getInformation(project).getIcon());

        Node root = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView();
        assertEquals("demo", root.getDisplayName());
        assertSame(project, root.getLookup().lookup(Project.class));
        List<String> pages = new ArrayList<String>();
        // getNodes(true) asks for the full child list rather than only what has been computed so
        // far.
        for (Node page : root.getChildren().getNodes(true)) {
            pages.add(page.getDisplayName());
        }
        assertEquals(Arrays.asList(UDWProject.MAIN_PAGE_NODE_NAME, UDWProject.LOGIN_PAGE_NODE_NAME,
                UDWProject.NAV_PAGE_NODE_NAME, "Sales Report", "Forward"), pages);
    }

    @Test
    public void folderWithoutProjectFileIsNoProject() throws Exception {
        File dir = tmp.newFolder("plain");
        FileUtils.writeStringToFile(new File(dir, "main.html"), "<html></html>", StandardCharsets.UTF_8);

        assertNull(open(dir));
    }

    @Test
    public void contentPagesAreMainAndNumberedPagesByTitle() throws Exception {
        UDWProject project = (UDWProject) open(createProjectFolder(tmp.getRoot(), "demo", PROJECT_XML));

        assertEquals(Arrays.asList("Home", "Sales Report"), project.getContentPages());
        assertEquals(Arrays.asList("main", "login", "nav", "page_1", "forward"), project.getAllPages());
    }

    @Test
    public void unreadableProjectFileGivesNoPages() throws Exception {
        // The truncated XML still opens as a UDWProject, yet it must give null project info and a
        // logical view with no pages.
        Project project = open(createProjectFolder(tmp.getRoot(), "broken", "<tProjectObj><name>"));

        assertNull(((UDWProject) project).getProjectInfo());
        Node root = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView();
        assertEquals(0, root.getChildren().getNodes(true).length);
    }
}
