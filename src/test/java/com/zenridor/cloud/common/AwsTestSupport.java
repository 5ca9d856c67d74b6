/*
 * Helpers shared by the AWS tests. openProject writes a small UDW project and opens it through
 * ProjectManager, which only recognises the folder because project.udw is present. startStandIn
 * runs the stubs/aws process once per JVM. completeStep drives one wizard step the way the wizard
 * does, filling private fields of the step's component by reflection. recordDialogs swaps in a
 * DialogDisplayer that keeps every notification so tests can count them.
 */
package com.zenridor.cloud.common;

import com.zenridor.core.project.UDWProject;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.junit.MockServices;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;

/**
 * Test support: the UDW project, the AWS stand-in of stubs/aws, the wizard's fields, and a
 * DialogDisplayer that records the messages the actions show.
 */
final class AwsTestSupport {

    /**
     * Shared by all tests in the JVM, so later tests reuse the first process and whatever it
     * already holds.
     */
    private static Process standIn;

    private AwsTestSupport() {
    }

    static UDWProject openProject(File parent) throws Exception {
        File dir = new File(parent, "demo");
        // One page, main titled Home, plus its main.html, so tests can check that pages are
        // copied.
        FileUtils.writeStringToFile(new File(dir, UDWProject.PROJECT_FILE),
                "<tProjectObj><name>demo</name><pages><pageName>main</pageName><pageTitle>Home</pageTitle></pages></tProjectObj>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "main.html"), "<html>main</html>", StandardCharsets.UTF_8);
        // toFileObject accepts only normalized files, which is why the folder is normalized first.
        return (UDWProject) ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(dir)));
    }

    /**
     * Starts stubs/aws/start.sh once, on the port and in the folder the build's settings name; the
     * regions file it writes is the one com.amazonaws.regions.RegionUtils.fileOverride names.
     */
    static synchronized File startStandIn() throws Exception {
        File dir = new File(System.getProperty("aws.standin.dir"));
        // The folder is returned on every call, but the process starts only on the first one.
        if (standIn == null) {
            ProcessBuilder builder = new ProcessBuilder("bash", "stubs/aws/start.sh").redirectErrorStream(true);
            builder.environment().put("AWS_STANDIN_PORT", System.getProperty("aws.standin.port"));
            builder.environment().put("AWS_STANDIN_DIR", dir.getPath());
            standIn = builder.start();
            // Stops the process when the JVM exits, since no test stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
            // Blocks, echoing the merged output, until a line says listening, so no test sends
            // requests before the process can answer them.
            for (String line = out.readLine(); !line.contains("listening"); line = out.readLine()) {
                System.out.println(line);
            }
        }
        return dir;
    }

    static void setText(Component component, String fieldName, String text) throws Exception {
        // getDeclaredField looks only at the component's own class, so fieldName must be declared
        // there.
        Field field = component.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        Object input = field.get(component);
        // Combo boxes get the text as their selected item. Any other field must be a
        // JTextComponent.
        if (input instanceof JComboBox) {
            ((JComboBox<?>) input).setSelectedItem(text);
        } else {
            ((JTextComponent) input).setText(text);
        }
    }

    /**
     * Does what the wizard does with a step: reads it, types fieldsAndTexts (field name, text,
     * ...) into its component, checks it and stores it.
     */
    static void completeStep(WizardDescriptor.Panel<WizardDescriptor> step, WizardDescriptor wiz, String... fieldsAndTexts) throws Exception {
        // Reading comes first because it loads the component from the wizard, which would
        // overwrite text typed before it.
        step.readSettings(wiz);
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            setText(step.getComponent(), fieldsAndTexts[i], fieldsAndTexts[i + 1]);
        }
        // On failure, the component's reason on the wizard becomes the assertion message.
        if (!step.isValid()) {
            throw new AssertionError(errorMessage(wiz));
        }
        step.storeSettings(wiz);
    }

    static String errorMessage(WizardDescriptor wiz) {
        return (String) wiz.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE);
    }

    static RecordingDialogDisplayer recordDialogs() {
        // Registers the recorder so DialogDisplayer.getDefault returns an instance of it.
        MockServices.setServices(RecordingDialogDisplayer.class);
        RecordingDialogDisplayer dialogs = (RecordingDialogDisplayer) DialogDisplayer.getDefault();
        // Clears earlier notes so each test counts only its own messages.
        dialogs.messages.clear();
        return dialogs;
    }

    public static final class RecordingDialogDisplayer extends DialogDisplayer {

        final List<NotifyDescriptor> messages = new ArrayList<NotifyDescriptor>();

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            messages.add(descriptor);
            // Answers every notification with OK, so any confirmation lets the action go on.
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public java.awt.Dialog createDialog(DialogDescriptor descriptor) {
            // The actions under test are expected to use only notify.
            throw new UnsupportedOperationException();
        }
    }
}
