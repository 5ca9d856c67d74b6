package com.zenridor.core.project;

import java.io.IOException;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.util.lookup.ServiceProvider;

/**
 * Recognises a folder holding project.udw as a UDW project.
 */
@ServiceProvider(service = ProjectFactory.class)
public class UDWProjectFactory implements ProjectFactory {

    @Override
    public boolean isProject(FileObject projectDirectory) {
        return projectDirectory.getFileObject(UDWProject.PROJECT_FILE) != null;
    }

    @Override
    public Project loadProject(FileObject dir, ProjectState state) throws IOException {
        return isProject(dir) ? new UDWProject(dir, state) : null;
    }

    /**
     * The project keeps no unsaved state: project.udw is only read here.
     */
    @Override
    public void saveProject(Project project) throws IOException, ClassCastException {
    }
}
