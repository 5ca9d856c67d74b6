/*
 * Base for actions that turn the UDW project of the context into a cloud web app. Subclasses
 * supply the display name, icon, cloud key name, wizard panels and the configuration built from
 * the finished wizard. actionPerformed shows the wizard from createWizard and stops unless the
 * user pressed Finish. It then asks for a target folder, calls exportCloudWebApp with
 * getConfiguration's result, and reports the outcome in a message dialog. The deploy action reuses
 * createWizard and exportCloudWebApp.
 */
package com.zenridor.cloud.common;

import com.zenridor.common.LWEI18N;
import com.zenridor.core.project.UDWProject;
import com.zenridor.libs.UdwUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileUtil;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;

/**
 * Saves the UDW project in the action's context as a cloud web app: the wizard of
 * getWizardPanels, then a folder the user picks, then the export there.
 */
public abstract class AbstractSaveAsCloudWebAppAction extends AbstractAction implements ContextAwareAction {

    /**
     * The configuration that getConfiguration returns, in the exported WEB-INF folder.
     */
    public static final String CLOUD_PROPERTIES = "cloud.properties";

    /**
     * Null when there is no context or it holds no UDWProject; the action is then disabled.
     */
    protected final UDWProject project;

    public AbstractSaveAsCloudWebAppAction(Lookup context) {
        this.project = context == null ? null : context.lookup(UDWProject.class);
        setEnabled(project != null);
    }

    protected abstract String getDisplayName();

    protected abstract Icon getIcon();

    /**
     * @return the name the configuration stores under AWSConst.CLOUD_NAME
     */
    protected abstract String getCloudKeyName();

    /**
     * @return what the exported web app needs to reach the cloud, from the finished wizard
     */
    protected abstract Properties getConfiguration(WizardDescriptor wiz);

    protected abstract List<WizardDescriptor.Panel<WizardDescriptor>> getWizardPanels();

    /**
     * NAME and SMALL_ICON are answered from the abstract methods on each call, so they are never
     * stored in the action's own values.
     */
    @Override
    public Object getValue(String key) {
        if (NAME.equals(key)) {
            return getDisplayName();
        }
        if (SMALL_ICON.equals(key)) {
            return getIcon();
        }
        return super.getValue(key);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WizardDescriptor wiz = createWizard();
        // Cancelling or closing the wizard returns another option, and nothing is exported.
        if (DialogDisplayer.getDefault().notify(wiz) != WizardDescriptor.FINISH_OPTION) {
            return;
        }
        // Keyed by this class, so the chooser starts in the folder picked last time.
        File folder = new FileChooserBuilder(AbstractSaveAsCloudWebAppAction.class)
                .setTitle(getDisplayName())
                .setDirectoriesOnly(true)
                .showSaveDialog();
        // Null when the user cancels the folder chooser.
        if (folder == null) {
            return;
        }
        try {
            // getConfiguration runs only once a folder has been chosen.
            exportCloudWebApp(folder, getConfiguration(wiz));
            showMessage(LWEI18N.getInstance().getProperty("i18n.dialog.export.cloudWebApp.message.success", "The web app was saved in:\n") + folder.getPath(),
                    NotifyDescriptor.INFORMATION_MESSAGE);
        } catch (IOException | RuntimeException ex) {
            // Only the exception message is shown, with the error icon.
            showMessage(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
        }
    }

    /**
     * @return the wizard over getWizardPanels, each step listed by its component's name
     */
    protected WizardDescriptor createWizard() {
        // Each getComponent call here creates the panel's component if needed, and the step names
        // are read from those components.
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = getWizardPanels();
        String[] steps = new String[panels.size()];
        // For three panels, the second gets index 1, and all three share one array holding their
        // names.
        for (int i = 0; i < panels.size(); i++) {
            Component component = panels.get(i).getComponent();
            steps[i] = component.getName();
            // A panel whose component is not a JComponent still gets a step name but no client
            // properties.
            if (component instanceof JComponent) {
                JComponent step = (JComponent) component;
                step.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
                step.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
                step.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, true);
                step.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, true);
                step.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, true);
            }
        }
        // ArrayIterator walks the panels in list order.
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        // With the pattern "{0}" the window title is just the text set next.
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle(getDisplayName());
        return wiz;
    }

    /**
     * Writes the cloud web app into folder: WEB-INF holds a copy of the project's files and
     * CLOUD_PROPERTIES, META-INF holds MANIFEST.MF.
     */
    protected void exportCloudWebApp(File folder, Properties configuration) throws IOException {
        File webInf = new File(folder, "WEB-INF");
        UdwUtils.copyDirectiory(FileUtil.toFile(project.getProjectDirectory()), webInf);
        // Written after the copy, so a cloud.properties file brought in by the project files is
        // replaced.
        try (OutputStream out = new FileOutputStream(new File(webInf, CLOUD_PROPERTIES))) {
            // A null comment makes Properties.store write only its timestamp line before the
            // entries.
            configuration.store(out, null);
        }

        File metaInf = new File(folder, "META-INF");
        // If the folder cannot be created, the FileOutputStream below throws an IOException, which
        // reaches the caller.
        metaInf.mkdirs();
        Manifest manifest = new Manifest();
        // Manifest-Version opens a manifest's main section; it is the only attribute written here.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (OutputStream out = new FileOutputStream(new File(metaInf, "MANIFEST.MF"))) {
            manifest.write(out);
        }
    }

    /**
     * DialogDisplayer.notify keeps the caller waiting until the user closes the message.
     */
    protected static void showMessage(String message, int messageType) {
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(message, messageType));
    }
}
