/*
 * Builds an https copy of a project. It recreates the https folder, copies each top-level .htm
 * page there with a .temp suffix, and initializes the script map and image manager. Then it
 * converts the copies in parallel, and each is gzipped to its name without .temp. A finally block
 * always clears both shared managers and deletes the leftover .temp files, whether or not the
 * build succeeded.
 */
package com.zenridor.core.project.security;

import com.zenridor.common.LWEI18N;
import com.zenridor.common.LWELogUtils;
import com.zenridor.core.exceptions.MessageType;
import com.zenridor.core.exceptions.MessageUtil;
import com.zenridor.core.project.UDWProject;
import com.zenridor.libs.UdwUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Builds the https version of a udw project into its 'https' folder.
 */
public class HttpsProjectService {

    /**
     * HttpsPageConvertor gzips pages whose name contains this text without converting their
     * content.
     */
    public static final String NAV_HTM_FILE = "nav.htm";
    public static final String NAV_HTM_TEMP_FILE = "nav.htm.temp";
    public static final String LOGIN_HTM_TEMP_FILE = "login.htm.temp";
    public static final String FORWARD_HTM_TEMP_FILE = "forward.htm.temp";
    public static final String TAGTABLE_VM_FILE = "tagtable.vm";
    
    public static final String HTTPS_PROJECT_FOLDER_NAME = "https";
    /**
     * Appended to each copied page, removed to form the gzip output name, and used by
     * cleanTempFiles to choose what to delete.
     */
    public static final String TEMP_FILE_SUFFIX = ".temp";
    public static final String HTM_FILE_SUFFIX = ".htm";

    /**
     * Copies the project pages to the 'https' folder, converts and gzips them,
     * then removes the temp files.
     * 
     * @param udwProject
     * @param showSuccessMessage
     * @return the given project
     */
  public static UDWProject buildHttpsProject(UDWProject udwProject, boolean showSuccessMessage) {
      // The given project is returned on every path. Errors are shown and logged, not thrown.
      try {
            // prepare the https folder, page copies and managers
            prepare(udwProject);
            
            // convert all the page contents
            convertPages(udwProject);
            
            // The success message includes the project directory path.
            if(showSuccessMessage){
              MessageUtil.show(LWEI18N.getInstance().getProperty("i18n.dialog.export.httpsProject.message.success", "Build https project success.\nYou can find the project at:\n") + udwProject.getProjectDirectory().getPath(), MessageType.INFO);
            }
      } catch (IOException ex) {
          MessageUtil.error(LWEI18N.getInstance().getProperty("i18n.dialog.export.httpsProject.message.error", "Convert https page error: ") + ex, ex);
          LWELogUtils.log(HttpsProjectService.class.getName(), Level.SEVERE, ex.toString());
          return udwProject;
      } catch (InterruptedException ex) {
          MessageUtil.error(LWEI18N.getInstance().getProperty("i18n.dialog.export.httpsProject.message.error", "Convert https page error: ") + ex, ex);
          LWELogUtils.log(HttpsProjectService.class.getName(), Level.SEVERE, ex.toString());
          return udwProject;
      } finally {
          // Runs even after a failure, so the managers lose this project's state and no .temp
          // copies stay in the output folder.
          Base64ImageManager.getInstance().clear();
          ScriptMapManager.getInstance().clear();
          // request garbage collection
          System.gc();
          // clean the temp files
          cleanTempFiles(udwProject);
      }
      return udwProject;
  }

  /**
   * The folder is emptied and recreated before the copy, so conversion sees only this build's
   * copies. The managers are set before convertPages runs.
   */
  private static void prepare(UDWProject udwProject) throws IOException{
      // create a new folder named 'https'
      initHttpsProjectFolder(udwProject);
      // copy pages to new folder
      copyRuntimePages2NewFolder(udwProject);
      // init the script map
      initScriptMap(udwProject);
      // use to parse the image to base64 string
      initImageManager(udwProject);
  }
  
  
  /**
   * Starts one task per file in the https folder on a cached thread pool. A latch counted to the
   * file count waits for all of them. Each task counts down in finally, so a runtime exception in
   * one page still lets await return.
   */
  private static void convertPages(UDWProject udwProject) throws InterruptedException{
      File folder = new File(udwProject.getProjectDirectory().getPath() + File.separator + HTTPS_PROJECT_FOLDER_NAME);
      if(folder.exists()){
           File[] files = folder.listFiles();
            if(null != files && files.length > 0){
                ExecutorService service = Executors.newCachedThreadPool();
                final CountDownLatch latch = new CountDownLatch(files.length);
                for(final File file : files){
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HttpsPageConvertor.convertPage(file);
                            } finally {
                                latch.countDown();
                            }
                        }
                    };
                    service.execute(runnable);
                }
                // Blocks until every page task has finished, then shuts the pool down.
                latch.await();
                service.shutdown();
            }
      }
  }
  
  private static void  initScriptMap(UDWProject udwProject){
      ScriptMapManager.getInstance().initScritMap(udwProject);
  }
  
  private static void  initImageManager(UDWProject udwProject){
      Base64ImageManager.getInstance().init(udwProject);
  }
  
    /**
     * Only direct children whose name ends in ".htm" are copied, so "x.html" is skipped. For
     * example, main.htm becomes https/main.htm.temp, and conversion later writes https/main.htm.
     */
    private static void copyRuntimePages2NewFolder(UDWProject udwProject) throws IOException {
        String zipFolderPath = udwProject.getProjectDirectory().getPath() + File.separator + HTTPS_PROJECT_FOLDER_NAME;
        File project = new File(udwProject.getProjectDirectory().getPath());
        if(project.exists()){
            File[] files = project.listFiles();
            if(null != files && files.length > 0){
                for(File file : files){
                    if(file.getName().endsWith(HTM_FILE_SUFFIX)){
                        //copy the page with .temp 
                        File targetFile = new File(zipFolderPath + File.separator + file.getName() + TEMP_FILE_SUFFIX);
                        UdwUtils.copyFile(file, targetFile);
                    }
                }
            }
        }

    }
    
    /**
     * Any earlier https folder is deleted first, so outputs from a previous build do not remain.
     */
    private static void initHttpsProjectFolder(UDWProject udwProject) throws IOException {
        String path = udwProject.getProjectDirectory().getPath() + File.separator + HTTPS_PROJECT_FOLDER_NAME;
        File file = new File(path);
        if(file.exists()){
            UdwUtils.del(file);
        }
        file.mkdir();
    }   
    
    /**
     * Deletes only top-level files ending in .temp and keeps the gzipped pages.
     */
    private static void cleanTempFiles(UDWProject udwProject){
         File folder = new File(udwProject.getProjectDirectory().getPath() + File.separator + HTTPS_PROJECT_FOLDER_NAME);
          if(folder.exists()){
            File[] files = folder.listFiles();
            if(null != files && files.length > 0){
                for(File file : files){
                    if(file.getName().endsWith(TEMP_FILE_SUFFIX)){
                        file.delete();
                    }
                }
            }
          }
    }

}
