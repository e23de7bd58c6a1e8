package sk.talberel.photo.editor.helpers;

import sk.talberel.photo.editor.comunication.Alert;

public class Config {

    public static final String VERSION = "1.0";
    public static final Boolean DEBUG = false;
    /**
     * When DEVELOPMENT is false, getApiUrl returns API_URL (unless the api.url system property is
     * set) and ApiClient installs the SSL socket factory.
     */
    public static final Boolean DEVELOPMENT = DEBUG;
    public static final Boolean SSL = true;
    public static final String API_URL ="https://api.example:443/api/";
    public static final String API_URL_DEVELOPMENT ="http://192.168.144.5/~demo/musicandvideospot/web/api/";
    /**
     * None means alerts that do not set a type display nothing.
     */
    public static final Alert.AlertType DefaultAlertType = Alert.AlertType.None;
    public static final boolean FREE = true;

    public static String getApiUrl() {
        return System.getProperty("api.url", DEVELOPMENT ? API_URL_DEVELOPMENT : API_URL);
    }
}
