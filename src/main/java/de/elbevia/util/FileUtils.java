package de.elbevia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>Utilliy Klasse für einfache Dateimanagment aufgaben</p>
 */
public class FileUtils
{
	/**
	 * Standart Seperator für Dateien
	 */
	private static String _separator = System.getProperty("file.separator");
	
	/**
	 * <p>Bildet einen Pfad anhand des File und dem erzeugten Baseispfad</p>
     * @param basisPath String: Pfad von dem das file analysiert werden soll
     * @param file File: File das analysiert werden soll
     * @return String: Pfad von file relativ zu basisPath
	 */
	public static final String splitPath(String basisPath,File file)
	{
		try {
		    // file must lie below basisPath; the +1 skips the separator, e.g. base /a and file
		    // /a/b/c.txt give "b/c.txt".
		    String fn = file.getCanonicalPath();
			String pn = new File(basisPath).getCanonicalPath();
			return fn.substring(pn.length()+1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Verbindet zwei Pfade mit dem isntallierten Seperator
	 * @param path1
	 * @param path2
	 * @return String: Verbundene Pfade
	 */
	public static final String concatPath(String path1,String path2)
	{
        // Both paths must be non-empty. Exactly one separator joins them: "a/"+"/b", "a"+"b" and
        // "a/"+"b" all give "a/b" where the separator is "/".
        String lc1 = path1.substring(path1.length()-1,path1.length());
        String fc2 = path2.substring(0,1);
        
        if(lc1.equals(_separator)  && fc2.equals(_separator))
            path2 = path2.substring(1,path2.length());
        if(!lc1.equals(_separator)  && !fc2.equals(_separator))
            path1 = path1 + _separator;
        
        return path1+path2;
	}
	
	/**
	 * Stellt Extension von File zurück
	 * @param file
	 * @return Extension
	 */
	public static String getExtension(File file)
	{
	    String ext = "";
	    int pointpos = file.getName().lastIndexOf(".");
	    if(pointpos == -1)
	        return ext;
	    // The dot is kept: "x.tar.gz" gives ".gz"; a name without a dot gives "".
	    ext = file.getName().substring(pointpos,file.getName().length()); 
	    return ext;
	}
	
	/**
	 * <p>Ermittelt eine Prüfsumme (SHA1 / Base64)</p>
	 * @param file
	 * @return SHA1-Hash (Base64) von the File
	 */
    public static String getDigest(File file)
    {
        try
        {
            FileInputStream stream = new FileInputStream(file);

            // The whole file is read into memory, sized by available().
            byte input[] = new byte[stream.available()];
            stream.read(input, 0, input.length);
            stream.close();

            MessageDigest mdigest = MessageDigest.getInstance("SHA1");
            mdigest.update(input, 0, input.length);
            // SHA-1 yields 20 bytes, so the Base64 string is always 28 characters.
            return new String(Base64.encodeBase64(mdigest.digest()));
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
	
    /**
     * <p>Prüft, ob die Prüfsumme (SHA1 / Base64) der Datei strhash entspricht</p>
     * @param file
     * @param strhash
     */
	public static final boolean validate(File file,String strhash)
	{
	    
        // strhash must not be null; if the digest fails, the result is false.
        if(strhash.equals(getDigest(file)))
        	return true;
        
        return false;
	}
    
    /**
     * <p>Speichert Objekt</p>
     * @param Serializable data: Objekt, das gespeichert werden soll
     * @param String fname: Dateiname (incl. absoluten Pfad), in den die
     * Objektdaten gespeichert werden sollen
     */

    public static final void save(Serializable data, String fname)
	{
        try
        {   
            File tmpfile = new File(fname);
            File parent = tmpfile.getParentFile();
            
            // Missing parent directories are created first.
            if( parent != null )
                parent.mkdirs();

            tmpfile.createNewFile();
            
            // Serialized data object to file
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fname));
			oos.writeObject(data);
			oos.close();

		} catch (Exception e) {
			// Any failure is only printed; the caller gets no signal.
			System.err.println("Error (" + e.getMessage() + ") writing data to " + fname);
			e.printStackTrace();
		}
	}


    /**
     * <p>Lädt ein Objekt</p>
     * @param String fname: Dateiname, von dem Objektdaten gelesen werden
     *                      sollen
     * @return Object: das gelesene Objekt
     */
	public static final Object load(String fname)
	{
		try
		{
			ObjectInputStream ois =
				new ObjectInputStream(new FileInputStream(fname));
			Object data = ois.readObject();
			ois.close();
			return data;
		} catch (IOException e) {
			System.err.println("\nFileUtils: IOException gefangen:");
			e.printStackTrace();
			// Unlike save, failures reach the caller as RuntimeException.
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			System.err.println("\nClassNotFoundException gefangen:");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
    /**
     * copy a file with its content from source to destination
     * @param destination destination file
     * @param source source file
     * @throws CopyException
     */
    public static void copyFile(File destination, File source) throws CopyException
    {
		try
		{
			FileInputStream inStream = new FileInputStream(source);
			// Destination comes first and is overwritten; any failure is wrapped in CopyException.
			FileOutputStream outStream = new FileOutputStream(destination);
			byte[] buf = new byte[2048];
			int len;
			while ( (len = inStream.read(buf)) != -1)
				outStream.write(buf, 0, len);
			outStream.close();
			inStream.close();
		} catch (Exception e)
		{
			throw new CopyException(
				"Can't copy file " + source + " -> " + destination + ".",
				e);
		}        
    }

	public static void main(String[] args)
	{
		// Prints each argument's path relative to the working directory.
		String aktDir = System.getProperty("user.dir");
		int i = 0;
		for(i = 0;i<args.length;i++)
		{
			File aktFile = new File(args[i]);
			System.out.println(splitPath(aktDir,aktFile));
		}
		System.out.println ("PathSep: "+File.pathSeparator);
		System.out.println ("Sep: "+File.separator);
	}

	/**
	 * Serialisiert ein Objekt als Base64-String
	 * @param o Zu speinchernedes Objekt
	 * @return Base64-String mit den serialisierten Objektdaten
	 */
	public static final String toBase64(Serializable o)
	{
		try 
		{

				ByteArrayOutputStream bos = new ByteArrayOutputStream();	
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(o);
				oos.close();
				byte buffer[] = bos.toByteArray();
				// Returns null on IOException; fromBase64 reverses this.
				return new String(Base64.encodeBase64(buffer));			
		} catch (IOException e)  {
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * Holt ein Objekt aus einem Base64-String und generiert das Objekt
	 * @param inp Base64-String mit den serialisierten Objektdaten
	 * @return Deserialisiertes Objekt
	 */
	public static final Serializable fromBase64(String inp)
	{
		try 
		{
				// Surrounding whitespace is trimmed before decoding; failures return null.
				ByteArrayInputStream bos = new ByteArrayInputStream(Base64.decodeBase64(inp.trim().getBytes()));	
				ObjectInputStream oos = new ObjectInputStream(bos);
				Serializable s = (Serializable)oos.readObject();
				oos.close();
				return s;
		} catch (IOException e)  {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;		
	}	
}
