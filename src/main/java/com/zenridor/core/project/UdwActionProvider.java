package com.zenridor.core.project;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ui.support.DefaultProjectOperations;
import org.openide.util.Lookup;
import org.openide.util.Utilities;

/**
 * Project commands of a UDW project: Delete, run through the platform's delete operation, which
 * asks for confirmation and removes the files UDWProject.UDWProjectOperation reports. The command
 * acts on the project of the selected project node, which carries it in its Lookup.
 */
public class UdwActionProvider implements ActionProvider {

    @Override
    public String[] getSupportedActions() {
        return new String[]{COMMAND_DELETE};
    }

    @Override
    public void invokeAction(String command, Lookup context) throws IllegalArgumentException {
        if (!COMMAND_DELETE.equals(command)) {
            throw new IllegalArgumentException(command);
        }
        DefaultProjectOperations.performDefaultDeleteOperation(Utilities.actionsGlobalContext().lookup(Project.class));
    }

    @Override
    public boolean isActionEnabled(String command, Lookup context) throws IllegalArgumentException {
        return COMMAND_DELETE.equals(command);
    }
}
