/*
 * Builds the project's tree in the Projects window. The project node carries the UDWProject in its
 * Lookup, which lets the selected node supply it to project actions. Its children come from
 * PageChildFactory, one leaf per page that getProjectInfo lists, and getPageNodeName picks each
 * leaf's label.
 */
package com.zenridor.core.project;

import com.zenridor.core.project.model.TPage;
import com.zenridor.core.project.model.TProjectObj;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

/**
 * The project's node in the Projects window, with one child node per page of project.udw.
 */
public class UDWProjectLogicalView implements LogicalViewProvider {

    /**
     * Actions of other modules registered for the project node, such as the cloud actions.
     */
    public static final String PROJECT_ACTIONS_PATH = "Projects/com-zenridor-udw/Actions";

    private final UDWProject project;

    public UDWProjectLogicalView(UDWProject project) {
        this.project = project;
    }

    /**
     * Each call builds a new node tree.
     */
    @Override
    public Node createLogicalView() {
        return new ProjectNode(project);
    }

    /**
     * Never finds a node for a target, so the view does not follow selection from other windows.
     */
    @Override
    public Node findPath(Node root, Object target) {
        return null;
    }

    /**
     * The special pages show their node names; the other pages show their titles.
     */
    static String getPageNodeName(TPage page) {
        // A String switch on a null page name throws NullPointerException, so every page needs a
        // name. For example, a page named about and titled About us, which is not one of the three
        // special pages, shows About us.
        switch (page.getPageName()) {
            case UDWProject.MAIN_PAGE:
                return UDWProject.MAIN_PAGE_NODE_NAME;
            case UDWProject.LOGIN_PAGE:
                return UDWProject.LOGIN_PAGE_NODE_NAME;
            case UDWProject.NAV_PAGE:
                return UDWProject.NAV_PAGE_NODE_NAME;
            default:
                return page.getPageTitle();
        }
    }

    private static final class ProjectNode extends AbstractNode {

        private final ProjectInformation info;

        private ProjectNode(UDWProject project) {
            // With false, the children are created on the calling thread, not in the background.
            // The singleton Lookup is what lets actions reach the project through this node.
            super(Children.create(new PageChildFactory(project), false), Lookups.singleton(project));
            this.info = ProjectUtils.getInformation(project);
            setName(info.getName());
        }

        @Override
        public String getDisplayName() {
            return info.getDisplayName();
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.icon2Image(info.getIcon());
        }

        @Override
        public Image getOpenedIcon(int type) {
            return getIcon(type);
        }

        /**
         * Ignores context and builds the same list each time. It puts the actions registered under
         * PROJECT_ACTIONS_PATH first, then a separator, then Delete and Close.
         */
        @Override
        public Action[] getActions(boolean context) {
            List<Action> actions = new ArrayList<Action>(Utilities.actionsForPath(PROJECT_ACTIONS_PATH));
            // A null entry becomes a separator in the popup menu.
            actions.add(null);
            actions.add(CommonProjectActions.deleteProjectAction());
            actions.add(CommonProjectActions.closeProjectAction());
            return actions.toArray(new Action[0]);
        }
    }

    private static final class PageChildFactory extends ChildFactory<TPage> {

        private final UDWProject project;

        private PageChildFactory(UDWProject project) {
            this.project = project;
        }

        @Override
        protected boolean createKeys(List<TPage> toPopulate) {
            // When project.udw could not be read, this is null and the node has no children.
            TProjectObj projectObj = project.getProjectInfo();
            if (projectObj != null) {
                toPopulate.addAll(projectObj.getPages());
            }
            // True tells the factory that the key list is complete after this one call.
            return true;
        }

        @Override
        protected Node createNodeForKey(TPage page) {
            // Pages have no children of their own. The node name is the page file name and the
            // display name is the label.
            AbstractNode node = new AbstractNode(Children.LEAF);
            node.setName(page.getPageName());
            node.setDisplayName(getPageNodeName(page));
            return node;
        }
    }
}
