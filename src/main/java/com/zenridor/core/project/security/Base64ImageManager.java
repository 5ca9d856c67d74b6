/*
 * A single shared instance turns project images into base64 data URLs for generated pages. init
 * must run first to set the project's img folder. clear resets it. Read failures become
 * placeholder text instead of exceptions.
 */
package com.zenridor.core.project.security;

import com.zenridor.core.project.UDWProject;
import com.zenridor.libs.UdwUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * use for convert image content to base64 content,
 * when need merge an image from the image folder.
 */
public class Base64ImageManager {
    
    private static final Logger log = Logger.getLogger("MessageUtil");
    
    /**
     * Ends with a separator so an image name can be appended directly. It is null before init and
     * after clear.
     */
    private String imageFolderPath;
    
    private Base64ImageManager(){
        
    }
    
    public static Base64ImageManager getInstance(){
        return Base64ImageManagerInstance.instance;
    }
    
    /**
     * The holder class creates the single instance on the first getInstance call.
     */
    private static class Base64ImageManagerInstance {

        private static final Base64ImageManager instance = new Base64ImageManager();
    }
    
    public void init(UDWProject udwProject){
        this.imageFolderPath = udwProject.getProjectDirectory().getPath() + File.separator + "img"+ File.separator;
    }
    
    /**
     * An IOException becomes the text "[Error Base64Str]: " plus the name, so the failure shows up
     * in the generated output instead of stopping it.
     */
    private String getBase64StrByImageName(String imageName){
        try {
            return UdwUtils.getImageBase64Str(imageFolderPath + imageName);
        } catch (IOException ex) {
            return "[Error Base64Str]: " + imageName;
        }
    }
    
    /**
     * Builds a js statement putting the image as a base64 data url
     * into _imageMap, e.g. data:image/png;base64,...
     * @param imagePath
     * @return generated js code
     */
    public String generateRuntimeImageBase64Content(String imagePath){
        
        // For the name logo.png, this gives key img/logo.png, suffix png and value
        // data:image/png;base64,... The result is
        // _imageMap.put('img/logo.png','data:image/png;base64,...');
        String imageName = UdwUtils.getFileNameFromPathString(imagePath);
        String base64 = getBase64StrByImageName(imageName);
        String key = "img/"+imageName;
        // A name with no dot gives lastIndexOf -1, so the whole name becomes the suffix.
        String suffix = imageName.substring(imageName.lastIndexOf(".") + 1);
        String value = "data:image/"+ suffix + ";base64," + base64;
        
        return "_imageMap.put('" + key + "','" + value + "');";
    }
    
    /**
     * Reads from projectPath/js/jqueryui/images, independent of init, and always labels the data
     * as png.
     */
    public String getJqueryUiImage64Content(String imageName, String projectPath){
        
        String jqueryUiImageFolderPath = projectPath + File.separator + "js"
                + File.separator + "jqueryui" + File.separator + "images"+ File.separator;
        String baseStr = "";
        try {
            baseStr =  UdwUtils.getImageBase64Str(jqueryUiImageFolderPath + imageName);
        } catch (IOException ex) {
            baseStr = "[Error Base64Str]: " + imageName;
        }
        
        return "data:image/" + "png" + ";base64," + baseStr;
    
    }
    
    public void clear(){
        this.imageFolderPath = null;
    }
}
