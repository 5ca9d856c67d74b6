/*
 * Resolves the two action display-name keys from the package's Bundle.properties through NbBundle.
 */
package com.zenridor.cloud.aws;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_DeployToAWSAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DeployToAWSAction");
    }

    static String CTL_SaveAsAWSWebAppAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_SaveAsAWSWebAppAction");
    }

    private Bundle() {
    }
}
