/*
 * Builds update-server location strings from values held by DeviceConfigManager, through one
 * eagerly created shared instance. create(folder) yields the location of the device's update info
 * file, and create(fileName, CREATE_TYPE_DOWNLOAD_URL) yields a download location under the
 * configured update folder. The remaining overloads return null.
 */
package com.cyratra.yzdeviceupdate.factory;

import com.cyratra.yzdeviceupdate.constant.Constants;
import com.cyratra.yzdeviceupdate.utils.DeviceConfigManager;

public class ParameterFactory implements IFactory<String,String> {

    private static final String TAG=ParameterFactory.class.getName();

    /**
     * Created in the static initializer, so the DeviceConfigManager instance is looked up when
     * this class is first loaded.
     */
    private static final IFactory<String,String> instance;

    static {
        instance=new ParameterFactory();
    }

    private DeviceConfigManager configManager=null;

    private ParameterFactory(){
        configManager=DeviceConfigManager.getInstance();
    }

    public static IFactory<String,String> getInstance(){
        return instance;
    }

    /**
     * Joins server, folder, "/" and the info file name, with no separator between server and
     * folder, so the server value must carry its own; for folder "f", model "M1" and custom code
     * "C2" the result is server + "f/M1_C2_update.info".
     */
    @Override
    public String create(String folder) {
       StringBuffer buffer=new StringBuffer();
       buffer.append(configManager.getUpdateServer());
       buffer.append(folder);
       buffer.append("/");
       buffer.append(makeUpdateDesc());
       return buffer.toString();
    }


    /**
     *   <br>
     *  [设备型号_定制代码_update]
     */
    private String makeUpdateDesc(){
        StringBuffer buffer = new StringBuffer();
        // A null model or custom code would appear as the text null, since StringBuffer.append
        // writes a null String that way.
        String model=configManager.get(Constants.DEVICE_MODEL_KEY);
        buffer.append(model);
        buffer.append("_");
        String customCode=configManager.get(Constants.CUSTOM_CODE_KEY);
        buffer.append(customCode);
        buffer.append("_");
        buffer.append("update.info");

        return buffer.toString();
    }

    @Override
    public String create(String... args) {
        return null;
    }

    @Override
    public String create() {
        return null;
    }

    /**
     * Only CREATE_TYPE_DOWNLOAD_URL is handled; any other createType yields null.
     */
    @Override
    public String create(String fileName,int createType) {
        if(createType==CREATE_TYPE_DOWNLOAD_URL){
            return makeDownloadUrl(fileName);
        }
        return null;
    }

    /**
     * Joins server, the configured update folder name, "/" and fileName, e.g. folder "f" and
     * fileName "a.zip" give server + "f/a.zip".
     */
    private String makeDownloadUrl(String fileName){
        StringBuffer buffer = new StringBuffer();
        buffer.append(configManager.getUpdateServer());
        String folder=configManager.getUpdateFolderName();
        buffer.append(folder);
        buffer.append("/");
        buffer.append(fileName);
        return buffer.toString();
    }
}
