package com.mediatek.common;

/**
 * M: This class is for Plugin information include package name, apk name, implementation 
 * class name
 */
public class PluginInfo
{
	/**
	 * The empty defaults are always replaced by the constructor's arguments, including null, so
	 * the getters can return null.
	 */
	private String implementationName = "";
        private String packageName = "";
        private String apkName = "";


	 /**
     * <p>
     * This class is for Plugin information include package name, apk name, implementation 
     * class name
     * </p>
	 * 
	 * @param packageName
	 *            Package name of AndroidManifest.xml 
         * @param implementationName 
         *            Implementation class name
         * @param apkName
         *            APK name
	 */
        public PluginInfo(String packageName,String implementationName,String apkName)
        {
                // Values are stored as given. Main trims the package and class names before
                // passing them in, and the apk name already ends in .apk.
                this.packageName = packageName;
                this.implementationName = implementationName;
                this.apkName = apkName;
        }
        
        
        /** To get implementation class name
         * @return
         *            Implementation class name
         */
        public String getImplementationName()
        {
                return implementationName;                
        }
        
        
        /** To get package name information
         * @return
         *            Package name
         */
        public String getPackageName()
        {
                return packageName;                
        }
        
        
        /** To get Apk name information
         * @return
         *            Apk name
         */
        public String getApkName()
        {
                return apkName;                
        }
}
