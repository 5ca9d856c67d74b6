package com.zenridor.core.project.version;

import com.zenridor.common.LWEI18N;
import com.zenridor.common.Version;
import com.zenridor.core.project.UDWProject;
import com.zenridor.core.project.UDWProjectUtil;
import com.zenridor.libs.UdwUtils;

import java.io.File;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;

public class VersionControlService {

    /**
     * 
     * @param udwProject
     * @return an upgraded copy of an outdated project, the project itself (or a
     * renamed copy) when its version is current, or null when the application
     * is too old or the user cancels.
     */
    public static UDWProject getCurrentVersionProject(UDWProject udwProject) {
        // Only exactly -1 and 1 are handled specially; every other result, 0 included, goes on to
        // the project name check.
        int result = checkVersion(udwProject);
        switch (result) {
            case -1:
                NotifyDescriptor ndr = new NotifyDescriptor.Message(LWEI18N.getInstance().getProperty("i18n.project.version.upgrade.application", "Please upgrade the application. Your application is too old to open the project."), NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(ndr);
                return null;
            case 1:
                NotifyDescriptor nd = new NotifyDescriptor.Confirmation(LWEI18N.getInstance().getProperty("i18n.project.version.upgrade.project", "Project was outdated. Open a copy with current version?"), NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.WARNING_MESSAGE);
                Object confirm = DialogDisplayer.getDefault().notify(nd);
                if (confirm == NotifyDescriptor.OK_OPTION) {
                    // The upgrade works on a copy, so the opened project directory itself is never
                    // modified here.
                    return upgradeProject(udwProject);
                }
                return null;
            default:
                // A current project still has to pass the folder name check before it is returned.
                return validProjectName(udwProject);
        }
    }
    
    /**
     * Check if the project is a valid project name
     * @param udwProject
     * @return a new project if the current project is not valid 
     */
    private static UDWProject validProjectName(UDWProject udwProject){
        String pathName = udwProject.getProjectDirectory().getNameExt();
        if (!UDWProjectUtil.isValidProjectName(pathName)) {
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(LWEI18N.getInstance().getProperty("i18n.project.invalidName.openNewCopy", "Project is no longer valid. Open a correct copy?"), NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.WARNING_MESSAGE);
            Object confirm = DialogDisplayer.getDefault().notify(nd);
            if (confirm == NotifyDescriptor.OK_OPTION) {
                // The copy's folder name has already had ",", "." and "+" cleaned by
                // generateNewProjectName before the rename.
                UDWProject newproject = copyProject(udwProject);
                UDWProjectUtil.renameUdwProject(newproject.getProjectDirectory().getNameExt(),newproject.getProjectDirectory().getPath());
                return newproject;
            }
            return null;
        }else{
            return udwProject;
        }
    }
    /**
     * Upgrade the old project to the new version
     * @param udwProject 
     * @return the new project copy, with updated content 
     */
    private static UDWProject upgradeProject(UDWProject udwProject) {
        UDWProject newProject = copyProject(udwProject);
        String pVersion = newProject.getProjectInfoObject().getVersion(); 
        // Only a blank or missing version runs the converter; a copy of a project with an older
        // non-blank version is returned as copied.
        if (null == pVersion || pVersion.trim().equals("")) {
            IProjectVersionConvertor projectConvertor = new ProjectVersionConvertorV83();
            newProject = projectConvertor.convertProject2CurrentVersion(newProject);
        }
        return newProject;
    }

    /**
     * @param udwProject the project to check
     * @return value of -1: project version is higher than LWE version, means
     * nothing to do but prompt user. 0: project version is same. 1: project
     * version is lower than lwe version, then upgrade needed.
     */
    private static int checkVersion(UDWProject udwProject) {
        String pVersion = udwProject.getProjectInfoObject().getVersion();
        // A missing version is treated as outdated, so the project is offered an upgrade rather
        // than refused.
        if ((null == pVersion) || pVersion.trim().equals("")) { // it's a very old version project.
            return 1;
        }
        // The trimmed project version is compared, so surrounding spaces never affect the result.
        return Version.getCurrentVersion().compareTo(pVersion.trim());
    }

    private static UDWProject copyProject(UDWProject udwProject) {
        File sourcefile = FileUtil.toFile(udwProject.getProjectDirectory());
        File newFile = generateNewProjectName(sourcefile.getAbsolutePath(), 1);
        UdwUtils.copyDirectiory(FileUtil.toFile(udwProject.getProjectDirectory()), newFile);

        return new UDWProject(FileUtil.toFileObject(newFile), udwProject.getProjectState());
    }

    /**
     * generate a new name for a new project 
     * @param fileName file name of current project
     * @param suffix add the suffix with num to the end of file path
     * @return a new File 
     */
    private static File generateNewProjectName(String fileName, int suffix) {
        // only the project folder name is cleaned, not its parent directories
        File original = new File(fileName);
        // For example "/work/my.proj+x,1" becomes "/work/my_proj_x1", then
        // "/work/my_proj_x1_new1".
        fileName = new File(original.getParentFile(), removeIllegalCharacter(original.getName())).getPath();
        File destFolder = FileUtil.normalizeFile(new File(fileName + "_new" + suffix));//add a suffix at the end of file name.
        // Recurses with the next suffix until a free name is found, one call per existing folder.
        if (destFolder.exists()) {
            return generateNewProjectName(fileName, suffix + 1);
        }
        return destFolder;
    }
    private static String removeIllegalCharacter(String path){
        // Commas are dropped, while dots and plus signs become underscores: "a.b+c,d" gives
        // "a_b_cd".
        path = path.replace(",", "");
        path = path.replace(".","_");
        path = path.replace("+","_");
        return path;
    }

}
