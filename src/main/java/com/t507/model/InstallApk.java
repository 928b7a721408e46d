/*
 * Plain holder for an APK's package name, file path and class name.
 */
package com.t507.model;

public class InstallApk {
    public String packName;
    public String apkPath;
    public String className;
}
