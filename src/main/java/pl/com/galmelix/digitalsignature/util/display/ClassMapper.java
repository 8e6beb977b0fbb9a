package pl.com.galmelix.digitalsignature.util.display;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.system.checks.PlatformCheck;
import pl.com.galmelix.system.checks.RuntimeCheck;
import pl.com.galmelix.util.FileUtil;

public class ClassMapper {
	
	private Map<String, String> mappings = null;
	
	private static ClassMapper instance = null;
	
	private static final String[] strings;
	
	private static boolean systemFlag;
	
	private ClassMapper(Map<String, String> mappings) {
		super();
		this.mappings = mappings;
	}
	
	public static synchronized ClassMapper getInstance() {
		if (instance == null) {
			instance = new ClassMapper(buildMappings());
		}
		return instance;
	}
	
	public String getClassName(String ext) {
		return this.mappings.get(FileUtil.getExtension(ext));
	}
	
	public Class<?> loadClass(String ext) {
		String className = getClassName(ext);
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	
	public BaseSignaturePanel createInstance(Class<?> panelClass, boolean isEnabled) {
		try {
			@SuppressWarnings("unchecked")
			Constructor<? extends BaseSignaturePanel> constructor = (Constructor<? extends BaseSignaturePanel>) panelClass.getConstructor(boolean.class);
			return constructor.newInstance(isEnabled);
		} catch (Exception e) {
			e.printStackTrace();
			return createFallback(isEnabled);
		}
	}
	
	public BaseSignaturePanel createFallback(boolean isEnabled) {
		return null;
	}
	
	public BaseSignaturePanel createDefault(boolean isEnabled) {
		return new ConfigImpl(isEnabled);
	}
	
	private static Map<String, String> buildMappings() {
		try {
			Map<String, String> mappings = new HashMap<String, String>();
			
			if (PlatformCheck.isSupported()) {
				mappings.put(strings[3], strings[14]);
				mappings.put(strings[21], strings[2]);
			} else {
				mappings.put(strings[5], strings[28]);
				mappings.put(strings[18], strings[12]);
			}
			
			mappings.put(strings[11], strings[4]);
			mappings.put(strings[1], strings[4]);
			mappings.put(strings[16], strings[4]);
			mappings.put(strings[25], strings[4]);
			mappings.put(strings[0], strings[4]);
			mappings.put(strings[27], strings[9]);
			mappings.put(strings[22], strings[15]);
			
			mappings.put(strings[7], strings[24]);
			mappings.put(strings[10], strings[24]);
			mappings.put(strings[8], strings[24]);
			mappings.put(strings[19], strings[24]);
			mappings.put(strings[23], strings[24]);
			
			if (systemFlag && RuntimeCheck.isAvailable()) {
				mappings.put(strings[20], strings[2]);
			} else {
				mappings.put(strings[26], strings[17]);
			}
			
			return mappings;
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
	}
	
	// Unpacks the string table: each entry is prefixed by its length, the second block uses another key
	static {
		String[] array = new String[29];
		int n = 0;
		String se_st = "";
		int length = se_st.length();
		char searchChar = '\u0004';
		int key = 66;
		boolean secondBlock = false;
		int i = -1;
		while (length > 0) {
			i++;
			String substring = se_st.substring(i, i + searchChar);
			array[n++] = new String(toCharArray(substring, key)).intern();
			if ((i += searchChar) < length) {
				searchChar = se_st.charAt(i);
				continue;
			}
			if (secondBlock) {
				break;
			}
			se_st = "";
			length = se_st.length();
			searchChar = '\u0003';
			key = 101;
			secondBlock = true;
			i = -1;
		}
		java.util.Arrays.fill(array, n, array.length, "");
		strings = array;
		systemFlag = false;
		instance = null;
		String ver = array[13].length() == 0 ? null : System.getProperty(array[13]);
		systemFlag = ver != null && ver.startsWith(array[6]);
	}
	
	private static char[] toCharArray(String string, int key) {
		char[] array = string.toCharArray();
		int i = 0;
		do {
			int n;
			switch (i % 7) {
				case 0 :
					n = 64;
					break;
				case 1 :
					n = 74;
					break;
				case 2 :
					n = 101;
					break;
				case 3 :
					n = 126;
					break;
				case 4 :
					n = 74;
					break;
				case 5 :
					n = 58;
					break;
				default :
					n = 62;
			}
			array[i] = (char) (array[i] ^ (key ^ n));
			i++;
		} while (i < array.length);
		return array;
	}
}
