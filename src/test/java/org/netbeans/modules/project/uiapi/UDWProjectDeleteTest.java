/*
 * Deletes a small UDW project through the platform's delete operation and checks that the whole
 * folder is gone. The test sits in the uiapi package next to
 * DefaultProjectOperationsImplementation and DefaultProjectDeletePanel.
 */
package org.netbeans.modules.project.uiapi;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.spi.project.ActionProvider;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * Runs the platform's default delete operation, which UdwActionProvider starts, with its
 * confirmation dialog answered Yes and "Also delete sources" checked.
 */
public class UDWProjectDeleteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deleteRemovesTheProjectFiles() throws Exception {
        File dir = new File(tmp.getRoot(), "demo");
        FileUtils.writeStringToFile(new File(dir, "project.udw"), "<tProjectObj><name>demo</name></tProjectObj>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "main.html"), "<html></html>", StandardCharsets.UTF_8);
        // A nested file checks that subfolders are removed along with the top-level files.
        FileUtils.writeStringToFile(new File(dir, "file/logo.png"), "png", StandardCharsets.UTF_8);
        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(dir)));

        assertTrue(project.getLookup().lookup(ActionProvider.class).isActionEnabled(ActionProvider.COMMAND_DELETE, project.getLookup()));
        // The lambda takes the place of the confirmation dialog and runs the executor itself;
        // exceptions from it become an AssertionError so they fail the test.
        DefaultProjectOperationsImplementation.deleteProject(project, (panel, p, caption, title, button, error, executor) -> {
            ((DefaultProjectDeletePanel) panel).setDeleteSources(true);
            try {
                executor.execute();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });

        // The folder itself must be gone, not just its contents.
        assertFalse(dir.exists());
    }
}
