package sellerio.common.pak;

import java.lang.reflect.Constructor;

/**
 * This class returns <code>FilePacker</code> instances for each supported
 * file type. The packer classes are loaded by name.
 */ 
public class FilePackerFactory {
	/**
	 * This call will return DashboardPacker instance.  
	 * @param dsbFilePath This must be a full file path.
	 */ 
	public static FilePacker getDashboardPacker(String dsbFilePath,
			String username) throws ClassNotFoundException {
		// Loading by name keeps this package free of any compile-time reference to the packer
		// class, which must be on the classpath at run time.
		try {
			Class packer = Class
					.forName("sellerio.dashboard3.pak.DashboardPacker");
			// The packer class needs a public constructor taking (file path, username) in that
			// order; any other signature fails the lookup.
			Constructor constructor = packer.getConstructor(new Class[] {
					String.class, String.class });
			return (FilePacker)constructor.newInstance(new Object[] { dsbFilePath,
					username });
		} catch (Exception e) {
			// Any failure, including a missing constructor, an exception inside the constructor or
			// a failed cast, is reported as ClassNotFoundException, so this stack trace is the
			// only record of the real cause.
			e.printStackTrace();
			throw new ClassNotFoundException("DashboardPacker class not found.");
		}
	}

	/**
	 * This call will return MapPacker instance.  
	 * @param mapFilePath This must be a full file path.
	 */ 
	public static FilePacker getMapPacker(String mapFilePath, String username)
			throws ClassNotFoundException {
		try {
			// Same contract as getDashboardPacker: a public (String, String) constructor.
			Class packer = Class.forName("sellerio.maps.pak.MapPacker");
			Constructor constructor = packer.getConstructor(new Class[] {
					String.class, String.class });
			return (FilePacker)constructor.newInstance(new Object[] { mapFilePath, username });
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClassNotFoundException("MapPacker class not found.");
		}
		
	}

	/**
	 * This call will return RegistryPacker instance.  
	 * @param regFilePath This must be a full file path.
	 */ 
	public static FilePacker getRegistryPacker(String regFilePath,
			String username) throws ClassNotFoundException {
		try {
			// Same contract as getDashboardPacker: a public (String, String) constructor.
			Class packer = Class
					.forName("sellerio.datasourcemanager.pak.RegistryPacker");
			Constructor constructor = packer.getConstructor(new Class[] {
					String.class, String.class });
			return (FilePacker)constructor.newInstance(new Object[] { regFilePath, username });
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClassNotFoundException("RegistryPacker class not found.");
		}
	}
}
