/*
 * Reads the root "package" attribute of a manifest XML (args[2]), walks every class entry of a JAR
 * (second-to-last argument), and loads those whose name contains "com.mediatek" through a
 * URLClassLoader built from every argument from index 3 on. Each loaded class carrying PluginImpl
 * is recorded in the static InterfaceMap under its annotation's interface name, paired with the
 * manifest package, its canonical class name and args[1] plus ".apk". The map is then printed to
 * the console and written, one "key | package | class | apk" line per entry, to the file named by
 * the last argument.
 */
package com.mediatek.main;

import com.mediatek.common.PluginImpl;
import com.mediatek.common.PluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * M: This class is for separate plugin information include interface name, package
 * name, implementation class name, apk name
 */
public class Main {

	
    /**
     * Keyed by trimmed interface name, so a later put for the same interface replaces the earlier
     * PluginInfo; as a HashMap it keeps no insertion order.
     */
    public static Map<String, PluginInfo> InterfaceMap = new HashMap<String, PluginInfo>();

    /**
     * Same answer as InterfaceMap.containsKey, used when deciding whether a subclass entry
     * replaces or adds.
     */
    public static boolean getContainsKey(String interfaceName) {
        if (InterfaceMap.containsKey(interfaceName))
                return true;
        else
                return false;
                
    }
	
    /**
     * args[0] is never read; args[1] is the APK base name, args[2] the manifest path, the
     * second-to-last argument the JAR to scan and the last the output file, so at least three
     * arguments are needed.
     */
    public static void main(String[] args) {
       String InterfaceName = null;
       String packageName = null;
       PrintWriter writer = null;																											  
       try {
 		  File xmlFile = new File(args[2]);
 		  DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
 		  // Do not resolve external entities or DTDs from the manifest
 		  dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
 		  dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 		  dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
 		  // Entity references stay as reference nodes instead of being replaced by their text.
 		  dbFactory.setExpandEntityReferences(false);
 		  DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		  Document doc = dBuilder.parse(xmlFile);		  
		  // Merges adjacent text nodes; only an attribute of the root element is read afterwards.
		  doc.getDocumentElement().normalize();
 		  
          // Opening by file name creates the file or truncates an existing one.
          writer = new PrintWriter(args[args.length - 1] , "UTF-8" );
          System.out.println ("[MPlugin] Create MPINFO: " + args[args.length -1]);
          packageName = doc.getDocumentElement().getAttribute("package");
		                    
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
 	   													
       try {
	       // Dependencies start at args[3]
	       URL[] urls = new URL[args.length - 3];
	       System.out.print("[MPlugin] Source deps: ");
	       for (int i=3; i<args.length; i++) {
	           urls[i-3] = new File(args[i]).toURI().toURL(); 
	           System.out.print(urls[i-3] + " ");
           }
	       System.out.println("");
	       URLClassLoader classLoader = new URLClassLoader(urls);
	
	       List<String> classNames = new ArrayList<String>();
	       ZipInputStream zip = null;
           try {
        	   zip = new ZipInputStream(new FileInputStream(args[args.length-2]));
        	   System.out.println ("[MPlugin] Source JAR: " + args[args.length-2]);
           } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
           }
	
	       ArrayList<Class<?>> annotatedClasses  = new ArrayList<Class<?>>();
	       for(ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
	            // Only non-directory entries ending in ".class" become class names.
	            if(!entry.getName().endsWith(".class") || entry.isDirectory()){
	                continue;
	            }
	            StringBuilder className = new StringBuilder();
	            // Turns a path into a binary name, e.g. "com/mediatek/a/Foo.class" gives parts
	            // com, mediatek, a, Foo.class, joined as "com.mediatek.a.Foo" once the suffix is
	            // cut; nested classes keep their "$".
	            for(String part : entry.getName().split("/")) {
	                if(className.length() != 0){
	                    className.append(".");
	                }
	                className.append(part);
	                if(part.endsWith(".class")){
	                    className.setLength(className.length() - ".class".length());
	                }
	            }
	            classNames.add(className.toString());
	            try {
	                try {
	                    // Classes outside this substring match are never loaded, so their
	                    // annotations are never examined.
	                    if (className.toString().contains("com.mediatek")) {
	                        System.out.println(" @@ " + className.toString());
	                        Class<?> clazz = classLoader.loadClass(className.toString());
	                        if (clazz.isAnnotationPresent(PluginImpl.class)) {
	                             PluginImpl annotation = clazz.getAnnotation(PluginImpl.class);
	                             InterfaceName = annotation.interfaceName();
	                             
	                             // The first annotated class found is stored unconditionally.
	                             if (annotatedClasses.size() == 0) {
								    if (annotation != null)
								    	InterfaceMap.put(InterfaceName.trim(), new PluginInfo(packageName.trim(),clazz.getCanonicalName().trim(),args[1]+".apk" ));
	                             }							    
	                             else {
	                                boolean foundBase = false;
	                                // A later annotated class that is assignable to any earlier
	                                // annotated one overwrites the entry for its interface, since
	                                // both branches below put the same value; e.g. Base then Sub
	                                // extends Base, both for "IFoo", leaves Sub in the map.
	                                for (int i = 0; i <annotatedClasses.size(); i++) {
	                                    if (annotatedClasses.get(i).isAssignableFrom(clazz)) {
											 System.out.println("--> myList.get(i).isAssignableFrom(clazz) " 
	                                                                           + annotatedClasses.get(i).isAssignableFrom(clazz)
	                                                                           + " / " + annotatedClasses.get(i) + " / " +clazz);
											 if (annotation != null) {
											 	if (!getContainsKey(annotation.interfaceName().trim())) {
													InterfaceMap.put(InterfaceName.trim(), new PluginInfo(packageName.trim(),clazz.getCanonicalName().trim(),args[1]+".apk"));
													System.out.println("22 --> "+ InterfaceName.trim() +" / " + clazz.getCanonicalName().trim());
												}
												else {
													InterfaceMap.put(annotation.interfaceName().trim(), new PluginInfo(packageName.trim(),clazz.getCanonicalName().trim(),args[1]+".apk"));
	                                                System.out.println("11 --> "+ annotation.interfaceName().trim() +" / " + clazz.getCanonicalName().trim());
												}
											 }	

							                 foundBase = true;
							                 break;
                                        }
                                   }
	                               // With no annotated supertype seen so far, the class is added
	                               // only when its interface is still free, so among unrelated
	                               // classes the first in JAR order wins.
	                               if (!foundBase) {
					                  if (!InterfaceMap.containsKey(annotation.interfaceName().trim())) {
	                                     InterfaceMap.put(annotation.interfaceName().trim(), new PluginInfo(packageName.trim(),clazz.getCanonicalName().trim(),args[1]+".apk"));
	                                     System.out.println("33 --> "+ annotation.interfaceName().trim() +" / " + clazz.getCanonicalName().trim());	                                   	 
					                  }
	                               }
	                             }
	                             // Every annotated class is remembered so that later classes can
	                             // be tested against it as a possible base.
	                             annotatedClasses.add(clazz);
	                             
         	                }         	            
	                    }
		            } catch (ClassNotFoundException e) {
		                e.printStackTrace();
		            }    
	            } catch (SecurityException e) {
	                e.printStackTrace();
	            }            
	        }    
	       zip.close();
	       // Closing the loader releases the JAR and directory resources it opened.
	       classLoader.close();
       } catch (IOException e) {
           throw new RuntimeException(e);
       }
 	 
       // Entries come out in HashMap order, each written identically to the console and to the
       // output file.
       for (Object key : InterfaceMap.keySet()) { 
           System.out.print("!! " + key);
           System.out.print(" | " + InterfaceMap.get(key).getPackageName());
           System.out.print(" | " + InterfaceMap.get(key).getImplementationName());
           System.out.println(" | " + InterfaceMap.get(key).getApkName());
           writer.print(key);
           writer.print(" | ");
           writer.print(InterfaceMap.get(key).getPackageName());
           writer.print(" | ");
           writer.print(InterfaceMap.get(key).getImplementationName());
           writer.print(" | ");
           writer.println(InterfaceMap.get(key).getApkName());
       }
       
       System.out.println("[MPlugin] Complete !! ");
       // Closing flushes the buffered lines to the output file.
       writer.close();
   }
    
}
