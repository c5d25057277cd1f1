package de.elbevia.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * This Wrapper Class simplifies the access of DOM
 */
public class DOMWrapper {
	
	/**
	 * Returns the Rootelement
	 **/
	public Element getRoot() {
		// Throws NullPointerException when the constructor's parse failed, since _doc then stays
		// null.
		return _doc.getDocumentElement();
	};
	
	  
	/**
	 * Set only by a successful parse; every constructor failure is printed and leaves it null.
	 */
	private Document _doc = null;
	
	/**
	 * Constructur: creates a new DOMWrapper
	 **/
	public DOMWrapper(InputStream is)
	{
		/** Generate Document from Inputstream**/
		DocumentBuilderFactory fac =
			DocumentBuilderFactory.newInstance();
		try {
			// External entities are not resolved, so parsing reads only the given stream;
			// setFeature failures land in the ParserConfigurationException handler.
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = fac.newDocumentBuilder();
			_doc = builder.parse(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Removes the parent of oldChild from the root element and appends newChild to the root element.
	 * If oldChild is null, newChild is only appended.
	 * @param oldChild: Element, dessen Elternknoten entfernt werden soll
	 * @param newChild: Element, das angehängt werden soll
	 */
	public void replaceElement(Element oldChild, Element newChild) 
	{
		if(oldChild == null) {
			_doc.getDocumentElement().appendChild(newChild);
		}
		else {
			// Removes oldChild's parent, which must be a direct child of the root, else DOM throws
			// NOT_FOUND_ERR.
			_doc.getDocumentElement().removeChild(oldChild.getParentNode());
			_doc.getDocumentElement().appendChild(newChild);
		}
				
	}
	/**
	 * Read a HTML file out of the given Reader
	 * Use InputStreamReader on a File or URL InputStream and read the file direktly
	 * Be careful: the Input has to be HTML correctet! 
	 *             Also <br /> <hr /> etc. are not allowed. Renew to <br></br> and <hr></hr>
	**/     
	private static String readHTMLFile(Reader r)
	{
		char buffer[] = new char[256];
		String content = "";
		int red = 0;
		try {
			// Reads until end of stream; on IOException the text read so far is returned.
			while (( red=r.read(buffer)) != -1)
			{
				String text = new String(buffer,0,Math.min(red,256));
				content = content+text;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return content;
	}

	public static void main(String[] args) {
		try {
			URL url = new URL("http://www.spiegel.de");
			URLConnection connection  = url.openConnection();
			InputStream is = connection.getInputStream();
			InputStreamReader r = new InputStreamReader(is);
			String html = readHTMLFile(r);
			String oe = "&"+"ouml;";
			// Replaces every occurrence, so the index printed below is always -1.
			while(html.indexOf(oe) != -1)
			{
				int pos = html.indexOf(oe);
				html = html.substring(0,pos)+"oe"+html.substring(pos+oe.length(),html.length());
			}
			System.out.println(html.indexOf(oe));
			html.replaceAll("&"+"auml;","\u00c3\u20ac");
			StringBufferInputStream sis = new StringBufferInputStream(html);
			new DOMWrapper(sis);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void writeDoctoStream(Document doc, OutputStream stream)
	{
		OutputFormat fm = new OutputFormat();
		// Indented output with "\n" line ends on every platform; the stream is left open for the
		// caller.
		fm.setIndenting(true);
		fm.setLineSeparator("\n");
		XMLSerializer ser = new XMLSerializer(stream,fm);
		try {
			ser.serialize(doc);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same format as writeDoctoStream, but only the element's subtree is written.
	 */
	public static void writeElementtoStream(Element el, OutputStream stream)
	{
		OutputFormat fm = new OutputFormat();
		fm.setIndenting(true);
		fm.setLineSeparator("\n");
		XMLSerializer ser = new XMLSerializer(stream,fm);
		try {
			ser.serialize(el);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	* Liefert Elternknoten des Knotens der value enthält
	*/
	public Element getNodeByTextValue(Element root, String value)
	{
		// Depth first in document order; returns the element owning the first text child that
		// contains value as a substring, or null.
		NodeList nl = root.getChildNodes();
		for(int i = 0;i<nl.getLength();i++)
		{
			Node n = nl.item(i);
			if(n.getNodeType() == Node.TEXT_NODE)
			{
				Text t = (Text)n;
				if(t.getNodeValue().indexOf(value) != -1)
				{
					return root;
				}
			}
			if(n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element e = (Element)n;
				Element res = getNodeByTextValue(e,value);
				if(res != null)
					return res;
			}
		}
		return null;
	}

	/**
	* Liefert Attr wenn der Name des Attr enthalten ist (indexof)
	*/
	public static Attr getAttrByName(Element root, String attr_name)
	{
		Attr res = null;
		NamedNodeMap attrs = root.getAttributes();
		NodeList nl = root.getChildNodes();
		// Name match is by substring, so "id" also matches "width"; the element's own attributes
		// are checked before any descendant.
		for(int i = 0;i<attrs.getLength();i++)
		{
			Attr a = (Attr)attrs.item(i);
			if(a.getName().indexOf(attr_name)!=-1)
				return a;
		}
		for(int i = 0;i<nl.getLength();i++)
		{
			Node n = nl.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element e = (Element)n;
				res = getAttrByName(e,attr_name);
				if(res != null)
					return res;
			}
		}
		return null;
	}
	/**
	 * Save data as XML File
	 */
	public static void saveXML(Map data,String file) 
	{
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			Document doc = fac.newDocumentBuilder().newDocument();
			// Root is never attached to doc; it is written alone as the file's root element.
			Element root = doc.createElement("Root");
			for(Iterator i=data.keySet().iterator();i.hasNext();)
			{
				String key = (String)i.next();
				try
				{
					// A key that is not a valid XML name throws DOMException here and that entry
					// is skipped.
					Element el = doc.createElement(key);
					// A null value throws NullPointerException, which is not caught and ends the
					// save.
					el.appendChild(doc.createTextNode(data.get(key).toString()));
					root.appendChild(el);
				}
				catch(DOMException e)
				{
					System.err.println("Unable to Build Element with: "+key);
				} catch (ClassCastException e) { 
					System.err.println(key+":"+data.get(key)+" is not a String");
				}
			}
			writeElementtoStream(root,new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Load XML File and retrieve Data in Mapping Format
	 */
	public static Map loadXML(String file)
	{
		try
		{
			Hashtable res = new Hashtable();
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = fac.newDocumentBuilder().parse(new File(file));
			// Assumes the root element is the document's first child, as in saveXML output.
			NodeList nl = doc.getFirstChild().getChildNodes();
			for(int i=0;i<nl.getLength();i++)
			{
				try
				{
					// Whitespace text between elements, left by indented saving, fails this cast
					// and is skipped.
					Element el = (Element)nl.item(i);
					String value = null;
					String name = el.getNodeName();
					// An empty element holds an empty string, saved without a text node.
					if(el.getChildNodes().getLength() == 0)
						res.put(name,"");
					else if(el.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE)
					{ 
						value = ((Text)el.getChildNodes().item(0)).getNodeValue();
						res.put(name,value);
					}
				}
				catch(ClassCastException e)
				{
					// It's not an Element
				}
			}
			return res;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A missing or unreadable file returns null silently; other failures print a trace and
			// also return null.
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
