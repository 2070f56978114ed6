/*
 * Declares JNI methods for Windows user, group, disk, memory, mount point and path queries, plus
 * one Java wrapper that shortens a path. The natives have no Java body and need their native
 * library loaded first, as main does with System.load before its single call. getWinShortPathName
 * calls the native only on Windows and otherwise returns the path it was given.
 */
package com.ibm.wps.config;

/**
 * This class contains windows system native methods.
 */
public class WindowsSystemServices {

    public static native void createUserNative(String user, String pswd) throws Exception;
    public static native void createUserNative(String user) throws Exception ;
    public static native void deleteUserNative(String user) throws Exception ;
    public static native boolean isValidUserNative(String user) throws Exception ;
    public static native void setUserPasswordNative(String user, String pswd) throws Exception ;
    public static native void createGroupNative(String group) throws Exception;
    public static native void deleteGroupNative(String group) throws Exception;
    public static native void addUserToGroupNative(String user, String group) throws Exception;
    public static native void rebootNative() throws Exception;
    public static native boolean LogonWinUserNative(String user, String pswd);
    public static native int getDiskUtilizationNative(String diskName) throws Exception; 
    public static native int getDiskSizeNative(String diskName) throws Exception; 
    public static native int getMemSizeNative();
    public static native String[] getFixedMountPointsNative(); 
    public static native String[] getMountPointsNative(); 
    public static native String getWinShortPathNameNative(String path); 
    public static native String[] getUserGroupsNative(String user);
    public static native boolean isValidGroupNative(String group) throws Exception;

    /**
     * Returns "" for a null or empty path; the input path comes back unchanged off Windows or when
     * anything in the try block throws an Exception.
     */
    public static String getWinShortPathName(String path) {
        //do nothing if we are not running windows
        if (path == null || path.equals("")) {
            return "";
        }
        String result = path;
        try {
            // An os.name such as "Windows 10" selects the native call, while "Linux" leaves result
            // as the input path.
            if (System.getProperty("os.name").startsWith("Win"))
                result = getWinShortPathNameNative(path); 
        }
        catch (Exception e) {
            // keep the original path
            result = path;
        }
        return result;
    } 
    
    // Test the program
    public static void main(String[] args) {
        // Load the C library
        System.load("C:\\wps5dev\\windll\\vc6.0\\windows_system_services\\Release\\windows_system_services.dll");

        // Prints the native short form of a path that contains a space.
        System.out.println(getWinShortPathNameNative("c:\\program files\\IBM")); 

    }
}
