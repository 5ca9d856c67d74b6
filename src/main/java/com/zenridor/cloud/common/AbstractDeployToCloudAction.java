package com.zenridor.cloud.common;

import com.zenridor.common.LWEI18N;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

/**
 * Deploys the UDW project in the action's context to a cloud: the wizard of getWizardPanels, then
 * in the background, with a cancellable progress handle, getConfiguration, the export into a
 * temporary folder and doDeploy. A failure ends in an error dialog with its message.
 */
public abstract class AbstractDeployToCloudAction extends AbstractSaveAsCloudWebAppAction {

    private static final RequestProcessor DEPLOY_PROCESSOR = new RequestProcessor(AbstractDeployToCloudAction.class);

    private volatile boolean progressCanceled;

    public AbstractDeployToCloudAction(Lookup context) {
        super(context);
    }

    /**
     * Publishes the exported web app.
     *
     * @param filePath the folder holding the exported WEB-INF and META-INF
     */
    protected abstract void doDeploy(String filePath, WizardDescriptor wiz, ProgressHandle progressHandle) throws Exception;

    @Override
    public void actionPerformed(ActionEvent e) {
        final WizardDescriptor wiz = createWizard();
        if (DialogDisplayer.getDefault().notify(wiz) != WizardDescriptor.FINISH_OPTION) {
            return;
        }
        progressCanceled = false;
        final ProgressHandle progressHandle = ProgressHandle.createHandle(getDisplayName(), () -> {
            progressCanceled = true;
            return true;
        });
        DEPLOY_PROCESSOR.post(() -> deploy(wiz, progressHandle));
    }

    /**
     * Runs the deployment of the finished wizard, reporting through progressHandle.
     */
    protected void deploy(WizardDescriptor wiz, ProgressHandle progressHandle) {
        progressHandle.start();
        try {
            progressHandle.progress(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.progress.configuration", "Reading the cloud configuration"));
            Properties configuration = getConfiguration(wiz);
            File folder = Files.createTempDirectory(getCloudKeyName()).toFile();
            progressHandle.progress(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.progress.export", "Exporting the web app"));
            exportCloudWebApp(folder, configuration);
            doDeploy(folder.getPath(), wiz, progressHandle);
        } catch (Exception ex) {
            showMessage(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.failed", "The deployment failed:\n") + ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
        } finally {
            progressHandle.finish();
        }
    }

    /**
     * Packs the files under folder into folder.zip, named by their paths inside folder.
     *
     * @return the path of the zip file
     */
    protected String packingProject(File folder) throws IOException {
        File zipFile = new File(folder.getPath() + ".zip");
        Path root = folder.toPath();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
                Stream<Path> files = Files.walk(root)) {
            Iterator<Path> regularFiles = files.filter(Files::isRegularFile).iterator();
            while (regularFiles.hasNext()) {
                Path file = regularFiles.next();
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return zipFile.getPath();
    }

    protected void showDeploySucceedDialog(String url) {
        showMessage(LWEI18N.getInstance().getProperty("i18n.cloud.deployment.succeed", "The web app is deployed. It runs at:\n") + url, NotifyDescriptor.INFORMATION_MESSAGE);
    }

    /**
     * @return whether the user canceled the progress of the running deployment
     */
    protected boolean isProgressCanceled() {
        return progressCanceled;
    }
}
