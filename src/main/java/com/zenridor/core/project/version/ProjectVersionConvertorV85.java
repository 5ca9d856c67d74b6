/*
 * Ties a version-specific conversion into the shared convertor base class. The public convert
 * entry point passes the project straight to the superclass. Each step hook overridden here throws
 * UnsupportedOperationException, so any conversion that reaches one stops with that exception
 * rather than changing project files.
 */
package com.zenridor.core.project.version;

import com.zenridor.core.project.UDWProject;

import java.io.IOException;

public class ProjectVersionConvertorV85 extends AbstractProjectVersionConvertor
        implements IProjectVersionConvertor {

    @Override
    protected void updateProjectInfo(UDWProject udwProject) {
        // UnsupportedOperationException is unchecked, so it propagates through callers without any
        // throws clause or catch.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UDWProject convertProject2CurrentVersion(UDWProject udwProject) {
        // Delegates unchanged, so the result and the order of steps come entirely from the
        // superclass routine.
        return super.convertProject2CurrentVersion(udwProject);
    }

    @Override
    protected void replaceJSFiles(UDWProject udwProject, String folderName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void replaceIMGFiles(UDWProject udwProject, String folderName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateRuntimePages(UDWProject udwProject) throws IOException {
        // Although IOException is declared, only the unchecked exception below is thrown.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateEditPages(UDWProject udwProject) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateNav(UDWProject udwProject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateProjectFiles(UDWProject udwProject) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
