/*
 * Exports the project as an AWS web app through a one-panel wizard, turning the panel's values
 * into configuration Properties. Unlike the deploy action, it makes no AWS calls: the IoT endpoint
 * is taken as entered rather than looked up.
 */
package com.zenridor.cloud.aws;

import com.zenridor.cloud.aws.ui.AWSConfigurationDialog;
import com.zenridor.cloud.common.AbstractSaveAsCloudWebAppAction;
import com.zenridor.common.LWEI18N;
import com.zenridor.core.project.UDWProjectLogicalView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;

import org.openide.WizardDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;

/**
 * Listed among the project actions at position 100, ahead of the deploy action at 200.
 */
@ActionID(category = "Project", id = "com.zenridor.cloud.aws.SaveAsAWSWebAppAction")
@ActionRegistration(displayName = "#CTL_SaveAsAWSWebAppAction", lazy = false)
@ActionReference(path = UDWProjectLogicalView.PROJECT_ACTIONS_PATH, position = 100)
public class SaveAsAWSWebAppAction extends AbstractSaveAsCloudWebAppAction {

    public SaveAsAWSWebAppAction() {
        this(null);
    }

    public SaveAsAWSWebAppAction(Lookup context) {
        super(context);
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        return new SaveAsAWSWebAppAction(actionContext);
    }

    @Override
    protected String getDisplayName() {
        return LWEI18N.getInstance().getProperty("i18n.action.exportAsAWSWebApp.displayname", "As AWS WebApp");
    }

    @Override
    protected Icon getIcon() {
        return null;
    }

    @Override
    protected String getCloudKeyName() {
        // Stored under CLOUD_NAME by getConfiguration.
        return "aws";
    }

    @Override
    protected Properties getConfiguration(WizardDescriptor wiz) {
        // All four wizard properties must be set; a missing one makes toString throw
        // NullPointerException.
        String accessKeyID = wiz.getProperty(AWSConst.ACCESS_KEY_ID).toString();
        String secretAccessKey = wiz.getProperty(AWSConst.SECRET_ACCESS_KEY).toString();
        String iotEndpoint = wiz.getProperty(AWSConst.AWS_CLIENT_ENDPOINT).toString();
        String userPassword = wiz.getProperty(AWSConst.USER_PASSWORD).toString();

        Properties properties = new Properties();
        properties.put(AWSConst.CLOUD_NAME, this.getCloudKeyName());
        properties.put(AWSConst.ACCESS_KEY_ID, accessKeyID);
        properties.put(AWSConst.SECRET_ACCESS_KEY, secretAccessKey);
        // The client id is the fixed CLIENT_NAME value; the other entries copy the wizard input
        // unchanged.
        properties.put(AWSConst.AWS_CLIENT_ID, AWSConst.CLIENT_NAME);
        properties.put(AWSConst.USER_PASSWORD, userPassword);
        properties.put(AWSConst.AWS_CLIENT_ENDPOINT, iotEndpoint);

        return properties;
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> getWizardPanels() {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();

        // The wizard has this single step.
        panels.add(new AWSConfigurationDialog());

        return panels;
    }

}
