package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FileLocation implements Serializable, Cloneable {

	private static final long serialVersionUID = 3746858186913376542L;
	
	private int kind = -1;
	private String path = null;
	private String parent = null;
	private String name = null;
	private boolean marked = false;
	
	private FileLocation(int kind, final String path) {
		super();
		ParameterValidator.assertRange(strings[6], kind, PATH, LASTTYPE);
		this.kind = kind;
		this.setFullPath(path);
	}
	
	private FileLocation(int kind, String path, String parent, String name) {
		super();
		ParameterValidator.assertRange(strings[10], kind, PATH, LASTTYPE);
		ParameterValidator.assertNotEmpty(strings[7], path);
		ParameterValidator.assertNotEmpty(strings[5], parent);
		this.kind = kind;
		this.setPath(path);
		this.setParent(parent);
		this.setName(name);
	}
	
	public static FileLocation fromPath(final String path) {
			return new FileLocation(PATH, path);
	}
	
	public static FileLocation fromDirectory(final String dir) {
		return new FileLocation(DIRECTORY, dir);
	}
	
	public static FileLocation fromDirectoryAndName(final String dir, final String name) {
		ParameterValidator.assertNotEmpty(strings[0], dir);
		ParameterValidator.assertNotEmpty(strings[9], name);
		return new FileLocation(DIRECTORY, dir, name, null);
	}
	
	public static FileLocation fromRelative(final String path) {
	  return new FileLocation(RELATIVE, path);
	}
	
	public static FileLocation fromRelativeWithParent(final String path, final String parent) {
	  ParameterValidator.assertNotEmpty(strings[0], path);
	  ParameterValidator.assertNotEmpty(strings[9], parent);
	  return new FileLocation(RELATIVE, path, parent, null);
	}
	  
	public static FileLocation fromParentAndName(final String path, final String parent, final String name) {
	  ParameterValidator.assertNotEmpty(strings[0], path);
	  ParameterValidator.assertNotEmpty(strings[9], parent);
	  ParameterValidator.assertNotEmpty(strings[2], name);
	  return new FileLocation(RELATIVE, path, parent, name);
	}
	  
	public static FileLocation fromFile(final File f) {
		ParameterValidator.assertNotNull(strings[4], f);
		return f.isDirectory() ? fromDirectory(f.getAbsolutePath()) :	fromPath(f.getAbsolutePath());
	}
	
	public static FileLocation fromUri(final URI uri) {
		ParameterValidator.assertNotNull(strings[3], uri);
		ParameterValidator.assertNotNull(strings[8], uri.getPath());
		String path = uri.getPath();
		
		while (path.startsWith("/"))
			path = path.substring(1);
		
		return (uri.getFragment() == null || uri.getFragment().length() <= 0) ? fromRelative(path) :
			fromRelative(path + "" + uri.getFragment()); 
	}
		
	public int getType() {
		return kind;
	}
	
	public String getFullPath() {
		String s = parent != null ? getPath() + parent : getPath();
		if (isFile() && !s.endsWith("") && !s.endsWith(""))
			s += "";
		if (File.separatorChar != '/')
			s = s.replace('/', File.separatorChar);
		return s;
	}
	
	public String getPath() {
		String s = path;
		if (File.separatorChar != '/')
			s = s.replace('/', File.separatorChar);
		return s;
	}
	
	public String getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}
	
	public String getFullName() {
	  return (name == null || name.length() <= 0) ? parent : parent + "" + name;
	}
	
	public FileLocation getParentFile() {
		return parent == null ? null : FileLocation.fromPath(getPath());
	}

	public void setFullPath(final String path) {
		ParameterValidator.assertNotEmpty(strings[11], path);
		String s = path.replace('\\', '/');
		if (s.charAt(s.length()-1) == '/')
			s = s.substring(0, s.length()-1);
		int p = s.lastIndexOf('/');
		if (p > 0) {
			setPath(s.substring(0, p));
			setLocation(s.substring(p+1));
		} else {
			setPath(s);
			setLocation(null);
		}
	}

	public void setPath(final String path) {
		ParameterValidator.assertNotEmpty(strings[0], path);
		String s = path.replace('\\', '/');
    if (!s.endsWith("/"))
      s += "/";
		this.path = s;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setName(String name) {
	  this.name = name;
	}
	
	public void setLocation(String str) {
		if (StringUtil.isEmpty(str)) {
			setParent(null);
			setName(null);
		} else if (kind == RELATIVE && str.indexOf("") > 0) {
			int pos = str.lastIndexOf("");
			setParent(str.substring(0, pos));
			setName(str.substring(pos + 1));
		} else {
			setParent(str);
			setName(null);
		}
	}

	public boolean isFile() {
		return kind == PATH;
	}

	public boolean isDirectory() {
		return kind == DIRECTORY;
	}

	public boolean isRelative() {
		return kind == RELATIVE;
	}

	@Override
	public String toString() {
		String str = getFullPath();
		if (null != name)
			str += "" + this.name;
		return str;
	}
	
	@Override
	public boolean equals(Object o) {
	  if (o == null || !(o instanceof FileLocation))
	    return false;
	  final FileLocation fp = (FileLocation)o;
	  return toString().equals(fp.toString());
	}
	
	@Override
	public int hashCode() {
	  return toString().hashCode();
	}
	
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public URI toURI() {
		try {
		  return new URI(strings[1], null, "" + getFullPath(), name);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public File toFile() {
		return new File(getFullPath());
	}
	
  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }

	private static final int PATH = 0x00;
	private static final int DIRECTORY = 0x01;
	private static final int RELATIVE = 0x02;
	private static final int LASTTYPE = RELATIVE;

		private static final String strings[];
		
		static
		{
			String[] strs = new String[12];			
			int index = 0;
			String str0, str =
		"";
			char c;
			char c2 = 4;
			int n = str.length();
			int n2 = -1;
			int base = 52;
			boolean second = false;
			// two packed tables of length-prefixed entries, xored with a per-table base and a 7-value key
			while (n > 0) {
				n2++;
				str0 = str.substring(n2, n2 + c2);
				char[] cc = str0.toCharArray();
				int i = 0;
				do {
					c = cc[i];
					switch (i%7) {
					case 0: c ^= base ^ '\u0001'; break;
					case 1: c ^= base ^ '\u0004'; break;
					case 2: c ^= base ^ '<'; break;
					case 3: c ^= base ^ '\u000e'; break;
					case 4: c ^= base ^ 'y'; break;
					case 5: c ^= base ^ 'H'; break;
					default: c ^= base ^ ':'; break;
					}
					cc[i] = c;
					i++;
				} while (i < cc.length);
				strs[index++] = new String(cc).intern();
				n2 += c2;
				if (n2 < n) {
					c2 = str.charAt(n2);
					continue;
				}
				if (second) {
					break;
				}
				// switch over to the second table
				str =  
		"";
				n = str.length();
				c2 = 4;
				n2 = -1;
				base = 127;
				second = true;
			}
			java.util.Arrays.fill(strs, index, strs.length, "");
			strings = strs;
		}
	  
	}
