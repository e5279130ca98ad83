package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.datastructure.Floorplan;
import com.privotix.android.devoa.datastructure.GlobalSetting;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.datastructure.WiFiAP;
import com.privotix.android.devoa.engine.DevoWiFiDataSet;
import com.privotix.android.devoa.serialization.ux.UxTestProfileStorage;
import com.privotix.android.devoa.serialization.ux.UxTestResultArrayStorage;
import com.privotix.android.devoa.survey.SurveySettingObj;
import com.privotix.android.devoa.userexperience.UserExperienceEngine;
import com.privotix.android.devoa.util.GsonSerializer;

import java.util.List;

/**
 * A Helper function class to serialization and export data to files.
 *
 */
public class SerializationManager {


    static final private  String TAG = "SerializationManager";

    /**
     * Save ProjectData object into file.
     * @param file file path.
     * @param projectObj Data object.
     */
    public static boolean serializeProject(String file, ProjectData projectObj) {
        // Starts true and turns false only if writing throws; the exception is printed, not
        // rethrown.
        boolean bResult = true;
        // Built outside the try, so an exception from the ProjectStorage constructor reaches the
        // caller instead of returning false.
        ProjectStorage storage = new ProjectStorage(projectObj);

        try {
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load ProjectData object from file.
     * @param file file path.
     * @param projectObj output, the Data object.
     */
    public static boolean deSerializeProject(String file, ProjectData projectObj ) {
        // Stays false unless the file parses to a non-null storage. If the load throws or yields
        // null, projectObj is left as it was.
        boolean bResult = false;

        try {
            ProjectStorage storage = GsonSerializer.loadFromJson(file, ProjectStorage.class);
            if( storage!= null ){
                storage.FillProjectData(projectObj);
                bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }


    /**
     * Save TaskResultData object into file.
     * @param file file path.
     * @param taskObj Data object.
     */
    public static boolean serializeTaskResult(String file, TaskResultData taskObj) {
        boolean bResult = true;
        try {
            // Built inside the try, so a failure in the TaskResultStorage constructor is caught
            // and returns false, unlike serializeProject.
            TaskResultStorage storage = new TaskResultStorage(taskObj);
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load TaskResultData object from file.
     * @param file file path.
     * @param taskObj output, the Data object.
     */
    public static boolean deSerializeTaskResult(String file, TaskResultData taskObj ) {
        boolean bResult = false;

        try {
            // projectObj-style output: taskObj is only filled after a non-null storage is loaded.
            TaskResultStorage storage = GsonSerializer.loadFromJson(file, TaskResultStorage.class);
            if(storage != null){
                storage.FillTaskResultData(taskObj);
                bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Save WiFi Discovery Data(SSID list, Channel List, AP List) into file.
     * @param file file path.
     * @param ssidList SSID List data.
     * @param channelList Channel List.
     * @param apList  AP list
     */
    public static boolean serializeDiscovery(List<DevoWiFiDataSet.WiFiSSID> ssidList, List<DevoWiFiDataSet.WiFiChannel> channelList,
                                          List<WiFiAP> apList, String file){
        boolean bResult = true;
        try {
            // The three lists are packed into one storage object and written as a single file.
            DiscoveryStorage storage = new DiscoveryStorage(ssidList, channelList, apList);
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load WiFi Discovery Data(SSID list, Channel List, AP List) from file.
     * @param file file path.
     * @param ssidList SSID List data.
     * @param channelList Channel List.
     * @param apList  AP list
     */
    public static boolean deSerializeDiscovery(List<DevoWiFiDataSet.WiFiSSID> ssidList, List<DevoWiFiDataSet.WiFiChannel> channelList,
                                               List<WiFiAP> apList, String file){
        boolean bResult = false;
        try {
            // The three lists are outputs: they reach fillWiFiList only when the file parses to a
            // non-null storage.
            DiscoveryStorage storage = GsonSerializer.loadFromJson(file, DiscoveryStorage.class);
            if(storage != null){
                storage.fillWiFiList(ssidList, channelList, apList);
                bResult = true;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        return bResult;
    }

    /**
     *  Save device finder task result.
     * @param File file path.
     * @param APMacAddress  device mac address to find.
     * @param IsFound If the device is found.
     * @param SSID the device SSID work on.
     * @param Channel SSID work on Channel ID.
     * @param Signal Signal strength.
     */
    public static boolean SerializeFinderTaskResult(String File,String APMacAddress,Boolean IsFound,String SSID,int Channel,int Signal){
        boolean bResult = true;
        try {
            // Construction and writing share the try, so either failing returns false.
            FindDeviceResultStorage storage = new FindDeviceResultStorage(APMacAddress,IsFound,SSID,Channel,Signal);
            GsonSerializer.saveToJson(File, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load device finder task result from file
     * @param file file path.
     */
    public static FindDeviceResultStorage DeSerializeFinderTaskResult(String file){
        // Returns null when loading throws or yields nothing; callers must check before use.
        FindDeviceResultStorage storage = null;
        try {
            storage = GsonSerializer.loadFromJson(file, FindDeviceResultStorage.class);
            if(storage == null){
                storage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storage;
    }

    /**
     * Save floorplan object.
     * @param file  file path.
     * @param floorplanObj floorplan object.
     */
    public static boolean SerializeFloorplan(String file, Floorplan floorplanObj ) {
        boolean bResult = true;
        // Built outside the try, so a constructor exception propagates instead of returning false.
        FloorplanStorage storage = new FloorplanStorage(floorplanObj);

        try {
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load floorplan object from file.
     * @param file file path.
     * @param floorplanObj output, the floorplan object.
     */
    public static boolean DeSerializeFloorplan(String file, Floorplan floorplanObj ) {
        boolean bResult = false;

        try {
            FloorplanStorage storage = GsonSerializer.loadFromJson(file, FloorplanStorage.class);
            if( storage!= null ){
                storage.FillFloorplanData(floorplanObj);
                bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Save survey setting object to file
     * @param file file path.
     * @param surveySettingObj survey setting object.
     */
    public static boolean SerializeSurveySetting(String file, SurveySettingObj surveySettingObj) {
        boolean bResult = true;
        // Built outside the try, so a constructor exception propagates instead of returning false.
        SurveySettingStorage storage = new SurveySettingStorage(surveySettingObj);

        try {
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }


    /**
     * Load survey setting object from file.
     * @param file file path.
     * @param surveySettingObj output, the survey setting object.
     */
    public static boolean DeSerializeSurveySetting(String file, SurveySettingObj surveySettingObj) {
        boolean bResult = false;

        try {
            SurveySettingStorage storage = GsonSerializer.loadFromJson(file, SurveySettingStorage.class);
            if( storage != null ){
                storage.FillSurveySettingObj(surveySettingObj);
                bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Save global setting object to file.
     * @param file file path.
     * @param globalSettingObj global setting object.
     */
    public static boolean SerializeGlobalSetting(String file, GlobalSetting globalSettingObj){
        boolean bResult = true;

        try {
            // The settings object is written as is, with no storage wrapper, so its own fields set
            // the file layout.
            GsonSerializer.saveToJson(file, globalSettingObj);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load global setting object from file.
     * @param file file path.
     * @param globalSettingObj the global setting object where the loaded data will be filled to.
     */
    public static boolean DeSerializeGlobalSetting(String file, GlobalSetting globalSettingObj){
        boolean bResult = false;

        try {
            // Loaded into a temporary object, then only three flags are copied into the caller's
            // object.
            GlobalSetting globalSetting = GsonSerializer.loadFromJson(file, GlobalSetting.class);
            // A null target returns false even when the file loaded correctly.
            if( globalSetting != null && globalSettingObj != null ){
                globalSettingObj.setIsFeetChecked(globalSetting.isFeetChecked);
                globalSettingObj.setIsTutorialEnabled(globalSetting.isTutorialEnabled);
                globalSettingObj.setIsAutoEnableWifi(globalSetting.isAutoEnableWifi);
                bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }


    /**
     * Save UXTest Profile
     * @param file file path.
     * @param testProfile UX test profile object.
     */
    public static boolean SerializeUxTestProfile(String file, UserExperienceEngine.TestProfile testProfile) {
        boolean bResult = true;
        // Built outside the try, so a constructor exception propagates instead of returning false.
        UxTestProfileStorage storage = new UxTestProfileStorage(testProfile);
        try {
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }


    /**
     * Load UXTest profile from file
     * @param file file path.
     */
    public static    UxTestProfileStorage DeSerializeUxTestProfile(String file){
        // Returns null when loading throws or yields nothing; callers must check before use.
        UxTestProfileStorage uxTestProfile = null;

        try {
            uxTestProfile = GsonSerializer.loadFromJson(file, UxTestProfileStorage.class);
            if(uxTestProfile == null){
                uxTestProfile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uxTestProfile;
    }

    /**
     * Save UXTest results of a profile into file.
     * @param file file path.
     * @param testProfile UXTest Profile.
     */
    public static boolean SerializeUxTestResult(String file, UserExperienceEngine.TestProfile testProfile) {
        boolean bResult = true;
        // Takes the same profile type as SerializeUxTestProfile but writes it through a different
        // storage class, so the two files have different layouts.
        UxTestResultArrayStorage storage = new UxTestResultArrayStorage(testProfile);

        try {
            GsonSerializer.saveToJson(file, storage);
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Load UXTest results from file
     * @param file file path.
     */
    public static    UxTestResultArrayStorage DeSerializeUxTestResult(String file){
        // Returns null when loading throws or yields nothing; callers must check before use.
        UxTestResultArrayStorage uxTestResult = null;

        try {
            uxTestResult = GsonSerializer.loadFromJson(file, UxTestResultArrayStorage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uxTestResult;
    }


}
