package sellerio.common.pak;

import java.lang.reflect.Constructor;

/**
 * This class returns <code>FileUnpacker</code> instances for each supported
 * file type. The unpacker classes are loaded by name.
 */ 
public class FileUnpackerFactory {
	/**
	 * This call will return DashboardUnpacker instance.  
	 * @param dsbFilePath This must be a full path.
	 */ 
	public static FileUnpacker getDashboardUnpacker(String dsbFilePath)
			throws ClassNotFoundException {
		// The unpacker class needs a public constructor taking one String path; it is looked up by
		// name at run time.
		try {
			Class packer = Class
					.forName("sellerio.dashboard3.pak.DashboardUnpacker");
			Constructor constructor = packer.getConstructor(new Class[] { String.class  });
			return (FileUnpacker)constructor.newInstance(new Object[] { dsbFilePath });
		} catch (Exception e) {
			// Every failure, even one thrown by the constructor itself, becomes
			// ClassNotFoundException, so the printed trace is the only sign of the cause.
			e.printStackTrace();
			throw new ClassNotFoundException("DashboardUnpacker class not found.");
		}
	}

	/**
	 * This call will return MapUnpacker instance.  
	 * @param mapFilePath This must be a full path.
	 */ 
	public static FileUnpacker getMapUnpacker(String mapFilePath)
			throws ClassNotFoundException {
		try {
			// Same contract as getDashboardUnpacker: a public single-String constructor.
			Class packer = Class.forName("sellerio.maps.pak.MapUnpacker");
			Constructor constructor = packer.getConstructor(new Class[] { String.class  });
			return (FileUnpacker)constructor.newInstance(new Object[] { mapFilePath });
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClassNotFoundException("MapUnpacker class not found.");
		}
	}

	/**
	 * This call will return RegistryUnpacker instance.  
	 * @param registryFilePath This must be a full path.
	 */ 
	public static FileUnpacker getRegistryUnpacker(String registryFilePath)
			throws ClassNotFoundException {
		try {
			// Same contract as getDashboardUnpacker: a public single-String constructor.
			Class packer = Class
					.forName("sellerio.datasourcemanager.pak.RegistryUnpacker");
			Constructor constructor = packer.getConstructor(new Class[] { String.class  });
			return (FileUnpacker)constructor.newInstance(new Object[] { registryFilePath });
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClassNotFoundException("Registry Unpacker class not found.");
		}
	}
}
